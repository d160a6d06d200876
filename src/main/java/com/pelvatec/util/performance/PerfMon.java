package com.pelvatec.util.performance;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records performance data at named points in executing code and tracks the data 
 * for total, average, min, and max execution times as well as how many occurred at 
 * each point.
 */
public final class PerfMon {

	/**
	 * Represents a snapshot in time of the named data point. This structure is used so that 
	 * there is no synchronization involved in taking the "starts" readings and only when a 
	 * "finish" data point is recorded is a synchronization done, and only on the single
	 * tracking structure.
	 */
	public static final class Started {
		private long time = System.nanoTime();
		public long getTime() {
			return time;
		}
	}
	
	/** The data points being tracked by this instance */
	private final Map<String, Data> dataPoints = new HashMap<String, Data>();
	
	/**
	 * Creates a new tracker instance with no data tracked.
	 */
	public PerfMon() {
	}
	
	/**
	 * Records a new finish data point for the specified name. Triggers an update of 
	 * the tracking data for this id.
	 * 
	 * @param id the name of the data point that has been reached
	 * @param started the corresponding start point for this data point
	 */
	public final void finished(String id, Started started) {
		long dt = System.nanoTime() - started.time;		
		synchronized(this.dataPoints) {
			if (!this.dataPoints.containsKey(id)) {
				// initialize this data counter
				this.dataPoints.put(id, new Data(id, dt));				
			} else {
				// update this data counter
				Data data = this.dataPoints.get(id);
				data.total += dt;
				data.count++;
				if (dt < data.min) 
					data.min = dt;
				if (dt > data.max)
					data.max = dt;
			}
		}
	}

	/**
	 * Returns the current set of data points and their performance data in
	 * un-sorted order.
	 * 
	 * @return the current data point performance data.
	 */
	public final Data[] getDataPoints() {		
		final Data[] data;
		synchronized(this.dataPoints) {
			int count = 0;
			data = new Data[this.dataPoints.size()];
			for (Data d : this.dataPoints.values()) {
				data[count++] = d.clone();
			}
		}
		return data;
	}	

	/**
	 * Returns the current set of data points and their performance data sorted based on
	 * the sort criteria specific in the Comparator.
	 * 
	 * @param sortBy the criteria for sorting
	 * @return the current data point performance data as a sorted array of Data instances.
	 */
	public Data[] getDataPoints(Comparator<Data> sortBy) {
		List<Data> data = Arrays.asList(getDataPoints());
		Collections.sort(data, sortBy);
		return data.toArray(new Data[data.size()]);
	}
}
