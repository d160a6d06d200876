/*
 * Passes every write and append to the wrapped writer and adds to a character total only after the
 * call returns, so a call that throws leaves the count unchanged. Flush and close pass straight
 * through. Equality, hash code and string form are those of the wrapped writer.
 */
package com.pelvatec.util.io;

import java.io.IOException;
import java.io.Writer;

/**
 * CharCountWriter wraps an internal writer providing a method to access the
 * number of characters written.
 */
public final class CharCountWriter extends Writer {
	private long size = 0;
	
	private final Writer writer;

	public CharCountWriter(Writer writer) {
		this.writer = writer;
	}
	
	public long size() {
		return size;
	}

	@Override
	public Writer append(char c) throws IOException {
		writer.append(c);
		size++;
		return this;
	}

	@Override
	public Writer append(CharSequence csq, int start, int end) throws IOException {
		writer.append(csq, start, end);
		// This counts end minus start. For example, append("abcdef", 1, 4) adds 3.
		size += end - start;
		return this;
	}

	@Override
	public Writer append(CharSequence csq) throws IOException {
		writer.append(csq);
		// A null sequence is written as "null", as Writer.append does.
		size += String.valueOf(csq).length();
		return this;
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is decided entirely by the wrapped writer, so the count plays no part.
		return writer.equals(obj);
	}

	@Override
	public void flush() throws IOException {
		writer.flush();
	}

	@Override
	public int hashCode() {
		return writer.hashCode();
	}

	@Override
	public String toString() {
		return writer.toString();
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		writer.write(cbuf, off, len);
		size += len;
	}

	@Override
	public void write(char[] cbuf) throws IOException {
		writer.write(cbuf);
		size += cbuf.length;
	}

	@Override
	public void write(int c) throws IOException {
		// write(int) writes a single character, so it counts one.
		writer.write(c);
		size++;
	}

	@Override
	public void write(String str, int off, int len) throws IOException {
		writer.write(str, off, len);
		// Only len is counted, not the length of the whole string.
		size += len;
	}

	@Override
	public void write(String str) throws IOException {
		writer.write(str);
		size += str.length();
	}
}
