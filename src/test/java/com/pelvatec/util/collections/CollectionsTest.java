/*
 * Tests BoundMap's property change events and the ordering of ComparableArrayList. The map fires
 * its events through a given PropertyChangeSupport under a given property name and with a given
 * source, and the test records every event in order.
 */
package com.pelvatec.util.collections;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class CollectionsTest {
	@Test
	public void boundMapFiresOneEventForEachPutRemoveAndClear() {
		Object source = new Object();
		PropertyChangeSupport support = new PropertyChangeSupport(source);
		final List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		// The listener is registered for "entries" only, so events.size() counts just the map's
		// own events.
		support.addPropertyChangeListener("entries", events::add);
		BoundMap<String, Integer> map = new BoundMap<String, Integer>(source, "entries", support);

		assertNull(map.put("a", 1));
		assertEquals(Integer.valueOf(1), map.put("a", 2));
		map.put("b", 3);
		assertEquals(Integer.valueOf(2), map.remove("a"));
		map.clear();
		assertTrue(map.isEmpty());

		// There are five events, one for each of the two puts of "a", the put of "b", the remove
		// and the clear. Each event carries SimpleEntry values: old is null for a new key and new
		// is null for a remove. A clear reports the remaining entries as a list, with an empty
		// list as the new value.
		assertEquals(5, events.size());
		assertNull(events.get(0).getOldValue());
		assertEquals(new SimpleEntry<String, Integer>("a", 1), events.get(0).getNewValue());
		assertEquals(new SimpleEntry<String, Integer>("a", 1), events.get(1).getOldValue());
		assertEquals(new SimpleEntry<String, Integer>("a", 2), events.get(1).getNewValue());
		assertEquals(new SimpleEntry<String, Integer>("a", 2), events.get(3).getOldValue());
		assertNull(events.get(3).getNewValue());
		assertEquals(Arrays.asList(new SimpleEntry<String, Integer>("b", 3)), events.get(4).getOldValue());
		assertEquals(Collections.emptyList(), events.get(4).getNewValue());
		// Events carry the source given to the constructor, not the map itself.
		assertSame(source, events.get(4).getSource());
	}

	@Test
	public void comparableArrayListComparesElementByElementAndShorterPrefixFirst() {
		ComparableArrayList<Integer> shortList = new ComparableArrayList<Integer>(1, 2);
		ComparableArrayList<Integer> longList = new ComparableArrayList<Integer>(1, 2, 3);
		// A strict prefix compares as exactly -1 and the longer list as exactly 1.
		assertEquals(-1, shortList.compareTo(longList));
		assertEquals(1, longList.compareTo(shortList));
		assertEquals(0, longList.compareTo(Arrays.asList(1, 2, 3)));
		// Elements are compared first: [1,2,3] against [1,3] is decided at the second element (2 <
		// 3), before length matters, and the other side may be any List.
		assertTrue(longList.compareTo(Arrays.asList(1, 3)) < 0);
		// [2] sorts after [1,2,3] even though it is shorter, because 2 > 1 at the first element.
		assertTrue(new ComparableArrayList<Integer>(Arrays.asList(2)).compareTo(longList) > 0);
		List<ComparableArrayList<Integer>> lists = new ArrayList<ComparableArrayList<Integer>>(Arrays.asList(longList, shortList));
		Collections.sort(lists);
		assertEquals(Arrays.asList(shortList, longList), lists);
	}
}
