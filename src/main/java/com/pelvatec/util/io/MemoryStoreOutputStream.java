/*
 * Keeps written bytes in memory as a list of 2048-byte chunks, so growing never copies earlier
 * data. While the store is open, the last chunk is the one being filled, and close trims it to its
 * used length. Readers, digests and serialization all close the store first, and each reader keeps
 * its own position over the shared chunks.
 */
package com.pelvatec.util.io;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

public class MemoryStoreOutputStream extends OutputStream implements StorableOutputStream, Externalizable {
  final static int CHUNK_SIZE = 2048;
  private ArrayList<byte[]> chunks = new ArrayList<byte[]>();
  /**
   * Total bytes written; the list always holds size / 2048 + 1 chunks.
   */
  private long size = 0;
  private boolean closed = false;
  private transient byte[] digest = null;

  public MemoryStoreOutputStream() {
    chunks.add(new byte[CHUNK_SIZE]);
  }

  @Override
  public void close() throws IOException {
    if(!closed) {
      closed = true;
      // With 5000 bytes written, chunks 0 and 1 are full and chunk 2 is cut to 904 bytes; when
      // size is a multiple of 2048, the last chunk becomes empty.
      chunks.set(chunks.size() - 1, Arrays.copyOf(chunks.get(chunks.size() - 1), (int) (this.size() % CHUNK_SIZE)));
    }
  }

  public long size() {
    return this.size;
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if(this.closed) throw new IllegalStateException("Stream is closed.");
    do {
      byte[] chunk = chunks.get(chunks.size() - 1);
      // Each pass copies only up to the end of the current chunk. With size 2000 and a 100-byte
      // write, the first pass puts 48 bytes at offset 2000 and starts a new chunk, and the second
      // puts 52 bytes at offset 0.
      int copyLength = Math.min(len, (int) (CHUNK_SIZE - (this.size % CHUNK_SIZE)));
      System.arraycopy(b, off, chunk, (int) (this.size % CHUNK_SIZE), copyLength);
      this.size += copyLength;
      off += copyLength;
      // The copyLength check stops a zero-length write at a chunk boundary from adding a second
      // empty chunk.
      if(copyLength > 0 && this.size % CHUNK_SIZE == 0)
        chunks.add(new byte[CHUNK_SIZE]);
      len -= copyLength;
    } while(len > 0);
  }

  @Override
  public void write(int b) throws IOException {
    if(this.closed) throw new IllegalStateException("Closed.");
    this.write(new byte[] {(byte) b}, 0, 1);
  }

  public InputStream getInputStream() throws IOException {
    this.close();
    // Readers never go past size, so the trimmed last chunk is enough.
    return new InnerInputStream();
  }

  private class InnerInputStream extends InputStream {
    private long position = 0;
    private long mark = 0;

    @Override
    public int available() throws IOException {
      long available = MemoryStoreOutputStream.this.size - this.position;
      if(available > Integer.MAX_VALUE) available = Integer.MAX_VALUE;
      return (int) available;
    }

    @Override
    public void close() throws IOException {
    }

    @Override
    public synchronized void mark(int readlimit) {
      // readlimit is ignored because every byte stays in memory.
      mark = position;
    }

    @Override
    public boolean markSupported() {
      return true;
    }

    @Override
    public int read(byte[] b) throws IOException {
      return this.read(b, 0, b.length);
    }

    @Override
    public synchronized void reset() throws IOException {
      position = mark;
    }

    @Override
    public long skip(long n) throws IOException {
      // Clamped to the bytes left, so near the end the result is smaller than n.
      n = Math.min(n, MemoryStoreOutputStream.this.size - position);
      this.position += n;
      return n;
    }

    @Override
    public int read() throws IOException {
      byte[] b = new byte[1];
      int count = this.read(b, 0, 1);
      if(count == -1) return -1;
      return b[0] & 0xff;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      if(this.position >= MemoryStoreOutputStream.this.size) return -1;
      // A request longer than what remains is cut to the remaining bytes; at the end, -1 is
      // returned.
      if(MemoryStoreOutputStream.this.size - this.position < len)
        len = (int) (MemoryStoreOutputStream.this.size - this.position);
      // Copy the requested range chunk by chunk.
      for(int i = (int) (this.position / CHUNK_SIZE); i <= (this.position + len) / CHUNK_SIZE; ++i) {
        // src_pos and src_end bound the requested range within chunk i, clamped to 0 and 2048.
        // With position 2000 and len 100, chunk 0 gives 2000 to 2048 and chunk 1 gives 0 to 52.
        // With position 0 and len 2048, the range in chunk 1 is empty and the guard skips the
        // copy.
        int src_pos = (int) (this.position - (i * CHUNK_SIZE));
        if(src_pos < 0) src_pos = 0;
        int src_end = (int) ((this.position + len) - (i * CHUNK_SIZE));
        if(src_end > CHUNK_SIZE) src_end = CHUNK_SIZE;
        if(src_end - src_pos > 0) {
          System.arraycopy(MemoryStoreOutputStream.this.chunks.get(i), src_pos, b, off, src_end - src_pos);
        }
        off += src_end - src_pos;
      }
      this.position += len;
      return len;
    }
  }

  @Override
  public byte[] digest() throws NoSuchAlgorithmException, IOException {
    if(this.digest == null)
      this.digest = IOUtil.digest(this.getInputStream());
    return this.digest;
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof StorableOutputStream) {
      StorableOutputStream that = (StorableOutputStream) obj;
      if(this.size() != that.size()) return false;
      try {
        return new BigInteger(this.digest()).equals(new BigInteger(that.digest()));
      } catch(Exception e) {
        throw new RuntimeException(e);
      }
    } else
      return false;
  }

  @Override
  public int hashCode() {
    try {
      InputStream in = this.getInputStream();
      try {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] buffer = new byte[512];
        int length = in.read(buffer);
        if(length > 0)
          digest.update(buffer, 0, length);
        return new BigInteger(digest.digest()).intValue();
      } finally {
        in.close();
      }
    } catch(IOException e) {
      throw new RuntimeException(e);
    } catch(NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    this.closed = true;
    this.size = in.readLong();
    // Reads back the form writeExternal writes, a long size and then the chunk list, and marks the
    // store closed so it takes no more writes.
    this.chunks = (ArrayList<byte[]>) in.readObject();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    // Closing first trims the last chunk, so no unused space is serialized; the cached digest is
    // not written and is recomputed on demand.
    if(!this.closed) close();
    out.writeLong(this.size);
    out.writeObject(chunks);
  }

}
