/*
 * Integer gauge value, exposed both as an int and as a double through INumberValue.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.INumberValue;
import com.cydevia.maven.qcentre.gauges.values.IValue;

public class IntValue extends AbstractValue implements INumberValue {

	private final int value;
	
	public IntValue(int value) {
		this(value, null);
	}

	public IntValue(int value, IValue target) {
		super(target);
		this.value = value;
	}
	
	@Override
	public double getNumberValue() {
		return value;
	}

	public int getIntValue() {
		return value;
	}
	
	public String getAsString() {
		return Integer.toString(value);
	}

	public boolean equals(Object obj) {
		// Equality looks only at the int and ignores target, metadata, timestamp and score;
		// hashCode returns that int, so the two agree.
		return obj instanceof IntValue && ((IntValue) obj).value == value;	
	}
	
	public int hashCode() {
		return value;
	}
}
