/*
 * Tests that DateUtil parses text in any of its listed formats, in extended or basic form and with
 * or without offset and milliseconds, into the right instant. It also checks formatting in the
 * default and chosen formats, null and blank input, and the errors for text no format accepts.
 */
package com.pelvatec.util.dates;

import static org.junit.Assert.*;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Test;

public class DatesTest {
	private static final DateTime INSTANT = new DateTime(2020, 1, 31, 10, 15, 30, 123, DateTimeZone.UTC);

	@Test
	public void parsesAnyListedFormatAndFormats() throws ParseException {
		assertEquals(INSTANT.getMillis(), DateUtil.parseDateTime("2020-01-31T10:15:30.123Z").getMillis());
		assertEquals(INSTANT.getMillis(), DateUtil.parse("20200131T101530.123Z").getTime());
		// The offset +01:00 turns 11:15:30 into 10:15:30 UTC. The text has no milliseconds, hence
		// the 123 ms difference.
		assertEquals(INSTANT.getMillis() - 123, DateUtil.parse("2020-01-31T11:15:30+01:00").getTime());
		assertEquals("2020-01-31T10:15:30.123Z", DateUtil.format(INSTANT));
		assertEquals("2020-01-31", DateUtil.format(INSTANT, DateTimeFormat.DATE));
		assertEquals("20200131T101530Z", DateUtil.format(INSTANT, DateTimeFormat.BASIC_NO_MILLIS));
		Date date = INSTANT.toDate();
		assertEquals(date, DateUtil.parse(DateUtil.format(date)));
		// A null Date formats as an empty string rather than failing.
		assertEquals("", DateUtil.format((Date) null));
	}

	@Test
	public void offsetDateParsesToTheRightInstant() throws ParseException {
		DateTime expected = new DateTime(2020, 1, 30, 23, 0, DateTimeZone.UTC);
		// A date with offset +0100 means midnight at that offset, which is 23:00 UTC on the
		// previous day.
		assertEquals(expected.getMillis(), DateUtil.parse("2020-01-31+0100").getTime());
		assertEquals(expected.getMillis(), DateUtil.parseDateTime("20200131+0100").getMillis());
	}

	@Test
	public void blankGivesNullAndUnparsableFails() throws ParseException {
		assertNull(DateUtil.parse(" "));
		assertNull(DateUtil.parseDateTime(null));
		try {
			DateUtil.parse("31/01/2020");
			fail();
		} catch (ParseException e) {
			assertEquals("Cannot parse '31/01/2020'.", e.getMessage());
		}
		try {
			// When only the TIME format is allowed, a plain date fails with error offset 0.
			DateUtil.parseDateTime("2020-01-31", Collections.singleton(DateTimeFormat.TIME));
			fail();
		} catch (ParseException e) {
			assertEquals(0, e.getErrorOffset());
		}
	}
}
