/*
 * Scores how closely a project's total initial estimate matches its time spent plus remaining,
 * using the EstimateInfo sums from the base class's gaugeEstimateInfo. The ratio is folded so it
 * never exceeds 100%. Both outcomes carry the "Planning" category.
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

/**
 * Compute accuracy for whole project estimations
 * accuracy = initialEstimate / sum(remaining + spent)
 * 
 */
public class ProjectPlanAccuracyGauge extends AbstractEstimateAccuracyGauge {
    public static final String KEY = "PROJECT-PLAN-ACCURACY";

    public ProjectPlanAccuracyGauge(MavenSession session, WSClientHelper.IWSClient wsClient) throws ServiceException {
        super(session, wsClient);
    }

    @Override
    public String getKey() {
        return KEY;
    }
    
	@Override
	public IValue gaugeValue(String projectId, IGaugeContext context) throws MetricsException {
		// compute estimates values
		EstimateInfo info = gaugeEstimateInfo(projectId, context);

		// An EmptyValue is returned unless the initial estimate and spent plus remaining are both
		// positive, which also keeps the division away from zero.
		if (info.initial > 0 && info.spent + info.remaining > 0) {
			double ratio = (double) info.initial / (info.spent + info.remaining);
			
			// fit under 100%
			if (ratio > 1.0) {
				// Folding treats over- and under-estimation alike: 120 against 80 gives 1.5, which
				// becomes 0.667, the same as 80 against 120.
				ratio = 1.0 / ratio;
			}
			
			PercentValue value = new PercentValue(ratio, "Planning");
	        value.setMetaData(getValueMetaData(projectId));
	        
	        return value;			
		}
		return new EmptyValue("Planning", getValueMetaData(projectId));
	}
	
}
