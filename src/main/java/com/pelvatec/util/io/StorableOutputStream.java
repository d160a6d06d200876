/*
 * Describes an output stream whose written bytes can later be read back, measured and digested;
 * the write methods mirror OutputStream so implementations can be used through this type.
 */
package com.pelvatec.util.io;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;

public interface StorableOutputStream extends Closeable, Flushable {
  public InputStream getInputStream() throws IOException;
  public long size();
  public byte[] digest() throws Exception;
  public void write(int b) throws IOException;
  public void write(byte[] b) throws IOException;
  public void write(byte[] b, int off, int len) throws IOException;
}
