/*
 * Writes characters as UTF-8 into a StorableOutputStream, by default an in-memory store, and reads
 * them back through getReader. When it created the store itself, it counts characters as they are
 * written. For a store passed in, the count is marked unknown and size() decodes the content to
 * find it. Reading back, sizing and serializing all close the writer first.
 */
package com.pelvatec.util.io;

import com.pelvatec.util.StreamUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class StoreWriter extends Writer implements Externalizable {
  private StorableOutputStream backingStore;
  /**
   * Character count, or -1 when unknown.
   */
  private long size = 0;

  public StoreWriter() {
    this(MemoryStoreOutputStream.class);
  }

  public StorableOutputStream getBackingStore() {
    return this.backingStore;
  }

  public StoreWriter(Class<? extends StorableOutputStream> backingStoreClass) {
    try {
      // The class needs an accessible no-argument constructor; a failure to create it becomes a
      // RuntimeException.
      this.backingStore = backingStoreClass.newInstance();
    } catch(InstantiationException e) {
      throw new RuntimeException(e);
    } catch(IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  public StoreWriter(StorableOutputStream storableOutputStream) {
    this.backingStore = storableOutputStream;
    this.size = -1;
  }

  @Override
  public void close() throws IOException {
    this.backingStore.close();
  }

  @Override
  public void flush() throws IOException {
    this.backingStore.flush();
  }

  @Override
  public void write(char[] cbuf, int off, int len) throws IOException {
    String string = new String(cbuf, off, len);
    // Counts the UTF-16 units of this call's text, and each call is encoded to UTF-8 on its own.
    if(size >= 0)
      size += string.length();
    this.backingStore.write(string.getBytes("UTF-8"));
  }

  public Reader getReader() throws IOException {
    this.close();
    return new InputStreamReader(this.backingStore.getInputStream(), "UTF-8");
  }

  // An unknown size (negative) is computed by decoding the backing store and counting its characters.
  public long size() {
    if(this.size < 0) {
      try {
        CharCountWriter writer = new CharCountWriter(new OutputStreamWriter(new NilOutputStream(), "UTF-8"));
        StreamUtil.transfer(getReader(), writer);
        // getReader closes the writer, so computing the size ends writing; the count
        // CharCountWriter reports is kept for later calls.
        this.size = writer.size();
      } catch(IOException e) {
        throw new RuntimeException(e);
      }
    }
    return this.size;
  }

  @Override
  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    this.size = in.readLong();
    this.backingStore = (StorableOutputStream) in.readObject();
    this.close();
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    this.close();
    // The size goes before the store, the order readExternal reads them back, and size() may read
    // the store to compute the count.
    out.writeLong(size());
    out.writeObject(this.backingStore);
  }
}
