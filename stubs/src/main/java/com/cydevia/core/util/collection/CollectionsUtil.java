// Stand-in for the maker's utility library (not served by any registry): collection helpers.
package com.cydevia.core.util.collection;

import java.util.Collection;
import java.util.Iterator;

public class CollectionsUtil {

	/**
	 * The first element in iteration order, or null for a null or empty collection.
	 */
	public static <T> T getFirst(Collection<T> collection) {
		if (collection == null) {
			return null;
		}
		Iterator<T> iterator = collection.iterator();
		return iterator.hasNext() ? iterator.next() : null;
	}
}
