/*
 * Collects written bytes in memory and implements StorableOutputStream, so the content can be read
 * back as fresh input streams, sized and digested. Every write clears a cached digest, which
 * digest() rebuilds from a copy of the bytes through IOUtil. Once closed, writes throw
 * IllegalStateException while reads still work. Java serialization stores the closed flag by
 * default and then the buffer as a byte array.
 */
package com.pelvatec.util.io;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.security.NoSuchAlgorithmException;

public class ByteArrayStoreOutputStream extends OutputStream implements StorableOutputStream, Serializable {
	private static final long serialVersionUID = 9186960547569870943L;
	
	// Not serializable itself, so writeObject and readObject carry its bytes.
	private transient ByteArrayOutputStream bytes;
	
	//cache
	private transient byte[] digest = null;
	
	private boolean closed = false;

	public ByteArrayStoreOutputStream(long initialCapacity) {
		// The capacity is clamped before the int cast, so a long such as 10000000000 gives an
		// 8000000-byte buffer instead of overflowing. Values below 1, zero included, are rejected
		// after the clamp.
		if (initialCapacity > 8000000) {
			initialCapacity = 8000000;
		}
		if (initialCapacity < 1) {
			throw new IllegalArgumentException("Invalid initial capacity: " + initialCapacity);
		}
		bytes = new ByteArrayOutputStream((int) initialCapacity);
	}

	public ByteArrayStoreOutputStream() {
		this(8192);
	}
	
	@Override
	public void write(int b) throws IOException {
		if (closed) {
			throw new IllegalStateException("Stream is closed.");
		}
	    bytes.write(b);
	    // Any change invalidates the cached digest, so the next digest() call rehashes the
	    // content.
	    digest = null;
	}
	
	@Override
	public void write(byte b[], int off, int len) throws IOException {
		if (closed) {
			throw new IllegalStateException("Stream is closed.");
		}
	    bytes.write(b, off, len);
	    digest = null;
	}

	@Override
	public void write(byte b[]) throws IOException {
		if (closed) {
			throw new IllegalStateException("Stream is closed.");
		}
		bytes.write(b);
		digest = null;
	}

	@Override
	public byte[] digest() throws NoSuchAlgorithmException, IOException {
		// Computed on the first call and reused until the next write.
		if (digest == null) {
			digest = IOUtil.digest(getInputStream());
		}
		return digest;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Each call copies the current bytes, so a stream returned earlier does not see later
		// writes.
		return new ByteArrayInputStream(bytes.toByteArray());
	}

	@Override
	public long size() {
		return bytes.size();
	}

	@Override
	public void close() throws IOException {
		// ByteArrayOutputStream.close has no effect. The closed flag alone blocks further writes.
		bytes.close();
		closed = true;
	}
	
	@Override
	public void flush() throws IOException {
		bytes.flush();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(bytes.toByteArray());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// This rebuilds the transient buffer from the array that writeObject wrote after
		// defaultWriteObject. The transient digest comes back null and is recomputed on demand.
		bytes = new ByteArrayOutputStream();
		bytes.write((byte[]) in.readObject());
	}
}
