/*
 * Routes output by calling thread: the thread that built the object writes to targetStream, and
 * any other thread writes to defaultStream. Every method is synchronized on this object, so calls
 * from different threads do not overlap. close and flush reach only the stream chosen for the
 * calling thread.
 */
package com.pelvatec.util.io;

import java.io.IOException;
import java.io.OutputStream;

public class OutputStreamSniffer extends OutputStream {
  private final Thread targetThread = Thread.currentThread();
  private final OutputStream targetStream;
  private final OutputStream defaultStream;

  public OutputStreamSniffer(OutputStream targetStream, OutputStream defaultStream) {
    this.targetStream = targetStream;
    this.defaultStream = defaultStream;
  }

  private OutputStream getStream() {
    if(Thread.currentThread() == targetThread)
      return targetStream;
    return defaultStream;
  }

  @Override
  public synchronized void close() throws IOException {
    this.getStream().close();
  }

  @Override
  public synchronized void flush() throws IOException {
    this.getStream().flush();
  }

  @Override
  public synchronized void write(byte[] b, int off, int len) throws IOException {
    this.getStream().write(b, off, len);
  }

  @Override
  public synchronized void write(byte[] b) throws IOException {
    this.getStream().write(b);
  }

  @Override
  public synchronized void write(int b) throws IOException {
    this.getStream().write(b);
  }
}
