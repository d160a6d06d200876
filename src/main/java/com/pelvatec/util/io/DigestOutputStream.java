/*
 * Passes bytes through to a wrapped stream while feeding them to a SHA-1 MessageDigest. Closing
 * finishes the digest once and sets the digest object to null, which marks the stream closed.
 * After that, writes and flushes throw IOException and the result stays in a cached array. Reading
 * the digest closes the stream first, so it must come after the last write.
 */
package com.pelvatec.util.io;

import com.pelvatec.util.StreamUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

/**
 * DigestOutputStream wraps an internal output stream providing an SHA-1 digest
 * of the stream content.
 */
public class DigestOutputStream extends OutputStream {
	/**
	 * This is null once the stream is closed, and every write and flush checks it as the closed
	 * flag.
	 */
	private MessageDigest messageDigest;
	
	private final OutputStream output;
	
	//cache
	private byte[] digest = null;

	public DigestOutputStream(OutputStream output) {
		try {
			this.messageDigest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		this.output = output;
	}

	public byte[] getDigest() throws IOException {
		// Each call closes the stream, which finishes the digest the first time and closes the
		// wrapped stream every time.
		close();
		return digest;
	}

	public String getDigestAsBase64() throws IOException {
		// Encode
		Base64 encoder = new Base64();
		// The 20 SHA-1 bytes encode to 28 Base64 characters, all ASCII.
		return StreamUtil.toString(encoder.encode(getDigest()), "US-ASCII");
	}

	@Override
	public void close() throws IOException {
		// Only the first close computes the digest. Later closes keep the cached value but still
		// close the wrapped stream.
		if (messageDigest != null) {
			digest = messageDigest.digest();
			messageDigest = null;
		}
		output.close();
	}

	@Override
	public void flush() throws IOException {
		if (messageDigest == null) {
			throw new IOException("Stream is closed.");
		}
		output.flush();
	}
	
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (messageDigest == null) {
			throw new IOException("Stream is closed.");
		}
		messageDigest.update(b, off, len);
		output.write(b, off, len);
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		if (messageDigest == null) {
			throw new IOException("Stream is closed.");
		}
		messageDigest.update(b);
		output.write(b);
	}
	
	@Override
	public void write(int b) throws IOException {
		if (messageDigest == null) {
			throw new IOException("Stream is closed.");
		}
		messageDigest.update((byte)b);
		output.write(b);
	}
}
