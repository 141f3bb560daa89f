package com.cydevia.maven.qcentre.gauges;

import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;

/**
 * Project value gauge.
 */
public interface IProjectValueGauge extends IValueGauge {

	/**
	 * Gets value of the gauge.
	 * @param projectId
	 * @param context
	 */
	IValue gaugeValue(String projectId, IGaugeContext context) throws MetricsException;

	/**
	 * Provides metadata for the given project.
	 */
	IValueMetaData getValueMetaData(String projectId) throws MetricsException;
}
