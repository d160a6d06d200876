package com.pelvatec.util.performance;

import java.text.DecimalFormat;

/**
 * A simple interval time formatter utility.
 */
public class Interval {
	
	/**
	 * Private constructor to prevent instances.
	 */
	private Interval() {
	}
	
	/**
	 * Formats a double value for an elapsed time interval as measured in nanoseconds. 
	 * The result will be rounded to the nearest millisecond.
	 * Simply a shortcut for <code>Interval.format(nanoseconds, Precision.MILLISECONDS)</code>
	 * 
	 * @param nanoseconds the elapsed measured time (usually via <code>System.nanoTime()</code>)
	 * @return a string representing the time as a broken down elapsed value
	 */
	public static String format(double nanoseconds) {
		return format(nanoseconds, Precision.MILLISECONDS);
	}

	/**
	 * Formats a long value for an elapsed time interval as measured in nanoseconds. 
	 * The result will be rounded to the nearest millisecond.
	 * Simply a shortcut for <code>Interval.format(nanoseconds, Precision.MILLISECONDS)</code>
	 * 
	 * @param nanoseconds the elapsed measured time (usually via <code>System.nanoTime()</code>)
	 * @return a string representing the time as a broken down elapsed value
	 */
	public static String format(long nanoseconds) {
		return format(nanoseconds, Precision.MILLISECONDS);
	}

	/**
	 * Formats a double value for an elapsed time interval as measured in nanoseconds. 
	 * The result will be rounded to the specified Precision.
	 * Simply a shortcut for <code>Interval.format((long)nanoseconds, precision)</code>
	 * 
	 * @param nanoseconds the elapsed measured time (usually via <code>System.nanoTime()</code>)
	 * @param precision the precision to round and display to
	 * @return a string representing the time as a broken down elapsed value
	 */
	public static String format(double nanoseconds, Precision precision) {
		return format((long)nanoseconds, precision);
	}
	
	/**
	 * Formats a long value for an elapsed time interval as measured in nanoseconds. 
	 * The result will be rounded to the specified Precision.
	 * 
	 * @param nanoseconds the elapsed measured time (usually via <code>System.nanoTime()</code>)
	 * @param precision the precision to round and display to
	 * @return a string representing the time as a broken down elapsed value
	 */
	public static String format(long nanoseconds, Precision precision) {
		// extract the value and convert to positive if it's negative. Keep track of this for later.
		boolean isNegative = false;
		if (nanoseconds < 0) {
			isNegative = true;
			nanoseconds = -nanoseconds;
		}
		// break values as nanoseconds up into each component.
		long ns = nanoseconds % 1000; nanoseconds /= 1000;
		long us = nanoseconds % 1000; nanoseconds /= 1000;
		long ms = nanoseconds % 1000; nanoseconds /= 1000;
		long s  = nanoseconds %   60; nanoseconds /=   60;
		long m  = nanoseconds %   60; nanoseconds /=   60;
		long hr = nanoseconds %   24; nanoseconds /=   24;
		long d  = nanoseconds %  365; nanoseconds /=  365;
		long y  = nanoseconds;
		
		// deal with rounding up and carrying in the case of remainder values >= 1000 for ms, us
		// or >= 60 for ss, mm, depending on the requested precision
		if (precision == Precision.SECONDS) {
			if (ns >= 500) {
				us++;
			}
			if (us >= 500) {
				ms++;
			}
			if (ms >= 500) {
				s++;
			}
			if (s >= 60) {
				m++;
	    		s -= 60;    		
	    		if (m >= 60) {
					hr++;
					m -= 60;
					if (hr >= 24) {
						d++;
						hr -= 24;
						if (d >= 365) {
							y++;
							d -= 365;
						}
					}
	    		}
			} 
		}
		else if (precision == Precision.MILLISECONDS) {
			if (ns >= 500) {
				us++;
			}
			if (us >= 500) {
				ms++;
			}
			if (ms >= 1000) {
				s++;
				ms -= 1000;
				if (s >= 60) {
					m++;
					s -= 60;    		
					if (m >= 60) {
						hr++;
						m -= 60;
						if (hr >= 24) {
							d++;
							hr -= 24;
							if (d >= 365) {
								y++;
								d -= 365;
							}
						}
					}
				}
			}
		} 
		else if (precision == Precision.MICROSECONDS) {
			if (ns >= 500) {
				us++;
			}
			if (us >= 1000) {
				ms++;
				us -= 1000;
				if (ms >= 1000) {
					s++;
					ms -= 1000;
					if (s >= 60) {
						m++;
						s -= 60;    		
						if (m >= 60) {
							hr++;
							m -= 60;
							if (hr >= 24) {
								d++;
								hr -= 24;
								if (d >= 365) {
									y++;
									d -= 365;
								}
							}
						}
					}
				}
			}
		}
		
		DecimalFormat twoDigits = new DecimalFormat("00");
		DecimalFormat threeDigits = new DecimalFormat("000");
		
		StringBuilder builder = new StringBuilder();
		
		if (y > 0)
			builder.append(y + "y,");
		if (d > 0 || builder.length() > 0)  
			builder.append(d  + "d,");
	
		builder.append(twoDigits.format(hr) + ":");
		builder.append(twoDigits.format(m)  + ":");
		builder.append(twoDigits.format(s));
		
		if (precision == Precision.MILLISECONDS || precision == Precision.MICROSECONDS || precision == Precision.NANOSECONDS) {
			builder.append("." + threeDigits.format(ms));
		}
		if (precision == Precision.MICROSECONDS || precision == Precision.NANOSECONDS) {
			builder.append("," + threeDigits.format(us));
		}
		if (precision == Precision.NANOSECONDS) {
			builder.append("," + threeDigits.format(ns));
		}
		
		return (isNegative ? "-" : "") + builder.toString();
	}
}
