package com.pelvatec.util.performance;

import java.util.Comparator;

/**
 * Custom comparator for sorting Data statistics objects by the total amount of time spent 
 * processing events associated with that data.
 * 
 * This comparator sorts from greatest amount of elapsed time to least.
 * 
 */
public class SortByTotal implements Comparator<Data> {

	/**
	 * Performs the sorting comparison based on the total elapsed duration.
	 *
	 * @param data1 the first Data instance to be compared
	 * @param data2 the second Data instance to be compared
	 * @return >0 if data1 takes less time than data2, 0 if they are equal, 
	 *  or <0 if data1 take more time than data2
	 */
	@Override
	public int compare(Data data1, Data data2) {
		if (data1.total == data2.total)
			return 0;
		if (data1.total < data2.total)
			return 1;
		return -1;
	}

}
