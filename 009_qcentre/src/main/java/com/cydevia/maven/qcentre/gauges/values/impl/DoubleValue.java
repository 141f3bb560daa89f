/*
 * Wraps a double as a number value, printed by Double.toString.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.INumberValue;

public class DoubleValue extends AbstractValue implements INumberValue {

	private final double value;

	public DoubleValue(double value) {
		this.value = value;
	}

	@Override
	public double getNumberValue() {
		return value;
	}

	public String getAsString() {
		return Double.toString(value);
	}

	public boolean equals(Object obj) {
		// Double.compare makes NaN equal to NaN and 0.0 differ from -0.0, in line with Double's
		// hashCode.
		return obj instanceof DoubleValue && Double.compare(((DoubleValue) obj).value, value) == 0;
	}

	public int hashCode() {
		return Double.valueOf(value).hashCode();
	}
}
