package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;

/**
 * Label and description of a gauge value; the base of the other metadata classes.
 */
public class ValueMetaData implements IValueMetaData {

	private final String label;
	private final String description;

	public ValueMetaData(String label, String description) {
		this.label = label;
		this.description = description;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}
}
