package com.pelvatec.util.performance;

import java.util.Comparator;

/**
 * Custom comparator for sorting Data statistics objects by the longest amount of time
 * associated with a particular transaction.
 * 
 * This comparator sorts from greatest to least maximum duration.
 * 
 */
public class SortByMax implements Comparator<Data> {

	/**
	 * Performs the sorting comparison based on the calculated max elapsed duration.
	 *
	 * @param data1 the first Data instance to be compared
	 * @param data2 the second Data instance to be compared
	 * @return >0 if data1.max is less than data2.max, 0 if equal, <0 if data1.max is more than data2.max
	 */
	@Override
	public int compare(Data data1, Data data2) {
		if (data1.max == data2.max)
			return 0;
		if (data1.max < data2.max)
			return 1;
		return -1;
	}

}
