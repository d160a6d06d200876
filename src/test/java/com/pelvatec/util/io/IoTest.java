/*
 * Tests the I/O helpers that sit in front of other streams. DigestOutputStream passes bytes on
 * while hashing them, ByteCountOutputStream and CharCountWriter count what passes,
 * MultiTargetOutputStream copies to several targets and OutputStreamSniffer routes writes by
 * thread. It also tests that FileRef and JarFileRef delete their file on dispose.
 */
package com.pelvatec.util.io;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.junit.Test;

public class IoTest {
	private static final byte[] DATA = "some bytes to digest".getBytes();

	@Test
	public void digestOfWhatPassedEqualsDigestOfTheSameBytes() throws Exception {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		DigestOutputStream out = new DigestOutputStream(target);
		// All three write overloads go through the digest, so the result matches IOUtil.digest of
		// the whole array.
		out.write(DATA, 0, 4);
		out.write(DATA[4]);
		out.write(java.util.Arrays.copyOfRange(DATA, 5, DATA.length));
		byte[] digest = IOUtil.digest(new ByteArrayInputStream(DATA));
		assertArrayEquals(digest, out.getDigest());
		assertArrayEquals(DATA, target.toByteArray());
		assertEquals(20, digest.length);
		assertEquals(Base64.encodeBase64String(digest), out.getDigestAsBase64());
		assertEquals(out.getDigestAsBase64(), IOUtil.digestAsBase64(new ByteArrayInputStream(DATA)));
		// DATA is ASCII, so reading it as UTF-8 characters gives the same bytes and the same
		// 20-byte digest.
		assertArrayEquals(digest, IOUtil.digest(new StringReader(new String(DATA, "UTF-8"))));
		try {
			// Once getDigest has been called the stream is closed, and any further write throws
			// IOException.
			out.write(1);
			fail();
		} catch (IOException e) {
			assertEquals("Stream is closed.", e.getMessage());
		}
	}

	@Test
	public void countsTheBytesAndCharactersThatPass() throws IOException {
		ByteArrayOutputStream target = new ByteArrayOutputStream();
		ByteCountOutputStream bytes = new ByteCountOutputStream(target);
		bytes.write(DATA);
		bytes.write(DATA, 1, 3);
		bytes.write(7);
		// The count is 20 + 3 + 1 = 24, and the same number of bytes reached the target.
		assertEquals(DATA.length + 4, bytes.size());
		assertEquals(DATA.length + 4, target.size());

		CharCountWriter chars = new CharCountWriter(new StringWriter());
		chars.write("ab");
		chars.write(new char[] {'c'});
		chars.append("abcdef", 1, 4).append('x').append("yz");
		chars.write("0123", 1, 2);
		// The count is 2 + 1 + 3 ("bcd") + 1 + 2 + 2 ("12") = 11, and toString gives the text
		// written through to the wrapped writer.
		assertEquals(11, chars.size());
		assertEquals("abcbcdxyz12", chars.toString());
	}

	@Test
	public void sendsOutputToSeveralStreamsOrByThread() throws Exception {
		ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
		MultiTargetOutputStream multi = new MultiTargetOutputStream(first, second);
		multi.write(DATA);
		multi.write('!');
		assertEquals(new String(DATA) + "!", first.toString());
		assertEquals(first.toString(), second.toString());

		ByteArrayOutputStream mine = new ByteArrayOutputStream(), others = new ByteArrayOutputStream();
		// Writes from the test thread, which built the sniffer, go to mine, and writes from
		// another thread go to others.
		final OutputStreamSniffer sniffer = new OutputStreamSniffer(mine, others);
		sniffer.write('a');
		Thread thread = new Thread(() -> {
			try {
				sniffer.write('b');
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		thread.join();
		assertEquals("a", mine.toString());
		assertEquals("b", others.toString());
	}

	@Test
	public void disposeDeletesTheFileEvenWhenAListenerThrows() throws Exception {
		FileStoreOutputStream store = new FileStoreOutputStream();
		store.write(DATA);
		InputStream reader = store.getInputStream();
		File file = store.getStoreFile();
		FileRef ref = new FileRef(file);
		// The first listener throws, yet dispose still deletes the file and still runs the second
		// listener, which closes the reader, so the read below fails.
		ref.listeners.add(fileRef -> { throw new IllegalStateException("listener fails"); });
		ref.listeners.add(fileRef -> reader.close());
		ref.dispose();
		assertFalse(file.exists());
		try {
			reader.read();
			fail();
		} catch (IOException e) {
		}
		store.dispose();
	}

	@Test
	public void jarFileRefClosesTheJarBeforeDeletingIt() throws Exception {
		File file = File.createTempFile("ref", ".jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("a.txt"));
		zip.write(DATA);
		zip.close();
		JarFileRef ref = new JarFileRef(file);
		// The jar is opened once and the same JarFile is returned on every call.
		JarFile jar = ref.getJarFile();
		assertSame(jar, ref.getJarFile());
		assertNotNull(jar.getEntry("a.txt"));
		// dispose closes the jar before deleting the file, so entries() then throws
		// IllegalStateException.
		ref.dispose();
		assertFalse(file.exists());
		try {
			jar.entries();
			fail();
		} catch (IllegalStateException e) {
		}
	}
}
