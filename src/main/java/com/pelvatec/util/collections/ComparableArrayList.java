/*
 * Adds an ordering to a list of comparable elements against any collection, element by element, in
 * the collection's iteration order.
 */
package com.pelvatec.util.collections;

import java.util.ArrayList;
import java.util.Collection;

/** ComparableArrayList extends ArrayList implementing the Comparable
 * interface and supporting comparison with Collection.
 */
public class ComparableArrayList<T extends Comparable<T>> extends ArrayList<T> implements Comparable<Collection<T>> {
	private static final long serialVersionUID = -5457080624030433593L;

	public ComparableArrayList(Collection<T> c) {
		super(c);
	}

	public ComparableArrayList(T... items) {
		for (T item : items) {
			add(item);
		}
	}

	public ComparableArrayList(int initialCapacity) {
		super(initialCapacity);
	}

	public ComparableArrayList() {
	}

	/**
	 * The first unequal pair decides the result. If all shared positions match, the shorter side
	 * sorts first. [1,2] against [1,2,3] returns -1 because the argument outlasts this list, and
	 * [1,2,3] against [1,2] returns 1.
	 */
	@Override
	public int compareTo(Collection<T> thatCollection) {
		int MAX_INDEX = size() - 1;
		int pos = 0;
		for (T item : thatCollection) {
			if (pos > MAX_INDEX) {
				return -1;
			}
			int value = get(pos).compareTo(item);
			if (value != 0) {
				return value;
			}
			pos++;
		}
		if (thatCollection.size() == size()) {
			return 0;
		} else {
			return 1;
		}
	}
}
