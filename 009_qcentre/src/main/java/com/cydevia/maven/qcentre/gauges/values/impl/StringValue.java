/*
 * Holds a string and returns it unchanged as its text.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

public class StringValue extends AbstractValue {

	private final String value;

	public StringValue(String value) {
		this.value = value;
	}

	public String getAsString() {
		return value;
	}
}
