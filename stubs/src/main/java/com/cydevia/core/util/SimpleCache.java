// Stand-in for the maker's utility library (not served by any registry): a bounded, thread-safe cache.
package com.cydevia.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class SimpleCache {

	private final Map<Object, Object> entries;

	/**
	 * Holds at most maxSize entries and drops the least recently used one beyond that. The name and
	 * the third and fourth arguments are taken as the callers give them and play no part here.
	 */
	public SimpleCache(String name, final int maxSize, Object unused, int unusedToo) {
		this.entries = new LinkedHashMap<Object, Object>(16, 0.75f, true) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
				return size() > maxSize;
			}
		};
	}

	/**
	 * Returns null on a miss.
	 */
	public synchronized Object get(Object key) {
		return entries.get(key);
	}

	public synchronized void put(Object key, Object value) {
		entries.put(key, value);
	}
}
