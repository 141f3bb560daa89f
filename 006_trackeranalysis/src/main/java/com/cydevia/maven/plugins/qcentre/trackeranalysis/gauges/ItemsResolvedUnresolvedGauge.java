/*
 * Splits the work items of the projects at a location into two buckets, depending on whether their
 * resolution field has a value. getValueMetaData builds one query entry per bucket, each holding a
 * label, the scope and a query narrowed to the project ids, and fixes the bucket order. gaugeValue
 * rebuilds that metadata on every call and passes it with the web-service client to
 * QueryUtils.createDistribution, which produces the counts.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.location.ILocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsResolvedUnresolvedGauge implements IPathValueGauge {

	public static final String KEY = "RESOLVED-UNRESOLVED";
	
	public static final String UNRESOLVED = "UNRESOLVED";
	public static final String RESOLVED = "RESOLVED";

	/**
	 * Both sub-element ids are computed once, at class load, from KEY and the bucket key through
	 * GaugeEval.getSubElementId.
	 */
	public static final String UNRESOLVED_ELEMENT_ID = GaugeEval.getSubElementId(KEY, UNRESOLVED);
	public static final String RESOLVED_ELEMENT_ID = GaugeEval.getSubElementId(KEY, RESOLVED);
	
	private final WSClientHelper.IWSClient wsClient;
	
	public ItemsResolvedUnresolvedGauge(WSClientHelper.IWSClient wsClient) {
		this.wsClient = wsClient;
	}
	
	public String getCategory() {
		return null;
	}

	public String getKey() {
		return KEY;
	}

	public IValue gaugeValue(ILocation path,  IGaugeContext context) throws MetricsException {
		// The cast holds because getValueMetaData in this class returns a
		// DistributionValueMetaData.
		IDistributionValueMetaData metaData = (IDistributionValueMetaData)getValueMetaData(path);
		return QueryUtils.createDistribution(wsClient, metaData);
	}
	
	public IValueMetaData getValueMetaData(ILocation path)  throws MetricsException {

		Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();
		
		// The project ids and the scope are both resolved from the same path through the web
		// service, and each bucket query below is narrowed to these ids.
		String[] pids = ProjectUtils.getProjectIds(wsClient, path);
		String scope = ProjectUtils.getScope(wsClient, path);

		// The HashMap has no order, so this list gives the bucket order separately: RESOLVED
		// first, then UNRESOLVED.
		List<String> keys = new ArrayList<String>(2);

		// Resolved
		
		keys.add(RESOLVED);	
		
		// If the properties have no entry for this label, Messages returns the value key itself,
		// here "RESOLVED".
		String label = Messages.getInstance().getMetricValueLabel(getKey(), RESOLVED);			
		String query = QueryUtils.adjustQuery("HAS_VALUE:resolution", pids);
		
		map.put(RESOLVED, new QueryValueMetaData(label, null, scope, query));
					
		// Unresolved
		
		keys.add(UNRESOLVED);	
		
		label = Messages.getInstance().getMetricValueLabel(getKey(), UNRESOLVED);			
		// This is the negation of the resolved query with the same project ids, so the two buckets
		// split one set of items.
		query = QueryUtils.adjustQuery("NOT HAS_VALUE:resolution", pids);
		
		map.put(UNRESOLVED, new QueryValueMetaData(label, null, scope, query));
		
		// Create Meta Data
		
		String metricLabel = Messages.getInstance().getMetricLabel(getKey());
		// This is null when the properties hold no description for KEY.
		String metricDescription = Messages.getInstance().getMetricDescription(getKey());

		return new DistributionValueMetaData(metricLabel, metricDescription, map, keys);					
	}
}
