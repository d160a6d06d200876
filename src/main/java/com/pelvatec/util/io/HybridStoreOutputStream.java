/*
 * Stores written bytes in memory until a heap-dependent limit would be passed, then sends that
 * write and every later one to a temporary file. The content is thus split into a prefix held by a
 * MemoryStoreOutputStream and the rest held by a FileStoreOutputStream. The inner reader plays the
 * two back in that order, keeping one position across both. Reading, digesting, hashing or
 * serializing first closes the stream, after which write and flush throw IllegalStateException,
 * and dispose is passed only to the file part.
 */
package com.pelvatec.util.io;

import com.pelvatec.util.Disposable;
import com.pelvatec.util.StreamUtil;

import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HybridStoreOutputStream extends OutputStream implements StorableOutputStream, Disposable, Externalizable {
  private MemoryStoreOutputStream memoryStore;
  private FileStoreOutputStream fileStore;
  /**
   * Set once by close; it guards write and flush and makes a second close do nothing.
   */
  private boolean closed = false;
  private byte[] digest;

  public HybridStoreOutputStream() {
    this.memoryStore = new MemoryStoreOutputStream();
  }

  @Override
  public void close() throws IOException {
    if(!this.closed) {
      this.closed = true;
      this.memoryStore.close();
      if(fileStore != null)
        this.fileStore.close();
    }
  }

  @Override
  public void flush() throws IOException {
    if(this.closed) throw new IllegalStateException("Stream is closed.");
    if(this.fileStore != null)
      this.fileStore.flush();
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if(this.closed) throw new IllegalStateException("Stream is closed.");
    if(this.fileStore == null) {
      // The limit is recomputed on each write while still in memory; a write that would reach it
      // goes whole to a new temporary file and is never split between the two stores.
      if(this.calculateMaxInMemorySize() > this.size() + len) {
        this.memoryStore.write(b, off, len);
      } else {
        this.fileStore = new FileStoreOutputStream(File.createTempFile("~" + this.getClass().getName() + "-", ".tmp"));
        this.fileStore.write(b, off, len);
      }
    } else
      fileStore.write(b, off, len);
  }

  @Override
  public void write(int b) throws IOException {
    // OutputStream.write(byte[]) calls the three-argument write, so the closed check and the limit
    // apply here too.
    this.write(new byte[] {(byte) b});
  }

  public InputStream getInputStream() throws IOException {
    if(!this.closed)
      this.close();
    // Each call returns an independent reader that starts at byte 0.
    return new InnerInputStream();
  }

  public long size() {
    return memoryStore.size() + (fileStore == null ? 0 : fileStore.size());
  }

  public void dispose() throws IOException {
    if(this.fileStore != null)
      this.fileStore.dispose();
  }

  // Threshold shrinks as heap usage grows, with a lower bound of 1 MiB.
  private long calculateMaxInMemorySize() {
    double LOAD_FACTOR = 0.2;
    double CUTOFF = 0.8;
    long MIN = 1024 * 1024;
    MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
    // This equals 0.2 of max minus 0.25 of (used minus stored), so bytes this store already holds
    // are not counted as used. With max 1000 MiB, used 400 MiB and nothing stored, the limit is
    // 200 minus 100, which is 100 MiB; once used minus stored reaches 0.8 of max, the result falls
    // to zero or below and the minimum applies.
    long result = (long) (heap.getMax() *  (-LOAD_FACTOR / CUTOFF * ((double)(heap.getUsed() - this.size()) / heap.getMax()) + LOAD_FACTOR));
    if(result < MIN) result = MIN;
    return result;
  }

  private class InnerInputStream extends InputStream {
    /**
     * Bytes read or skipped across both stores; available, mark and reset rely on it.
     */
    private long position = 0;
    private long mark = 0;
    InputStream input;
    /**
     * True while input reads the memory part; it becomes false once the file part is opened.
     */
    boolean inputIsMemory = true;

    public InnerInputStream() throws IOException {
      this.input = HybridStoreOutputStream.this.memoryStore.getInputStream();
    }

    @Override
    public int read() throws IOException {
      byte[] b = new byte[1];
      int count = this.read(b, 0, 1);
      if(count == -1) return -1;
      return b[0] & 0xff;
    }

    @Override
    public int available() throws IOException {
      long result = HybridStoreOutputStream.this.size() - position;
      if(result > Integer.MAX_VALUE) return Integer.MAX_VALUE;
      return (int) result;
    }

    @Override
    public void close() throws IOException {
      this.input.close();
    }

    @Override
    public synchronized void mark(int readlimit) {
      // Only the position is kept and readlimit is ignored, because reset reopens the right store
      // and skips to the mark.
      mark = position;
    }

    @Override
    public boolean markSupported() {
      return true;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      int result = input.read(b, off, len);
      if(result == -1) {
        this.input.close();
        if(this.inputIsMemory) {
          if(HybridStoreOutputStream.this.fileStore != null) {
            this.inputIsMemory = false;
            input = HybridStoreOutputStream.this.fileStore.getInputStream();
            // When the memory part ends and a file part exists, the same request is retried on the
            // file, so the end of the memory part does not end the stream.
            result = input.read(b, off, len);
          }
        }
      }
      if(result != -1)
        position += result;
      return result;
    }

    @Override
    public synchronized void reset() throws IOException {
      this.input.close();
      this.position = mark;
      // A mark equal to the memory size reopens memory, whose end then hands over to the file in
      // read. With 100 bytes in memory, a mark of 130 reopens the file and skips 30.
      if(mark <= HybridStoreOutputStream.this.memoryStore.size()) {
        this.inputIsMemory = true;
        this.input = HybridStoreOutputStream.this.memoryStore.getInputStream();
        this.input.skip(mark);
      } else {
        this.inputIsMemory = false;
        this.input = HybridStoreOutputStream.this.fileStore.getInputStream();
        this.input.skip(mark - HybridStoreOutputStream.this.memoryStore.size());
      }
    }

    @Override
    public long skip(long n) throws IOException {
      long skipped;
      if(this.inputIsMemory) {
        // A skip that crosses the join opens the file and skips the rest there. For example, with
        // 100 bytes in memory, position 90 and a skip of 30, the file skips 20 and 30 is returned.
        if(HybridStoreOutputStream.this.fileStore != null && this.position + n > HybridStoreOutputStream.this.memoryStore.size()) {
          this.input.close();
          this.inputIsMemory = false;
          this.input = HybridStoreOutputStream.this.fileStore.getInputStream();
          long inMemory = HybridStoreOutputStream.this.memoryStore.size() - this.position;
          skipped = inMemory + this.input.skip(n - inMemory);
        } else
          skipped = this.input.skip(n);
      } else {
        skipped = this.input.skip(n);
      }
      this.position += skipped;
      return skipped;
    }
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof StorableOutputStream) {
      StorableOutputStream that = (StorableOutputStream) obj;
      // Any StorableOutputStream can be compared, so a hybrid store and a memory or file store
      // holding the same bytes are equal.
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
        // A single read of at most 512 bytes is all that feeds the hash.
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
  public byte[] digest() throws NoSuchAlgorithmException, IOException {
    if(this.digest == null)
      this.digest = IOUtil.digest(this.getInputStream());
    return this.digest;
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    long size = in.readLong();
    // Incoming bytes pass through write, so the heap limit again decides how many stay in memory;
    // the stream is left open afterwards.
    StreamUtil.transfer((InputStream) in, this, size);
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    this.close();
    // The form is a long byte count followed by the raw bytes, memory part first, which is what
    // readExternal expects.
    out.writeLong(this.size());
    InputStream in = this.getInputStream();
    try {
      StreamUtil.transferNoClose(in, (OutputStream) out);
    } finally {
      in.close();
    }
  }
}
