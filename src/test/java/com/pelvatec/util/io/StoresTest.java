/*
 * Tests the four StorableOutputStream kinds (byte array, memory, file, hybrid). Each is filled
 * with a byte pattern that depends on the position, closed, and then read back. The tests check
 * size, the pattern, the digest, equality across kinds and with file stores of the same content,
 * and that a serialized copy has the same bytes. They also test the hybrid store's skip, mark and
 * reset across its memory and file parts, plus StoreWriter and DataStore.
 */
package com.pelvatec.util.io;

import static org.junit.Assert.*;

import com.pelvatec.util.Disposable;
import com.pelvatec.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Arrays;

import org.junit.Test;

public class StoresTest {
	/** More than the hybrid store keeps in memory under the test heap (-Xmx32m), so it has a file part. */
	private static final int LARGE = 7 * 1024 * 1024;
	/**
	 * Small enough for every store kind to keep the whole test in one process.
	 */
	private static final int SMALL = 100000;

	/**
	 * Mixing in the higher bytes keeps the pattern from repeating every 256 bytes. For example,
	 * position 258 (0x102) gives 0x102 ^ 0x1 = 0x103, which is byte 3.
	 */
	private static byte expected(long i) {
		return (byte) (i ^ (i >>> 8) ^ (i >>> 16));
	}

	/**
	 * Writes in 64 KiB blocks and cuts the last block to the bytes that remain. The store is
	 * closed before it is returned, so every store read in these tests is complete.
	 */
	private static <T extends StorableOutputStream> T fill(T store, int length) throws IOException {
		byte[] block = new byte[65536];
		for (int done = 0; done < length; done += block.length) {
			for (int i = 0; i < block.length; i++)
				block[i] = expected(done + i);
			store.write(block, 0, Math.min(block.length, length - done));
		}
		store.close();
		return store;
	}

