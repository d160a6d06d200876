package com.pelvatec.util.dates;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.joda.time.DateTime;

/**
 * Utility functions for parsing and formatting dates (and times).
 */
public class DateUtil {
	/**
	 * Parse dateTime using one of a list of {@link DateTimeFormat}s.
	 */
	public static DateTime parseDateTime(String dateTime) throws ParseException {
		// Every constant is tried, in declaration order.
		return parseDateTime(dateTime, Arrays.asList(DateTimeFormat.values()));
	}

	/**
	 * Parse date using one of a list of {@link DateTimeFormat}s.
	 */
	public static Date parse(String date) throws ParseException {
		return parse(date, Arrays.asList(DateTimeFormat.values()));
	}

	/**
	 * Parse date using one of a collection of {@link DateTimeFormat}s.
	 */
	public static DateTime parseDateTime(String dateTime, Collection<DateTimeFormat> acceptableFormats) throws ParseException {
		// Default: return null.
		if (dateTime == null || dateTime.trim().length() == 0) {
			// Null, empty or whitespace-only input gives null, not a ParseException.
			return null;
		}
		
		// Attempt to parse using any provided DateTimeFormat.
		for (DateTimeFormat format : acceptableFormats) {
			// Joda reports a mismatch with IllegalArgumentException. It is swallowed so the next
			// format is tried. An empty collection goes straight to the ParseException, whose
			// error offset is 0.
			try {
				// The untrimmed text is parsed, so surrounding spaces must be accepted by the
				// format itself.
				return format.formatter.parseDateTime(dateTime);
			} catch (IllegalArgumentException e) {
			}
		}
		
		// Failed.
		throw new ParseException("Cannot parse '" + dateTime + "'.", 0);
	}

	/**
	 * Parse date using one of a collection of {@link DateTimeFormat}s.
	 */
	public static Date parse(String date, Collection<DateTimeFormat> acceptableFormats) throws ParseException {
		// Default: return null.
		if (date == null || date.trim().length() == 0) {
			// Same null and blank handling as parseDateTime.
			return null;
		}
		
		// Attempt to parse using any provided DateTimeFormat.
		for (DateTimeFormat format : acceptableFormats) {
			try {
				DateTime dateTime = format.formatter.parseDateTime(date);
				// Keeps the instant but drops the parsed zone, which a Date cannot hold.
				return dateTime.toDate();
			} catch (IllegalArgumentException e) {
			}
		}
		
		// Failed.
		throw new ParseException("Cannot parse '" + date + "'.", 0);
	}

	/**
	 * Format date as a string using default date format.
	 */
	public static String format(Date date) {
		return format(date, DateTimeFormat.DEFAULT);
	}

	/**
	 * Format dateTime as a string using default date format.
	 */
	public static String format(DateTime dateTime) {
		return format(dateTime, DateTimeFormat.DEFAULT);
	}

	/**
	 * Format date using format. If date is null, then the EMPTY string is returned.
	 *
	 * @param date the date to format as a string
	 * @param format defines the format string.
	 * @return the string formatted date
	 * 			or EMPTY if date is null.
	 */
	public static String format(Date date, DateTimeFormat format) {
		if (date == null) {
			// Null gives "" rather than "null".
			return "";
		}
		// Wrapping a Date uses the JVM default time zone, so the printed offset follows that zone.
		DateTime dt = new DateTime(date);
		return dt.toString(format.formatter);
	}

	/**
	 * Format dateTime using format. If dateTime is null, then the EMPTY string is returned.
	 *
	 * @param dateTime the dateTime to format as a string
	 * @param format defines the format string.
	 * @return the string formatted dateTime
	 * 			or EMPTY if dateTime is null.
	 */
	public static String format(DateTime dateTime, DateTimeFormat format) {
		if (dateTime == null) {
			return "";
		}
		return dateTime.toString(format.formatter);
	}
}
