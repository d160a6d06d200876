package com.pelvatec.util.dates;

/**
 * TimeUtil encapsulates common time system type format and precision
 * transformations.
 */
public class TimeUtil {
	/**
	 * Format a time interval associated with time in nanoseconds.
	 * 
	 * @param time
	 *            originally System.nanoTime()
	 * @return value in format: hh:mm:ss.mmm.uuu.nnn
	 */
	public static String formatNanoTime(long time) {
		// Peels off units by remainder and division. 3,723,004,005,006 ns gives
		// 01:02:03.004.005.006.
		int nano = (int) (time % 1000);
		time /= 1000;
		long microseconds = time % 1000;
		time /= 1000;
		long milliseconds = time % 1000;
		time /= 1000;
		long seconds = time % 60;
		time /= 60;
		long minutes = time % 60;
		time /= 60;
		// Hours are not wrapped at 24. %02d is a minimum width, so 100 hours prints as 100.
		long hours = time;

		// A negative input gives negative fields: -1 prints as 00:00:00.000.000.-01.
		return String.format("%02d:%02d:%02d.%03d.%03d.%03d", hours, minutes, seconds, milliseconds, microseconds, nano);
	}

	/**
	 * Format a time interval associated with time in microseconds.
	 * 
	 * @param time
	 *            time interval in microseconds
	 * @return value in format: hh:mm:ss.mmm.uuu
	 */
	public static String formatMicroTime(long time) {
		// 90,000,000 µs gives 00:01:30.000.000.
		long microseconds = time % 1000;
		time /= 1000;
		long milliseconds = time % 1000;
		time /= 1000;
		long seconds = time % 60;
		time /= 60;
		long minutes = time % 60;
		time /= 60;
		long hours = time;

		return String.format("%02d:%02d:%02d.%03d.%03d", hours, minutes, seconds, milliseconds, microseconds);
	}

	/**
	 * Format a time interval associated with time in milliseconds.
	 * 
	 * @param time
	 *            time interval in milliseconds
	 * @return value in format: hh:mm:ss.mmm
	 */
	public static String formatMilliTime(long time) {
		// 3,661,001 ms gives 01:01:01.001.
		long milliseconds = time % 1000;
		time /= 1000;
		long seconds = time % 60;
		time /= 60;
		long minutes = time % 60;
		time /= 60;
		long hours = time;

		return String.format("%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds);
	}
}
