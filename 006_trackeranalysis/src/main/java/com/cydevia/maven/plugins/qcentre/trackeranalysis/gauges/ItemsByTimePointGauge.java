/*
 * Builds a distribution of a project's work items by time point and skips closed time points. Time
 * points come from the tracker web service. A leading bucket holds items with no time point, and
 * each open time point then gets a QueryValueMetaData that filters on its id. Keys follow the
 * order the service returns. gaugeValue passes the metadata to QueryUtils.createDistribution.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.TimePoint;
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

public class ItemsByTimePointGauge implements IProjectValueGauge {
	/**
	 * Returned by getKey and used to look up this metric's texts in Messages.
	 */
	public static final String KEY = "UNRESOLVED-BY-TIMEPOINT";
	
	/**
	 * Key of the bucket for items with no time point; Messages also uses it to find that bucket's
	 * label.
	 */
	private static final String UNSCHEDULED_KEY = "_unscheduled";

	private final WSClientHelper.IWSClient wsClient;
	private final TrackerWebService trackerWebService;
	
	public ItemsByTimePointGauge(WSClientHelper.IWSClient wsClient) throws ServiceException {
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
		TimePoint[] timePoints = getTimePoints(projectId);
		String scope = ProjectUtils.getScope(projectId);

		// Capacity counts every time point, including closed ones skipped below; for example, 3
		// time points with 1 closed give capacity 4 but only 3 keys.
		List<String> keys = new ArrayList<String>(timePoints.length+1);
		keys.add(UNSCHEDULED_KEY);
		String unscheduledQuery = QueryUtils.adjustQuery("NOT HAS_VALUE:timePoint.id", projectId, true);
		String unscheduledLabel = Messages.getInstance().getMetricValueLabel(getKey(), UNSCHEDULED_KEY);
		map.put(UNSCHEDULED_KEY, new QueryValueMetaData(unscheduledLabel, null, scope, unscheduledQuery));

		// keys
		for (int i = 0; i < timePoints.length; i++) {
			TimePoint timePoint = timePoints[i];
			// A closed time point gets neither a key nor a map entry, so it has no bucket in this
			// distribution.
			boolean closed = WSClientHelper.isTimePointClosed(timePoint);
			if (closed) {
				continue;
			}

			// The id comes from getId, unlike categories and users, whose ids are taken from their
			// URIs.
			String timePointId = timePoint.getId();

			keys.add(timePointId);

			// The name is always used as the label; there is no fallback to the id for
			// unresolvable time points.
			String label = timePoint.getName();
			String query = QueryUtils.adjustQuery("timePoint.id:" + timePointId, projectId, true);
			map.put(timePointId, new QueryValueMetaData(label, null, scope, query));
		}

		String label = Messages.getInstance().getMetricLabel(getKey());
		String description = Messages.getInstance().getMetricDescription(getKey());

		return new DistributionValueMetaData(label, description, map, keys);
	}
	
	/**
	 * Turns a null reply into an empty array so the caller can loop without a check. Only
	 * RemoteException is wrapped in MetricsException.
	 */
	private TimePoint[] getTimePoints(String projectId) throws MetricsException {
		try {
			TimePoint[] timePoints = trackerWebService.getTimepoints(projectId);
			if (timePoints == null)
				timePoints = new TimePoint[0];
			return timePoints;
		} catch (RemoteException e) {
			throw new MetricsException(e);
		}
	}
}
