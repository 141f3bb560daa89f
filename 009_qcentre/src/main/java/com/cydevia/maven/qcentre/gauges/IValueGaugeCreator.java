package com.cydevia.maven.qcentre.gauges;

/**
 * Creator of the specific value gauges.
 */
public interface IValueGaugeCreator {

	/**
	 * Category of the gauges of type {@link #getValueType()}.
	 */
	String getCategory();
	
	/**
	 * Type specified in value tag of the gauge. 
	 */
	String getValueType();
}
