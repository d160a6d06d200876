package com.pelvatec.util.performance;

/**
 * Options for specifying precision when formatting an elapsed time.
 *
 */
public enum Precision {
	SECONDS,
	MILLISECONDS,
	MICROSECONDS,
	NANOSECONDS
}