	/**
	 * readFully avoids short reads, so a store that returns fewer bytes per call still fills the
	 * whole buffer. from gives the position the pattern starts at.
	 */
	private static void assertReadsBack(InputStream in, long from, int length) throws IOException {
		byte[] b = new byte[length];
		new DataInputStream(in).readFully(b);
		for (int i = 0; i < length; i++)
			assertEquals(expected(from + i), b[i]);
	}

	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(T object) throws Exception {
		File file = File.createTempFile("stores", ".ser");
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(object);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (T) in.readObject();
			} finally {
				in.close();
			}
		} finally {
			file.delete();
		}
	}

	/**
	 * The three simple kinds get SMALL bytes. The hybrid store gets LARGE bytes so its file part
	 * is used as well.
	 */
	private static StorableOutputStream[] eachKind() throws IOException {
		return new StorableOutputStream[] {fill(new ByteArrayStoreOutputStream(), SMALL), fill(new MemoryStoreOutputStream(), SMALL),
				fill(new FileStoreOutputStream(), SMALL), fill(new HybridStoreOutputStream(), LARGE)};
	}

	@Test
	public void eachStoreReadsBackWithSizeAndDigest() throws Exception {
		FileStoreOutputStream small = fill(new FileStoreOutputStream(), SMALL);
		FileStoreOutputStream large = fill(new FileStoreOutputStream(), LARGE);
		for (StorableOutputStream store : eachKind()) {
			int length = (int) store.size();
			assertTrue(length == SMALL || length == LARGE && store instanceof HybridStoreOutputStream);
			InputStream in = store.getInputStream();
			assertReadsBack(in, 0, length);
			assertEquals(-1, in.read());
			// The comparison store is the file store of the same length, so digest and equals are
			// checked across store kinds and against a store whose content differs.
			FileStoreOutputStream same = length == SMALL ? small : large, other = length == SMALL ? large : small;
			assertArrayEquals(IOUtil.digest(same.getInputStream()), (byte[]) store.digest());
			assertEquals(same, store);
			assertNotEquals(other, store);
			if (store instanceof Disposable)
				((Disposable) store).dispose();
		}
		// An empty store is not equal to a store holding one byte, even across kinds.
		assertFalse(new MemoryStoreOutputStream().equals(fill(new ByteArrayStoreOutputStream(), 1)));
		small.dispose();
		large.dispose();
	}

	@Test
	public void eachStoreComesBackFromSerializationWithTheSameBytes() throws Exception {
		for (StorableOutputStream store : eachKind()) {
			// The copy keeps the class, size and digest, and its content still follows the pattern
			// from position 0.
			StorableOutputStream copy = roundTrip(store);
			assertEquals(store.getClass(), copy.getClass());
			assertEquals(store.size(), copy.size());
			assertArrayEquals((byte[]) store.digest(), (byte[]) copy.digest());
			assertReadsBack(copy.getInputStream(), 0, 1000);
		}
	}

	@Test
	public void byteArrayStoreSerializesItsBytes() throws Exception {
		ByteArrayStoreOutputStream store = new ByteArrayStoreOutputStream();
		store.write(new byte[] {1, 2, 3});
		ByteArrayStoreOutputStream copy = roundTrip(store);
		assertEquals(3, copy.size());
		assertArrayEquals(new byte[] {1, 2, 3}, StreamUtil.readBytes(copy.getInputStream()));
	}

	@Test
	public void storesSeeBytesWrittenSinceTheirLastDigestOrFlush() throws Exception {
		ByteArrayStoreOutputStream bytes = new ByteArrayStoreOutputStream();
		bytes.write(new byte[] {1, 2, 3});
		// digest() sees the bytes written so far, so a later write changes the next digest.
		byte[] first = bytes.digest();
		bytes.write(4);
		assertFalse(Arrays.equals(first, bytes.digest()));
		FileStoreOutputStream file = new FileStoreOutputStream();
		file.write(new byte[] {1, 2, 3, 4});
		// The file store is not closed, yet it already reports all 4 bytes and equals the byte
		// array store with the same content.
		assertEquals(4, file.size());
		assertEquals(file, bytes);
		file.dispose();
	}

	/**
	 * After a skip, available is size minus skip. mark at that point lets reset return there, so
	 * the same 5 bytes are read twice and available then drops by 5.
	 */
	private static void assertSkipMarkReset(HybridStoreOutputStream store, long skip) throws IOException {
		InputStream in = store.getInputStream();
		assertEquals(skip, in.skip(skip));
		assertEquals(store.size() - skip, in.available());
		in.mark(0);
		assertReadsBack(in, skip, 5);
		in.reset();
		assertReadsBack(in, skip, 5);
		assertEquals(store.size() - skip - 5, in.available());
		in.close();
	}

	@Test
	public void hybridStoreKeepsItsPlaceOnSkipAndReset() throws IOException {
		assertSkipMarkReset(fill(new HybridStoreOutputStream(), 5000), 2500);
		HybridStoreOutputStream large = fill(new HybridStoreOutputStream(), LARGE);
		// Skipping to 1000 bytes before the end goes beyond the part kept in memory.
		assertSkipMarkReset(large, LARGE - 1000);
		InputStream in = large.getInputStream();
		in.skip(100);
		in.mark(0);
		// From position 100, skipping LARGE - 200 bytes lands at LARGE - 100, so exactly 100 bytes
		// remain. reset then has to go back across the memory and file parts to position 100.
		assertEquals(LARGE - 200, in.skip(LARGE - 200));
		assertReadsBack(in, LARGE - 100, 100);
		in.reset();
		assertReadsBack(in, 100, 10);
		large.dispose();
	}

	@Test
	public void hybridStoreRefusesWritesAfterClose() throws IOException {
		HybridStoreOutputStream store = fill(new HybridStoreOutputStream(), LARGE);
		try {
			// The store was closed by fill, so a write throws IllegalStateException and the size
			// stays LARGE.
			store.write(1);
			fail();
		} catch (IllegalStateException e) {
			assertEquals(LARGE, store.size());
		}
		store.dispose();
	}

	@Test
	public void storeWriterCountsTheTextOfAFilledStoreAndSerializes() throws Exception {
		MemoryStoreOutputStream store = new MemoryStoreOutputStream();
		store.write("h\u00e9llo w\u00f6rld".getBytes("UTF-8"));
		StoreWriter writer = new StoreWriter(store);
		// The UTF-8 content is 13 bytes, since each accented letter takes 2, but the writer counts
		// 11 characters.
		assertEquals(11, writer.size());
		assertEquals("h\u00e9llo w\u00f6rld", StreamUtil.read(writer.getReader()));

		// Given a class, the writer creates its own store of that type, and the serialized copy
		// keeps both the text and the store type.
		StoreWriter fresh = new StoreWriter(FileStoreOutputStream.class);
		fresh.write("\u00e9t\u00e9");
		assertEquals(3, fresh.size());
		StoreWriter copy = roundTrip(fresh);
		assertEquals(3, copy.size());
		assertEquals("\u00e9t\u00e9", StreamUtil.read(copy.getReader()));
		assertTrue(copy.getBackingStore() instanceof FileStoreOutputStream);
	}

	@Test
	@SuppressWarnings("deprecation")
	public void dataStoreHoldsComparesAndSerializesBinaryAndText() throws Exception {
		DataStore text = new DataStore(new StringReader("caf\u00e9"), "ISO-8859-1");
		DataStore utf8 = new DataStore(new StringReader("caf\u00e9"));
		DataStore binary = new DataStore(new ByteArrayInputStream(new byte[] {1, 2, 3}));
		// The same four characters take 4 bytes in ISO-8859-1 and 5 in UTF-8 (the default here),
		// yet the two stores are equal.
		assertEquals(4, text.getLength());
		assertEquals(5, utf8.getLength());
		assertEquals(text, utf8);
		assertNotEquals(text, binary);
		assertEquals("caf\u00e9", StreamUtil.read(roundTrip(text).getReader()));
		assertEquals("ISO-8859-1", roundTrip(text).getEncoding());
		DataStore binaryCopy = roundTrip(binary);
		assertEquals(binary, binaryCopy);
		assertArrayEquals(new byte[] {1, 2, 3}, StreamUtil.readBytes(binaryCopy.getInputStream()));
		try {
			// A store built from a byte stream has no encoding, so asking it for a reader throws
			// IllegalStateException.
			binary.getReader();
			fail();
		} catch (IllegalStateException e) {
		}
		StagedOutputStream staged = new StagedOutputStream();
		staged.write(new byte[] {1, 2, 3});
		assertEquals(binary, new DataStore(staged));
		binary.close();
		// After close the length reads -1, and a second close does not throw.
		assertEquals(-1, binary.getLength());
		binary.close();
	}
}
