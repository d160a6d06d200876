/*
 * Adds to a FileRef a JarFile that is opened on first request and then reused; a listener added at
 * that moment closes the jar before the FileRef is disposed.
 */
package com.pelvatec.util.io;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

public class JarFileRef extends FileRef {
  private JarFile jarFile = null;

  public JarFileRef(File file) throws IOException {
    super(file);
  }

  private class FileRefListener implements FileRef.Listener {
    public void beforeDispose(FileRef fileRef) throws Exception {
      if(jarFile != null)
        jarFile.close();
    }

  }

  public JarFile getJarFile() throws IOException {
    if(this.jarFile == null) {
      // Opened read-only, without verifying signatures.
      this.jarFile = new JarFile(this.file, false, JarFile.OPEN_READ);
      this.listeners.add(new FileRefListener());
    }
    return this.jarFile;
  }

}
