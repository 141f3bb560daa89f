package com.cydevia.maven.qcentre.gauges;

import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.subterra.base.location.ILocation;

/**
 * Path gauge is gauge which is build on base of some Subterra location.
 */
public interface IPathValueGauge extends IValueGauge {

	/**
	 * Gets value of the gauge.
	 * @param locationToGet location of the object for which gauge should be taken from
	 * @param context gauge context
	 */
	IValue gaugeValue(ILocation locationToGet, IGaugeContext context) throws MetricsException;
	
	/**
	 * @return metadata for the location to get
	 */
	IValueMetaData getValueMetaData(ILocation locationToGet) throws MetricsException;
}
