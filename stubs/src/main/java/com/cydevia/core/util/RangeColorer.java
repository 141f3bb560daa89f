// Stand-in for the maker's utility library (not served by any registry): colours of ranked buckets.
package com.cydevia.core.util;

public class RangeColorer {

	/** Green, yellow and red of the project's own palette (good to bad). */
	private static final int[] STOPS = {0xBFD19C, 0xF9FD82, 0xE78A95};

	private static final RangeColorer INSTANCE = new RangeColorer();

	public static RangeColorer getInstance() {
		return INSTANCE;
	}

	public String getPositiveColor() {
		return getRangeColor(0, 1);
	}

	public String getNegativeColor() {
		return getRangeColor(1, 1);
	}

	/**
	 * A CSS colour for bucket index of 0..maxIndex: 0 is the positive colour, maxIndex the negative
	 * one, and those between are interpolated through yellow. A single bucket is positive.
	 */
	public String getRangeColor(int index, int maxIndex) {
		double position = maxIndex <= 0 ? 0 : Math.max(0, Math.min(1, (double) index / maxIndex)) * (STOPS.length - 1);
		int stop = Math.min((int) position, STOPS.length - 2);
		double fraction = position - stop;
		int color = 0;
		for (int shift = 16; shift >= 0; shift -= 8) {
			int from = (STOPS[stop] >> shift) & 0xFF;
			int to = (STOPS[stop + 1] >> shift) & 0xFF;
			color |= ((int) Math.round(from + (to - from) * fraction)) << shift;
		}
		return String.format("#%06X", color);
	}
}
