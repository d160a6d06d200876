/*
 * Forwards every write, flush and close to the wrapped stream and keeps a running total of the
 * bytes passed to it, which size() returns.
 */
package com.pelvatec.util.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ByteCountOutputStream wraps an internal output stream providing a method to
 * access the number of bytes written.
 */
public class ByteCountOutputStream extends OutputStream {
	private long size = 0;
	
	private final OutputStream output;

	public ByteCountOutputStream(OutputStream output) {
		this.output = output;
	}
	
	public long size() {
		return size;
	}
	
	@Override
	public void close() throws IOException {
		output.close();
	}

	@Override
	public void flush() throws IOException {
		output.flush();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// The count is taken before delegating, so a write that throws in the wrapped stream is
		// still counted.
		size += len;
		output.write(b, off, len);
	}
	
	@Override
	public void write(byte[] b) throws IOException {
		size += b.length;
		output.write(b);
	}
	
	@Override
	public void write(int b) throws IOException {
		size++;
		output.write(b);
	}
}
