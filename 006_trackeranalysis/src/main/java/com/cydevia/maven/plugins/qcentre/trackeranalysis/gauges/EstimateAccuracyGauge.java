/*
 * Turns the estimate figures gathered by the base class for a project into a "Planning"
 * percentage: the initial estimate divided by initial plus a positive difference, or 1.0 when the
 * difference is not positive.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.impl.EmptyValue;
import com.cydevia.maven.qcentre.gauges.values.impl.PercentValue;

import javax.xml.rpc.ServiceException;

import org.apache.maven.execution.MavenSession;

public class EstimateAccuracyGauge extends AbstractEstimateAccuracyGauge {

	public static final String KEY = "ESTIMATE-ACCURACY";
	
	public EstimateAccuracyGauge(MavenSession session, WSClientHelper.IWSClient wsClient) throws ServiceException {
		super(session, wsClient);
	}
	
	@Override
	public String getKey() {
		return KEY;
	}
	
	@Override
	public IValue gaugeValue(String project, IGaugeContext context) throws MetricsException {
		EstimateInfo estimate = gaugeEstimateInfo(project, context);
		
		// A value is produced only with a positive initial estimate and positive spent plus
		// remaining; otherwise an empty value with the same metadata is returned.
		if (estimate.initial > 0 && (estimate.spent + estimate.remaining) > 0) {
			double ratio;
			if (estimate.difference > 0) { 
				// For example initial 20 and difference 5 give 20 / 25 = 0.8.
				ratio = (double) estimate.initial / (estimate.initial + estimate.difference);
			}
			else {
				ratio = 1.0;
			}
			PercentValue value = new PercentValue(ratio, "Planning");
			value.setMetaData(getValueMetaData(project));
			return value;
		}
		
		return new EmptyValue("Planning", getValueMetaData(project));
	}
}
