package com.pelvatec.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * Stream helpers. Methods without NoClose in their name close what they are given, even on
 * failure; the NoClose forms leave streams open and only flush the output.
 */
public class StreamUtil {

	/**
	 * Convert a string to an array of bytes using the given encoding
	 * 
	 * @param text
	 * @param encoding
	 * @return
	 * @throws java.io.IOException
	 */
	public static byte[] toBytes(String text, String encoding) throws IOException {

		// Initial capacity based on the text length
		ByteArrayOutputStream out = new ByteArrayOutputStream(text.length());
		// PrintWriter records write errors instead of throwing, so here only an unsupported
		// encoding name surfaces as an exception.
		PrintWriter printer = new PrintWriter(new OutputStreamWriter(out, encoding));
		printer.print(text);
		// Closing flushes the encoder; calling toByteArray before this could miss buffered bytes.
		printer.close();

		return out.toByteArray();
	}

	/**
	 * Converts the given byte to a string using the specified character set
	 * 
	 * @param b
	 * @param charSet
	 * @return
	 * @throws java.io.IOException
	 */
	public static String toString(byte[] b, String charSet) throws IOException {
		return read(new ByteArrayInputStream(b), charSet);
	}

	/**
	 * Converts the given byte stream to a string
	 * 
	 * @param b
	 * @return
	 * @throws java.io.IOException
	 */
	public static String toString(byte[] b) throws IOException {
		return read(new ByteArrayInputStream(b));
	}

	/**
	 * Read from the given input stream with the given encoding
	 * 
	 * @param in
	 * @param encoding
	 * @return
	 * @throws java.io.IOException
	 */
	public static String read(InputStream in, String encoding) throws IOException {
		StringBuilder s = new StringBuilder();

		Reader reader = null;
		// A null or blank encoding falls back to the platform default charset. Otherwise the
		// trimmed name is used, and an unknown name throws UnsupportedEncodingException.
		if( encoding != null && encoding.trim().length() != 0 ) {
			try {
				reader = new InputStreamReader(in, encoding.trim());
			}
			catch( UnsupportedEncodingException e ) {
				// No reader holds the stream yet, so it is closed here.
				in.close();
				throw e;
			}
		}
		else {
			reader = new InputStreamReader(in);
		}

		try {
			char[] cbuf = new char[8192]; // Read in blocks of data of up to
											// 8kb
			int length = 0;
			while((length = reader.read(cbuf)) != -1) {
				s.append(cbuf, 0, length);
			}
		}
		finally {
			// Closing the reader also closes the input stream, even when reading fails.
			reader.close();
		}

		return s.toString();
	}

	/**
	 * Read from the given input stream with the given encoding. The stream will
	 * not be closed.
	 * 
	 * @param in
	 * @param encoding
	 * @return
	 * @throws java.io.IOException
	 */
	public static String readNoClose(InputStream in, String encoding) throws IOException {
		StringBuilder s = new StringBuilder();

		Reader reader = null;
		if( encoding != null && encoding.trim().length() != 0 ) {
			reader = new InputStreamReader(in, encoding.trim());
		}
		else {
			reader = new InputStreamReader(in);
		}

		char[] cbuf = new char[8192]; // Read in blocks of data of up to 8kb
		int length = 0;
		// The reader may buffer ahead of what it returns, but reading runs to end of stream, so
		// nothing is left behind in it.
		while((length = reader.read(cbuf)) != -1) {
			s.append(cbuf, 0, length);
		}

		return s.toString();
	}

	/**
	 * Read from the given input stream
	 * 
	 * @param in
	 * @return
	 * @throws java.io.IOException
	 */
	public static String read(InputStream in) throws IOException {
		return read(in, null);
	}

	/**
	 * Read from the given input stream. The stream will not be closed.
	 * 
	 * @param in
	 * @return
	 * @throws java.io.IOException
	 */
	public static String readNoClose(InputStream in) throws IOException {
		return readNoClose(in, null);
	}

	/**
	 * Read from the given reader and close it when finished
	 * 
	 * @param reader
	 * @return
	 * @throws java.io.IOException
	 */
	public static String read(Reader reader) throws IOException {
		try {
			char[] c = new char[8192];

			StringBuilder s = new StringBuilder();
			int len = 0;
			while((len = reader.read(c)) != -1) {
				s.append(c, 0, len);
			}

			return s.toString();
		}
		finally {
			reader.close();
		}
	}

	/**
	 * Read from the given reader; do not close the reader when done
	 * 
	 * @param reader
	 * @return
	 * @throws java.io.IOException
	 */
	public static String readNoClose(Reader reader) throws IOException {
		char[] c = new char[8192];

		StringBuilder s = new StringBuilder();
		int len = 0;
		while((len = reader.read(c)) != -1) {
			s.append(c, 0, len);
		}

		return s.toString();
	}

