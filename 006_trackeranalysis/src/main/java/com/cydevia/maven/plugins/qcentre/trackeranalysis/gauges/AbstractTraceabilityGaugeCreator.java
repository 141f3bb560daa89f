/*
 * Base for path-value gauge creators that reports the "WorkItems" category, which created gauges
 * can delegate to.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.maven.qcentre.gauges.IPathValueGaugeCreator;

public abstract class AbstractTraceabilityGaugeCreator implements IPathValueGaugeCreator {

	protected AbstractTraceabilityGaugeCreator() {
	}

	public String getCategory() {
		return "WorkItems";
	}
}
