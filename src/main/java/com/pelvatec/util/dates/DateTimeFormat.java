/*
 * Names a fixed set of Joda-Time formatters, mostly the ISO 8601 ones from ISODateTimeFormat, each
 * held in a public final field for both parsing and printing.
 */
package com.pelvatec.util.dates;

import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 * DateTimeFormat defines constants for common date/time formats based on long-time
 * standards.
 */
public enum DateTimeFormat {
	/**
	 * DEFAULT uses the same formatter as DATETIME. Declared first, it is the first one values()
	 * returns.
	 */
	DEFAULT(ISODateTimeFormat.dateTime()),
	DATETIME(ISODateTimeFormat.dateTime()),
	DATETIME_NO_MILLIS(ISODateTimeFormat.dateTimeNoMillis()),
	BASIC(ISODateTimeFormat.basicDateTime()),
	BASIC_ORDINAL(ISODateTimeFormat.basicOrdinalDateTime()),
	BASIC_NO_MILLIS(ISODateTimeFormat.basicDateTimeNoMillis()),
	BASIC_ORDINAL_NO_MILLIS(ISODateTimeFormat.basicOrdinalDateTimeNoMillis()),
	BASIC_DATE(ISODateTimeFormat.basicDate()),
	DATE(ISODateTimeFormat.date()),
	BASIC_TIME(ISODateTimeFormat.basicTime()),
	TIME(ISODateTimeFormat.time()),
	BASIC_TIME_NO_MILLIS(ISODateTimeFormat.basicTimeNoMillis()),
	TIME_NO_MILLIS(ISODateTimeFormat.timeNoMillis()),
	/**
	 * These patterns cover a calendar date followed directly by a zone offset, in extended and
	 * basic form. Joda's single Z prints the offset without a colon, such as +0100.
	 */
	OFFSET_DATE(org.joda.time.format.DateTimeFormat.forPattern("yyyy-MM-ddZ")),
	OFFSET_BASIC_DATE(org.joda.time.format.DateTimeFormat.forPattern("yyyyMMddZ")),
	;
	
	public final DateTimeFormatter formatter;

	DateTimeFormat(DateTimeFormatter formatter) {
		this.formatter = formatter;
	}
}
