/*
 * Builds a distribution of a project's work items by category. Categories come from the tracker
 * web service. After a leading bucket for items with no category, each category gets a
 * QueryValueMetaData that filters on its category id. Keys keep the order in which the service
 * returns the categories. gaugeValue passes the metadata to QueryUtils.createDistribution.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.Category;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IProjectValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

public class ItemsByCategoryGauge implements IProjectValueGauge {
	/**
	 * Returned by getKey and used to look up this metric's texts in Messages.
	 */
	public static final String KEY = "UNRESOLVED-BY-CATEGORY";
	
	/**
	 * Key of the bucket for items with no category; Messages also uses it to find that bucket's
	 * label.
	 */
	private static final String UNCATEGORIZED_KEY = "_uncategorized";
	
	private final WSClientHelper.IWSClient wsClient;
	private final TrackerWebService trackerWebService;
	
	public ItemsByCategoryGauge(WSClientHelper.IWSClient wsClient) throws ServiceException {
		this.wsClient = wsClient;
		trackerWebService = wsClient.getTrackerService();
	}

	public String getCategory() {
		return null;
	}

	public String getKey() {
		return KEY;
	}

	public IValue gaugeValue(String projectId, IGaugeContext context) throws MetricsException {
		IDistributionValueMetaData metaData = (IDistributionValueMetaData) getValueMetaData(projectId);
		return QueryUtils.createDistribution(wsClient, metaData);
	}

	public IValueMetaData getValueMetaData(String projectId) throws MetricsException {
		Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();
		// Fetched first, so a remote failure surfaces as MetricsException before any bucket is
		// built.
		Category[] cats = getCategories(projectId);
		String scope = ProjectUtils.getScope(projectId);

		// Capacity is one slot per category plus the uncategorized key; for example, 4 categories
		// give 5.
		List<String> keys = new ArrayList<String>(cats.length+1);
		keys.add(UNCATEGORIZED_KEY);
		String uncategorizedQuery = QueryUtils.adjustQuery("NOT HAS_VALUE:categories.id", projectId, true);
		String uncategorizedLabel = Messages.getInstance().getMetricValueLabel(getKey(), UNCATEGORIZED_KEY);
		map.put(UNCATEGORIZED_KEY, new QueryValueMetaData(uncategorizedLabel, null, scope, uncategorizedQuery));

		// keys
		for (Category cat : cats) {
			// The category id comes from the last part of the URI via getWSObjectName, not from a
			// separate id field.
			String catId = WSClientHelper.getWSObjectName(cat.getUri());
			keys.add(catId);
			// An unresolvable category keeps its id as the label.
			String label = cat.isUnresolvable() ? catId : cat.getName();
			String query = QueryUtils.adjustQuery("categories.id:" + catId, projectId, true);
			map.put(catId, new QueryValueMetaData(label, null, scope, query));
		}

		String label = Messages.getInstance().getMetricLabel(getKey());
		String description = Messages.getInstance().getMetricDescription(getKey());

		return new DistributionValueMetaData(label, description, map, keys);
	}
	
	/**
	 * Turns a null reply into an empty array so the caller can loop without a check. Only
	 * RemoteException is wrapped in MetricsException.
	 */
	private Category[] getCategories(String projectId) throws MetricsException {
		try {
			Category[] categories = trackerWebService.getCategories(projectId);
			if (categories == null)
				categories = new Category[0];
			return categories;
		} catch (RemoteException e) {
			throw new MetricsException(e);
		}
	}
}
