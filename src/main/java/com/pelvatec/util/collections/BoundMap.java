/*
 * Wraps a sorted map so that each put, remove and clear also fires a property change event through
 * the PropertyChangeSupport given at construction, carrying the stored source and property name.
 * Put and remove send an unmodifiable entry for the key's previous mapping as the old value, or
 * null when the key was absent. Put sends the new entry as the new value, and remove sends null.
 * Clear sends the list of entries from before the call and an empty list. Each event fires in a
 * finally block, so it goes out even when the underlying map operation throws.
 */
package com.pelvatec.util.collections;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.collections4.keyvalue.UnmodifiableMapEntry;

/**
 * BoundMap extends TreeMap providing PropertyChangeListener bindings for insert
 * (put), remove and clear.
 */
public class BoundMap<K, V> extends TreeMap<K,V> {
	private static final long serialVersionUID = -6410109281899019227L;

	private final Object source;
	
	private final String property;
	
	private final PropertyChangeSupport propertyChangeSupport;

	public BoundMap(Object source, String property, PropertyChangeSupport propertyChangeSupport) {
		this.source = source;
		this.property = property;
		this.propertyChangeSupport = propertyChangeSupport;
	}
	
	@Override
	public V put(K key, V value) {
		Map.Entry<K, V> oldEntry = null;
		if (containsKey(key)) {
			// This is captured before super.put replaces the value, so the event carries the
			// previous mapping. containsKey is checked because get alone returns null both for a
			// missing key and for a key mapped to null.
			oldEntry = new UnmodifiableMapEntry<K, V>(key, get(key));
		}
		
		Map.Entry<K, V> newEntry = new UnmodifiableMapEntry<K, V>(key, value);
		PropertyChangeEvent evt = new PropertyChangeEvent(source, property, oldEntry, newEntry);
		try {
			return super.put(key, value);
		} finally {
			// PropertyChangeSupport skips an event whose old and new values are equal and
			// non-null, so putting an equal value under the same key twice notifies only once.
			propertyChangeSupport.firePropertyChange(evt);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public V remove(Object key) {
		Map.Entry<K, V> oldEntry = null;
		if (containsKey(key)) {
			oldEntry = new UnmodifiableMapEntry<K, V>((K)key, get(key));
		}
		// For a missing key both values are null, and the event still fires.
		PropertyChangeEvent evt = new PropertyChangeEvent(source, property, oldEntry, null);
		try {
			return super.remove(key);
		} finally {
			propertyChangeSupport.firePropertyChange(evt);
		}
	}
	
	@Override
	public void clear() {		
		// The entries are copied before clearing so the event can list what was removed. On an
		// empty map both lists are empty and equal, so no event goes out.
		List<Map.Entry<?, ?>> before = new ArrayList<Map.Entry<?,?>>(entrySet());
		try {
			super.clear();
		} finally {
			propertyChangeSupport.firePropertyChange(new PropertyChangeEvent(source, property, before, new ArrayList<Map.Entry<?, ?>>()));
		}
	}
}
