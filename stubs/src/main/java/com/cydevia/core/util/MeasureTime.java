// Stand-in for the maker's utility library (not served by any registry): elapsed-time measure.
package com.cydevia.core.util;

public class MeasureTime {

	private final long start = System.currentTimeMillis();

	/**
	 * The time elapsed since construction, e.g. "1234 ms".
	 */
	@Override
	public String toString() {
		return (System.currentTimeMillis() - start) + " ms";
	}
}
