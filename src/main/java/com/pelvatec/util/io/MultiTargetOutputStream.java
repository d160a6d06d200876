/*
 * Passes every write, flush and close on to each target stream in array order. An exception from
 * one target ends the call before the later targets receive it.
 */
package com.pelvatec.util.io;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

public class MultiTargetOutputStream extends OutputStream {
  protected final OutputStream[] targets;

  public MultiTargetOutputStream(OutputStream... targets) {
    // The varargs array is used as passed, so a caller that keeps that array shares it with this
    // stream.
    this.targets = targets;
  }

  public MultiTargetOutputStream(Collection<OutputStream> targets) {
    // The collection's current elements are copied into a new array, so later changes to the
    // collection are not seen.
    this.targets = targets.toArray(new OutputStream[targets.size()]);
  }

  @Override
  public void close() throws IOException {
    for(int i=0; i<this.targets.length; ++i)
      this.targets[i].close();
  }

  @Override
  public void flush() throws IOException {
    for(int i=0; i<this.targets.length; ++i)
      this.targets[i].flush();
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    for(int i=0; i<this.targets.length; ++i)
      this.targets[i].write(b, off, len);
  }

  @Override
  public void write(byte[] b) throws IOException {
    for(int i=0; i<this.targets.length; ++i)
      this.targets[i].write(b);
  }

  @Override
  public void write(int b) throws IOException {
    for(int i=0; i<this.targets.length; ++i)
      this.targets[i].write(b);
  }
}
