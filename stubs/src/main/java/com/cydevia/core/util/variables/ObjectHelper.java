// Stand-in for the maker's utility library (not served by any registry): value conversions.
package com.cydevia.core.util.variables;

public class ObjectHelper {

	/**
	 * A number's int value, or a string parsed as an int; null, text that is no int and any other
	 * value give defaultValue.
	 */
	public static int getInt(Object value, int defaultValue) {
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}
}
