package com.cydevia.maven.qcentre.gauges.values;

/**
 * Wraps number value.
 */
public interface INumberValue extends IValue {

	/**
	 * Distribution reads each entry's share through this method.
	 */
	double getNumberValue();
}
