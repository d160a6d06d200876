package com.pelvatec.util.performance;

import java.util.Comparator;

/**
 * Custom comparator for sorting Data statistics objects by the calculated
 * average elapsed time duration across all events associated with that data.
 * 
 * This comparator sorts from greatest to least average total.
 *
 */
public class SortByAverage implements Comparator<Data> {

	/**
	 * Performs the sorting comparison based on the calculated average duration as 
	 * determined by <code>data.total / data.count</code>
	 *
	 * @param data1 the first Data instance to be compared
	 * @param data2 the second Data instance to be compared
	 * @return >0 if data1 has a smaller average than data2, 0 if they are equal, or <0 if
	 * data1 has a larger average than data2.
	 */
	@Override
	public int compare(Data data1, Data data2) {
		double data1avg = (double)data1.total / data1.count;
		double data2avg = (double)data2.total / data2.count;
		if (data1avg == data2avg)
			return 0;
		if (data1avg < data2avg)
			return 1;
		return -1;
	}

}
