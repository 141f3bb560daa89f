/*
 * Gauge value split into keyed entries, each with a percentage share.
 */
package com.cydevia.maven.qcentre.gauges.values;

public interface IDistribution extends IValue {
	IDistributionValue[] getValues();

	IDistributionValue getValue(String key);

	int getValuesNumber();
}
