package com.pelvatec.util.performance;

/**
 * The performance figures recorded by PerfMon for one named data point. PerfMon updates
 * the fields in place and hands out copies through clone().
 */
public class Data implements Cloneable {
	/** The name of the data point */
	public String id;
	/** The sum of all recorded elapsed times, in nanoseconds */
	public long total;
	/** How many times the data point was reached */
	public long count;
	/** The shortest recorded elapsed time, in nanoseconds */
	public long min;
	/** The longest recorded elapsed time, in nanoseconds */
	public long max;

	/**
	 * Creates the data for the first timing of an id.
	 * 
	 * @param id the name of the data point
	 * @param dt the first elapsed time, in nanoseconds
	 */
	public Data(String id, long dt) {
		this.id = id;
		this.total = dt;
		this.count = 1;
		this.min = dt;
		this.max = dt;
	}

	@Override
	public Data clone() {
		try {
			return (Data) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new RuntimeException(e);
		}
	}
}
