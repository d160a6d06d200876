/*
 * Computes SHA-1 digests of byte streams and of text encoded as UTF-8, plus a Base64 form of the
 * byte digest. Each method reads its input to the end and closes it, even when reading fails.
 */
package com.pelvatec.util.io;

import com.pelvatec.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.codec.binary.Base64;

public class IOUtil {
  public static byte[] digest(InputStream input)
      throws NoSuchAlgorithmException, IOException {
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
    try {
      byte[] buffer = new byte[8192];
      for(;;) {
        int length = input.read(buffer);
        if(length == -1) break;
        messageDigest.update(buffer, 0, length);
      }
    } finally {
      input.close();
    }
    return messageDigest.digest();
  }

  public static String digestAsBase64(InputStream input)
      throws NoSuchAlgorithmException, IOException {
    Base64 encoder = new Base64();
    // The 20-byte SHA-1 digest encodes to 28 Base64 characters, which are turned into a String
    // with the US-ASCII charset.
    return StreamUtil.toString(encoder.encode(digest(input)), "US-ASCII");
  }

  public static byte[] digest(Reader reader)
      throws NoSuchAlgorithmException, IOException {
    MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
    // One encoder takes the whole text, so a surrogate pair split between two reads is encoded as
    // one character.
    Writer encoder = new OutputStreamWriter(new java.security.DigestOutputStream(new NilOutputStream(), messageDigest), "UTF-8");
    try {
      char[] buffer = new char[8192];
      for(;;) {
        int length = reader.read(buffer);
        if(length == -1) break;
        encoder.write(buffer, 0, length);
      }
      // Closing the writer flushes its last encoded bytes into the digest, and the digest is read
      // only after that; otherwise those bytes would be missing.
      encoder.close();
    } finally {
      reader.close();
    }
    return messageDigest.digest();
  }
}
