/*
 * Keeps written bytes in a file and later reads them back, digests them or serializes them. Writes
 * pass through the inherited buffer to a FileOutputStream. getInputStream closes the writer so the
 * buffer reaches the file, then opens a reader that stays in the FileRef's listeners until it
 * closes, so disposing the FileRef closes open readers first. Equality compares sizes and then
 * SHA-1 digests, and any call that reads the content closes the stream for writing.
 */
package com.pelvatec.util.io;

import com.pelvatec.util.Disposable;
import com.pelvatec.util.StreamUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Externalizable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileStoreOutputStream
  extends BufferedOutputStream
  implements Disposable, StorableOutputStream, Externalizable {
  private FileRef storeFile;
  private byte[] digest;

  public FileStoreOutputStream() throws IOException {
    // Creates the file in the default temporary directory under a prefix long enough for
    // File.createTempFile, which needs at least three characters.
    this(File.createTempFile("~"+FileStoreOutputStream.class.getName()+"-", ".tmp"));
  }

  public FileStoreOutputStream(File storeFile) throws IOException {
    // Opening a FileOutputStream truncates any content the given file already has.
    super(new FileOutputStream(storeFile));
    this.storeFile = new FileRef(storeFile);
  }

  public FileStoreOutputStream(String prefix, String ext) throws IOException {
    // File.createTempFile rejects a prefix shorter than three characters and uses ".tmp" when ext
    // is null.
    this(File.createTempFile(prefix, ext));
  }

  public File getStoreFile() {
    return this.storeFile.file;
  }

  @Override
  public long size() {
    // Bytes still in the buffer count too.
    return this.storeFile.file.length() + this.count;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // Closing flushes the buffer into the file first, so the reader sees every byte written.
    this.close();
    InnerFileInputStream in = new InnerFileInputStream(this.storeFile.file);
    this.storeFile.listeners.add(in);
    return in;
  }

  private class InnerFileInputStream extends BufferedInputStream implements FileRef.Listener {
    public InnerFileInputStream(File file) throws IOException {
      super(new FileInputStream(file));
    }

    @Override
    public void close() throws IOException {
      try {
        super.close();
      } finally {
        FileStoreOutputStream.this.storeFile.listeners.remove(this);
      }
    }

    @Override
    public void beforeDispose(FileRef fileRef) throws Exception {
      this.close();
    }
  }

  @Override
  public void dispose() throws IOException {
    this.storeFile.dispose();
  }

  public boolean equals(Object obj) {
    if(obj instanceof StorableOutputStream) {
      StorableOutputStream that = (StorableOutputStream) obj;
      // Comparing sizes first avoids digesting stores that cannot match; a failure while digesting
      // becomes a RuntimeException.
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
        // Only the bytes returned by this single read, at most 512, feed the hash, so hashing
        // costs one short read whatever the size.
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
    this.close();
    long size = in.readLong();
    // The serialized form is a long byte count followed by that many raw bytes, written back into
    // this store's own file, which the no-arg constructor creates as a temporary file.
    StreamUtil.transfer((InputStream) in, new BufferedOutputStream(new FileOutputStream(this.storeFile.file)), size);
  }

  @Override
  public void writeExternal(ObjectOutput out) throws IOException {
    this.close();
    out.writeLong(this.size());
    InputStream in = this.getInputStream();
    try {
      StreamUtil.transferNoClose(in, (OutputStream) out);
    } finally {
      in.close();
    }
  }
}