	/**
	 * Read the given inputstream into a byte output stream and closes it
	 * 
	 * @param in
	 * @return
	 * @throws java.io.IOException
	 */
	public static byte[] readBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transfer(in, out);
		return out.toByteArray();
	}

	/**
	 * Read the given inputstream into a byte output stream; the stream will not
	 * be closed
	 * 
	 * @param in
	 * @return
	 * @throws java.io.IOException
	 */
	public static byte[] readBytesNoClose(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		transferNoClose(in, out);
		return out.toByteArray();
	}

	/**
	 * Read from the given InputStream until it has been completely exhausted,
	 * and write that data into the given output stream. Close both streams on
	 * completion.
	 * 
	 * @param in
	 * @param out
	 * @throws java.io.IOException
	 */
	public static void transfer(InputStream in, OutputStream out) throws IOException {
		try {
			// The inner finally closes the output first; the outer finally still closes the input
			// if closing the output throws.
			try {
				byte[] b = new byte[8192];
				int len = 0;
				while((len = in.read(b)) != -1) {
					out.write(b, 0, len);
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			in.close();
		}
	}

	/**
	 * Read from the given Reader until it has been completely exhausted, and
	 * write that data into the given writer. Close both on completion.
	 * 
	 * @param in
	 * @param out
	 * @throws java.io.IOException
	 */
	public static void transfer(Reader in, Writer out) throws IOException {
		try {
			try {
				char[] c = new char[8192];
				int len = 0;
				while((len = in.read(c)) != -1) {
					out.write(c, 0, len);
				}
			}
			finally {
				out.close();
			}
		}
		finally {
			in.close();
		}
	}

	/**
	 * Read from the given InputStream until it has been completely exhausted,
	 * and write that data into the given output stream. The streams will not be
	 * closed on completion.
	 * 
	 * @param in
	 * @param out
	 * @throws java.io.IOException
	 */
	public static void transferNoClose(InputStream in, OutputStream out) throws IOException {
		byte[] b = new byte[8192];
		int len = 0;
		while((len = in.read(b)) != -1) {
			out.write(b, 0, len);
		}
		// Flush so buffered bytes reach their destination even though the stream stays open.
		out.flush();
	}

	/**
	 * Read from the given Reader until it has been completely exhausted, and
	 * write that data into the given writer. Neither will be closed on
	 * completion.
	 * 
	 * @param in
	 * @param out
	 * @throws java.io.IOException
	 */
	public static void transferNoClose(Reader in, Writer out) throws IOException {
		char[] c = new char[8192];
		int len = 0;
		while((len = in.read(c)) != -1) {
			out.write(c, 0, len);
		}
		out.flush();
	}

	/**
	 * Read the given number of bytes from the InputStream and write them into
	 * the given output stream. The output stream is closed on completion; the
	 * input stream is not.
	 * 
	 * @param in
	 * @param out
	 * @param length
	 *            The exact number of bytes to read from input to output,
	 *            otherwise EOFException if the data runs out early
	 * @throws java.io.IOException
	 */
	public static void transfer(InputStream in, OutputStream out, long length) throws IOException {
		try {
			byte[] b = new byte[8192];
			while(length > 0) {
				// Never request more than remains, so no byte past length is consumed from the
				// input; e.g. 10000 bytes are read as 8192, then 1808.
				int desiredLen = (int) Math.min(length, b.length);
				int len = in.read(b, 0, desiredLen);
				// Input that ends before length bytes is an error, and bytes already copied stay
				// written.
				if( len == -1 ) {
					throw new EOFException();
				}
				length -= len;
				out.write(b, 0, len);
			}
		}
		finally {
			// Only the output is closed; the input stays open for the caller's further reads.
			out.close();
		}
	}

	/**
	 * Write the given string to the output stream
	 * 
	 * @param text
	 * @param encoding
	 * @param out
	 * @throws java.io.IOException
	 */
	public static void write(String text, String encoding, OutputStream out) throws IOException {
		// Closing the writer also closes out.
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(out, encoding);
		}
		catch( UnsupportedEncodingException e ) {
			// No writer holds the stream yet, so it is closed here.
			out.close();
			throw e;
		}
		try {
			writer.write(text.toCharArray());
		}
		finally {
			writer.close();
		}
	}

	/**
	 * Write the given string to the output stream
	 * 
	 * @param text
	 * @param out
	 * @throws java.io.IOException
	 */
	public static void write(String text, OutputStream out) throws IOException {
		// Encodes with the platform default charset.
		Writer writer = new OutputStreamWriter(out);
		try {
			writer.write(text.toCharArray());
		}
		finally {
			writer.close();
		}
	}

	/**
	 * Write the given data to the output stream
	 * 
	 * @param data
	 * @param out
	 * @throws java.io.IOException
	 */
	public static void write(byte[] data, OutputStream out) throws IOException {
		// Closes out once all bytes are written.
		transfer(new ByteArrayInputStream(data), out);
	}
}
