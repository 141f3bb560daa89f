// Stand-in for the maker's utility library (not served by any registry): makes durations.
package com.cydevia.core.util.types.duration;

public class DurationTimeFactory {

	/**
	 * A new zero duration, to add to or to parse with.
	 */
	public static DurationTime durationTime() {
		return new DurationTime();
	}

	/**
	 * A new zero duration used to parse estimates.
	 */
	public static DurationTime defaultEstimateInstance() {
		return new DurationTime();
	}
}
