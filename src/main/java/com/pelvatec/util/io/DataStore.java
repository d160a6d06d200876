/*
 * Holds a block of data in a StagedOutputStream, either as raw bytes (null encoding) or as text
 * stored as bytes in a named encoding. It hands the data back as fresh input streams or readers.
 * Close disposes the staged stream and sets it to null, after which getLength reads -1.
 * Serialization writes the encoding first and then the content as a byte array or a string, and
 * readObject refills a new staged stream in that same order. Raw stores compare by their staged
 * streams, and text stores compare character by character.
 */
package com.pelvatec.util.io;

import com.pelvatec.util.StreamUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

@Deprecated
public class DataStore implements Serializable {
	private static final long serialVersionUID = -8979785551275588893L;
	
	private transient StagedOutputStream data = null;
	private transient String encoding = null;

	public DataStore(StagedOutputStream source) throws IOException {
		source.close();
		data = source;
	}
	
	public DataStore(StagedOutputStream source, String encoding) throws IOException {
		this(source);
		this.encoding = encoding;
	}

	public DataStore(InputStream source) throws IOException {
		data = new StagedOutputStream();
		StreamUtil.transfer(source, data);
	}

	public DataStore(Reader source, String encoding) throws IOException {
		data = new StagedOutputStream();
		StreamUtil.transfer(source, new OutputStreamWriter(data, encoding));
		this.encoding = encoding;
	}
	
	public DataStore(Reader source) throws IOException {
		this(source, "UTF-8");
	}
	
	public long getLength() {
		if (data != null) {
			return data.size();
		}
		// -1 marks a closed store whose data has been disposed.
		return -1;
	}
	
	public InputStream getInputStream() throws IOException {
		// This requires an open store, because after close the data is null.
		return data.getInputStream();
	}
	
	public Reader getReader() throws IOException {
		// Only stores built with an encoding can be read as characters.
		if (encoding == null) {
			throw new IllegalStateException("DataStore does not contain text data.  Encoding is null.");
		}
		return new InputStreamReader(data.getInputStream(), encoding);
	}
	
	public String getEncoding() {
		return encoding;
	}
	
	/**
	 * The method is synchronized and repeat calls are harmless. The first call disposes the data,
	 * and later calls find null and do nothing.
	 */
	public synchronized void close() throws IOException {
		if (data != null) {
			data.dispose();
			data = null;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			close();
		} finally {
			super.finalize();
		}
	}
	
	private synchronized void writeObject(ObjectOutputStream out) throws IOException {
		// The encoding goes first because readObject uses it to decide whether the next object is
		// a byte array or a string. A null object in its place marks a closed store.
		out.writeObject(encoding);
		if (encoding == null) {
			if (data == null) {
				out.writeObject(null);
			} else {
				out.writeObject(StreamUtil.readBytes(getInputStream()));
			}
		} else {
			if (data == null) {
				out.writeObject(null);
			} else {
				// Text is written already decoded, as a String, and readObject re-encodes it with
				// the same encoding.
				out.writeObject(StreamUtil.read(getReader()));
			}
		}
	}
	
	private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		encoding = (String) in.readObject();
		if (encoding == null) {
			byte[] bytes = (byte[]) in.readObject();
			if (bytes == null) {
				data = null;
			} else {
				data = new StagedOutputStream();
				try {
					data.write(bytes);
				} finally {
					// The new stream is closed once filled, matching stores that take over a given
					// StagedOutputStream.
					data.close();
				}
			}
		} else {
			String text = (String) in.readObject();
			if (text == null) {
				data = null;
			} else {
				data = new StagedOutputStream();
				try {
					StreamUtil.transfer(new StringReader(text), new OutputStreamWriter(data, encoding));
				} finally {
					data.close();
				}
			}
		}
	}
	
	/**
	 * This runs when the stream holds no data for this class. It leaves a store with no data and a
	 * length of -1.
	 */
	private synchronized void readObjectNoData() throws ObjectStreamException {
		encoding = null;
		data = null;
    }
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof DataStore) {
			DataStore that = (DataStore) obj;
			// Text stores are compared after decoding, so the same text held in UTF-8 and in
			// UTF-16 is equal. A raw store never equals a text store.
			if (encoding == null && that.encoding == null) {
				// A closed store holds null data.
				return Objects.equals(data, that.data);
			} else if (encoding != null && that.encoding != null) {
				try {
					Reader thisIn = new BufferedReader(getReader());
					Reader thatIn = new BufferedReader(that.getReader());
					try {
						while (true) {
							int thisB = thisIn.read();
							int thatB = thatIn.read();
							// When this side ends, the stores are equal only if the other side
							// ended too. For example, "ab" against "abc" is false at the third
							// read.
							if (thisB == -1) {
								return thatB == -1;
							} else if (thisB != thatB) {
								return false;
							}
						}
					} finally {
						thatIn.close();
						thisIn.close();
					}
				} catch (IOException e) {
					// IOException is rethrown unchecked because equals cannot declare it.
					throw new RuntimeException(e);
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		if (encoding == null) {
			return Objects.hashCode(data);
		} else {
			try {
				Reader in = getReader();
				try {
					// Hash only the first chunk of text.
					MessageDigest digest = MessageDigest.getInstance("SHA-1");
					// A single read of up to 512 characters is taken, so texts that differ only
					// beyond what this read returns share a hash.
					char[] buffer = new char[512];
					int length = in.read(buffer);
					if (length > 0) {
						digest.update(new String(buffer, 0, length).getBytes("UTF-8"));
					}
					// The SHA-1 bytes become a signed BigInteger whose low 32 bits form the hash.
					// Empty text hashes the digest of no input.
					return new BigInteger(digest.digest()).intValue();
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (NoSuchAlgorithmException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
