/*
 * Snapshot map that keeps a LinkedHashMap's insertion order and adds index access to its keys. The
 * constructor copies the source once into an unmodifiable map and an unmodifiable key list. The
 * i-th key of keyList() therefore matches the i-th entry of entrySet(), and later changes to the
 * source are not seen.
 */
package com.evtavan.xtrip.common.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Read-only map in insertion order whose keys can also be read by index.
 */
public class RandomAccessMapWrapper<K, V> extends AbstractMap<K, V> {

	private final Map<K, V> map;

	private final List<K> keys;

	public RandomAccessMapWrapper(LinkedHashMap<K, V> map) {
		this.map = Collections.unmodifiableMap(new LinkedHashMap<>(map));
		this.keys = Collections.unmodifiableList(new ArrayList<>(map.keySet()));
	}

	/**
	 * @return the keys in insertion order, with random access
	 */
	public List<K> keyList() {
		return keys;
	}

	@Override
	public Set<Entry<K, V>> entrySet() {
		return map.entrySet();
	}

	@Override
	public V get(Object key) {
		// Overridden to use the copy's hash lookup rather than AbstractMap's scan over entrySet().
		return map.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}
}
