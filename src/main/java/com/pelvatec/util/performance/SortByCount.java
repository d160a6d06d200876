package com.pelvatec.util.performance;

import java.util.Comparator;

/**
 * Custom comparator for sorting Data statistics objects by the event count associated
 * with that data.
 * 
 * This comparator sorts from greatest to least total event count.
 * 
 */
public class SortByCount implements Comparator<Data> {

	/**
	 * Performs the sorting comparison on the basis of the event counts represented by the 
	 * data structures.
	 *
	 * @param data1 the first Data instance to be compared
	 * @param data2 the second Data instance to be compared
	 * @return >0 if data1 has less events than data2, 0 if they are equal, or <0 if
	 * data1 has more events recorded than data2.
	 */
	@Override
	public int compare(Data data1, Data data2) {
		if (data1.count == data2.count)
			return 0;
		if (data1.count < data2.count)
			return 1;
		return -1;
	}

}
