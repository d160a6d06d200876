/*
 * Unit tests for the general utilities: stream copying with and without closing, string helpers,
 * the reflective object printer, and the resource pool. The two tracked stream classes override
 * close so a test can see whether a utility closed a stream. Pooled counts how often it is taken,
 * which shows whether the pool reuses an instance.
 */
package com.pelvatec.util;

import static org.junit.Assert.*;

import com.pelvatec.util.performance.Precision;
import com.pelvatec.util.xml.DOMUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class UtilTest {
	/** Records whether close was called. */
	static class TrackedInput extends ByteArrayInputStream {
		boolean closed;
		TrackedInput(byte[] b) { super(b); }
		/**
		 * Closing only sets the flag, so the test can tell whether the utility called close.
		 */
		@Override public void close() { closed = true; }
	}

	/**
	 * The output counterpart of TrackedInput: close only records the call, and the written bytes
	 * stay readable through toByteArray.
	 */
	static class TrackedOutput extends ByteArrayOutputStream {
		boolean closed;
		@Override public void close() { closed = true; }
	}

	@Test
	public void streamUtilReadsWritesAndCopiesInAnEncoding() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Writing in UTF-16 gives the same bytes as toBytes, and decoding them in UTF-16 returns
		// the original text, accented letter included.
		StreamUtil.write("h\u00e9llo", "UTF-16", out);
		assertArrayEquals(StreamUtil.toBytes("h\u00e9llo", "UTF-16"), out.toByteArray());
		assertEquals("h\u00e9llo", StreamUtil.toString(out.toByteArray(), "UTF-16"));
		StringWriter writer = new StringWriter();
		StreamUtil.transfer(new StringReader("text"), writer);
		assertEquals("text", writer.toString());
		assertArrayEquals(new byte[] {1, 2, 3}, StreamUtil.readBytes(new ByteArrayInputStream(new byte[] {1, 2, 3})));
	}

	@Test
	public void transferClosesBothAndNoCloseFormsLeaveThemOpen() throws IOException {
		TrackedInput in = new TrackedInput(new byte[] {1, 2});
		TrackedOutput out = new TrackedOutput();
		StreamUtil.transfer(in, out);
		assertTrue(in.closed && out.closed);

		in = new TrackedInput(new byte[] {1, 2});
		out = new TrackedOutput();
		StreamUtil.transferNoClose(in, out);
		assertFalse(in.closed || out.closed);
		assertEquals(2, out.size());

		in = new TrackedInput("abc".getBytes("UTF-8"));
		// The encoding name is passed with spaces around it, which shows the name is trimmed
		// before it is used.
		assertEquals("abc", StreamUtil.readNoClose(in, " UTF-8 "));
		assertFalse(in.closed);
		assertEquals("abc", StreamUtil.read(in = new TrackedInput("abc".getBytes("UTF-8"))));
		assertTrue(in.closed);
	}

	@Test
	public void transferWithLengthStopsAtLengthAndFailsOnEarlyEnd() throws IOException {
		TrackedInput in = new TrackedInput(new byte[] {1, 2, 3, 4, 5});
		TrackedOutput out = new TrackedOutput();
		// With a length, transfer copies exactly 3 of the 5 bytes and closes the output but not
		// the input, so the next read from the input returns 4.
		StreamUtil.transfer(in, out, 3);
		assertArrayEquals(new byte[] {1, 2, 3}, out.toByteArray());
		assertTrue(out.closed);
		assertFalse(in.closed);
		assertEquals(4, in.read());

		out = new TrackedOutput();
		try {
			// The source holds only 2 of the 3 bytes asked for. The 2 bytes are still written and
			// the output is still closed before EOFException is thrown.
			StreamUtil.transfer(new ByteArrayInputStream(new byte[] {1, 2}), out, 3);
			fail();
		} catch (EOFException e) {
			assertArrayEquals(new byte[] {1, 2}, out.toByteArray());
			assertTrue(out.closed);
		}
	}

	@Test
	public void stringHelpers() {
		String sep = System.getProperty("line.separator");
		// Both "\r\n" and a lone "\r" become the platform line separator, and every line, the
		// first included, is prefixed with 2 spaces.
		assertEquals("  a" + sep + "  b" + sep + "  c", StringUtil.indent("a\r\nb\rc", 2));
		assertEquals("a,b", StringUtil.join(new String[] {"a", null, "", "b"}, ","));
		assertEquals("a,b", StringUtil.join(Arrays.asList("a", null, "", "b"), ","));
		String token = StringUtil.random(128);
		assertTrue(token.matches("[0-9a-z]+"));
		assertNotEquals(token, StringUtil.random(128));
		Map<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put("a", 1);
		map.put("abc", 2);
		// Values are aligned after the separator. The longest key has 3 characters, so "a" gets 3
		// - 1 + 1 = 3 spaces and "abc" gets 1. Each entry starts with a newline and a tab.
		assertEquals("\n\ta=   1\n\tabc= 2", StringUtil.mapToString(map, "="));
		// Unlike String.trim, this also strips the no-break space, and a string made only of
		// blanks comes back empty.
		assertEquals("x y", StringUtil.trim("\u00a0 x y\t\n"));
		assertEquals(" x", StringUtil.rightTrim(" x\u00a0"));
		assertEquals("", StringUtil.trim(" \u00a0 "));
		assertEquals("ab  ", StringUtil.padRight("ab", 4));
		assertEquals("  ab", StringUtil.padLeft("ab", 4));
		// padLeft never shortens a string that is already longer than the width.
		assertEquals("abc", StringUtil.padLeft("abc", 2));
		// The lookup trims and ignores case. An unknown name or null gives null rather than an
		// exception.
		assertEquals(Precision.SECONDS, StringUtil.getEnumFromString(Precision.class, " seconds "));
		assertNull(StringUtil.getEnumFromString(Precision.class, "hours"));
		assertNull(StringUtil.getEnumFromString(Precision.class, null));
	}

	public static class Bean {
		public String getName() { return "n"; }
		public int[] getNone() { return null; }
	}

	@Test
	public void beanUtilPrintsBeansCollectionsMapsArraysAndNodes() throws Exception {
		// Each getter becomes a "property = value" line, the class property included. Strings are
		// quoted and a null value prints as #NULL#.
		assertEquals("class = (Class)class " + Bean.class.getName() + "\nname = \"n\"\nnone = #NULL#\n",
				BeanUtil.toString(new Bean()));
		assertEquals("HashMap[a:\"x\"]", BeanUtil.printObject(new java.util.HashMap<String, String>(Collections.singletonMap("a", "x"))));
		assertEquals("String[]\n{\n\"a\",\n#NULL#\n}", BeanUtil.printObject(new String[] {"a", null}));
		assertEquals("SingletonList{(Integer)1}", BeanUtil.printObject(Collections.singletonList(1)));
		// An int array inside a collection is printed as Object[] with boxed Integer elements.
		assertEquals("SingletonList{Object[]{(Integer)7}}", BeanUtil.printObject(Collections.singletonList(new int[] {7})));
		assertEquals("(DeferredDocumentImpl)\n<r/>", BeanUtil.printObject(DOMUtil.getDocument("<r/>")).trim());
	}

	/**
	 * takes counts the onTake calls, so a test can see that the pool calls onTake on each take, a
	 * reused instance included.
	 */
	static class Pooled extends ResourcePool.Resource {
		int takes;
		Pooled(ResourcePool<Pooled> pool) { super(pool); }
		@Override public void onTake() { takes++; }
	}

	@Test
	public void resourcePoolHandsBackWhatWasGiven() {
		ResourcePool<Pooled> pool = new ResourcePool<Pooled>(Pooled.class);
		Pooled first = pool.take();
		first.give();
		Pooled again = pool.take();
		assertSame(first, again);
		assertEquals(2, again.takes);
		assertNotSame(again, pool.take());
	}

	@Test
	public void resourcePoolRefusesAnotherPoolsResourceAndKeepsItsMaximum() {
		ResourcePool<Pooled> pool = new ResourcePool<Pooled>(Pooled.class, 1);
		try {
			// Giving a resource to a pool other than the one that created it is rejected with
			// IllegalArgumentException.
			pool.give(new ResourcePool<Pooled>(Pooled.class).take());
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals("Resource cannot be returned to a different pool.", e.getMessage());
		}
		// The pool holds at most one resource. a is pooled first, so b does not take its place:
		// the next take returns a and the one after that does not return b.
		Pooled a = pool.take(), b = pool.take();
		a.give();
		b.give();
		a.give();
		assertSame(a, pool.take());
		assertNotSame(b, pool.take());
	}
}
