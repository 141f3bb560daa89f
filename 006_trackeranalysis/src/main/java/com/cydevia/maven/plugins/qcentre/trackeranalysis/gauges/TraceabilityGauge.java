/*
 * Measures how many requirement work items carry at least one attachment file or hyperlink, out of
 * all requirement items in the projects mapped to a repository path. Two counting queries give the
 * traceable and total numbers, which become a two-entry integer distribution with a score equal to
 * their ratio. Labels and descriptions for the distribution come from Messages, keyed by the gauge
 * key and value keys. With no requirement types the gauge yields an EmptyValue.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.EmptyValue;
import com.cydevia.maven.qcentre.gauges.values.impl.ValueMetaData;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.location.ILocation;

import java.util.HashMap;
import java.util.Map;

public class TraceabilityGauge implements IPathValueGauge {
	public static final String KEY = "TRACEABILITY";
	
	private static final String KEY_TRACEABLE = "traceableRequests";
	private static final String KEY_UNTRACEABLE = "untraceableRequests";
	
	private final WSClientHelper.IWSClient wsClient;

	public TraceabilityGauge(WSClientHelper.IWSClient wsClient) {
		this.wsClient = wsClient;
	}

	public String getCategory() {
		return "WorkItems";
	}

	public String getKey() {
		return KEY;
	}

	public IValue gaugeValue(ILocation repoPath, IGaugeContext context)
			throws MetricsException {
		// Stays an EmptyValue unless at least one requirement type is known.
		IValue value = new EmptyValue();
		
		String[] requirementTypes = getRequirementTypes(repoPath); 
		if (requirementTypes.length > 0) {
			// Builds an OR of type clauses, e.g. "(type:requirement)" for one type or "(type:a OR
			// type:b)" for two.
			StringBuffer queryBuff = new StringBuffer(); 
			queryBuff.append("(");
			for (int i=0; i < requirementTypes.length; i++) {
				if (i > 0) queryBuff.append(" OR ");

				queryBuff.append("type:" + requirementTypes[i]);
			}
			queryBuff.append(")");
			String query = queryBuff.toString();
			
			String[] projectIds = ProjectUtils.getProjectIds(this.wsClient, repoPath); 

			int allRequests = QueryUtils.getItemQuerySize(this.wsClient, query, projectIds);
			
			// Yields "((type:requirement) AND HAS_VALUE:attachments.fileName) OR
			// ((type:requirement) AND HAS_VALUE:hyperlinks)", so an item with either attachments
			// or hyperlinks counts as traceable.
			query = "(" + queryBuff + " AND HAS_VALUE:attachments.fileName)"
				+ " OR (" + queryBuff + " AND HAS_VALUE:hyperlinks)";
				
			int traceableRequests = QueryUtils.getItemQuerySize(this.wsClient, query, projectIds);
			
			// The untraceable count is derived as total minus traceable. For example, 40
			// requirements with 30 traceable give 30 and 10.
			Distribution distribution = Distribution.createIntDistribution(
					KEY_TRACEABLE, traceableRequests,
					KEY_UNTRACEABLE, allRequests - traceableRequests);
			value = distribution;
			distribution.setMetaData(getValueMetaData(repoPath));
			
			distribution.setHasScore(true);
			distribution.setScoreCategory("Traceability");
			// The score is the traceable share; with 30 of 40 it is 0.75.
			distribution.setScore((double) traceableRequests / (double) allRequests);
		}

		return value;
	}

	/**
	 * Always returns the single type "requirement", so the length check in gaugeValue always
	 * passes.
	 */
	private String[] getRequirementTypes(ILocation repoPath) throws MetricsException {
		// TODO find the way to retrieve the requirement types from Tracker
		return new String [] { "requirement" };
	}

	/**
	 * Describes both distribution entries with labels looked up by gauge key and value key, plus
	 * an overall label and description for the gauge.
	 */
	public IValueMetaData getValueMetaData(ILocation repoPath)
			throws MetricsException {
		Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();
		
		String traceableLabel = Messages.getInstance().getMetricValueLabel(
				getKey(), KEY_TRACEABLE);
		map.put(KEY_TRACEABLE, new ValueMetaData(traceableLabel, null));

		String untraceableLabel = Messages.getInstance().getMetricValueLabel(
				getKey(), KEY_UNTRACEABLE);
		map.put(KEY_UNTRACEABLE, new ValueMetaData(untraceableLabel, null));

		String label = Messages.getInstance().getMetricLabel(this.getKey());
		String description = Messages.getInstance().getMetricDescription(
				this.getKey());
		return new DistributionValueMetaData(label, description, map);
	}

}
