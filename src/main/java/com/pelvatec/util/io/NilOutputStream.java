package com.pelvatec.util.io;

import java.io.OutputStream;

/**
 * An OutputStream that drops everything written to it.
 */
public class NilOutputStream extends OutputStream {
  @Override
  public void write(int b) {
  }

  @Override
  public void write(byte[] b, int off, int len) {
  }
}
