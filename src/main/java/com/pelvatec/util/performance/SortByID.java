package com.pelvatec.util.performance;

import java.util.Comparator;

/**
 * Custom comparator for sorting Data statistics objects by the name of the id value 
 * associated with that data.
 * 
 * This comparator sorts from lesser subsequence to higher, as determined by the results
 * of the string compareTo() method on the id names for each piece of data. So 'apple' 
 * sorts to lower than 'banana' 'banana' sorts lower than 'bandit', and so on down the list.
 * 
 * Note that this comparison of the names is case-sensitive such that 'Zebra' will sort below
 * 'alligator', but that is how String comparison works.
 * 
 */
public class SortByID implements Comparator<Data> {

	/**
	 * Performs the sorting comparison based on the id's associated with each data set.
	 *
	 * @param data1 the first Data instance to be compared
	 * @param data2 the second Data instance to be compared
	 * @return <0 if data1's id sorts before data2's id, 0 if they are equal, or >0 if
	 * data1's id sorts after data2's id.
	 */
	@Override
	public int compare(Data data1, Data data2) {
		return ("" + data1.id).compareTo("" + data2.id);
	}

}
