/*
 * Builds a distribution of work items by assignee for one project. getValueMetaData fetches the
 * project's users from the project web service and gives each one a QueryValueMetaData whose query
 * filters on that assignee id. It also adds one bucket for items with no assignee. The key list
 * fixes the order: the unassigned bucket comes first, then the users sorted by label. gaugeValue
 * passes this metadata to QueryUtils.createDistribution, so the keys and the map must stay paired.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.User;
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

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

public class ItemsByAssigneeGauge implements IProjectValueGauge {
	/**
	 * Returned by getKey; also used to look up this metric's label, description and value labels
	 * in Messages.
	 */
	public static final String UNRESOLVED_BY_ASSIGNEE = "UNRESOLVED-BY-ASSIGNEE";
	/**
	 * Key of the bucket for items with no assignee. Messages also uses it to find that bucket's
	 * label.
	 */
	private static final String UNASSIGNED_KEY = "_unassigned";
	
	private final WSClientHelper.IWSClient wsClient;
	private final ProjectWebService projectWebService;
	
	public ItemsByAssigneeGauge(WSClientHelper.IWSClient wsClient) throws ServiceException {
		this.wsClient = wsClient;
		projectWebService = wsClient.getProjectService();
	}

	public String getCategory() {
		return null;
	}

	public String getKey() {
		return UNRESOLVED_BY_ASSIGNEE;
	}

	public IValue gaugeValue(String projectId, IGaugeContext context) throws MetricsException {
		IDistributionValueMetaData metaData = (IDistributionValueMetaData) getValueMetaData(projectId);
		return QueryUtils.createDistribution(wsClient, metaData);
	}

	public IValueMetaData getValueMetaData(String projectId) throws MetricsException {
		Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();
		List<String> keys;

		try {
			User[] users = projectWebService.getProjectUsers(projectId);
			// A null user array counts as no users, which leaves only the unassigned bucket.
			if (users == null)
				users = new User[0];

			String scope = ProjectUtils.getScope(projectId);

			// Capacity is one slot per user plus one for the unassigned key; for example, 5 users
			// give 6.
			keys = new ArrayList<String>(users.length + 1);
			keys.add(UNASSIGNED_KEY);

			String unassignedQuery = QueryUtils.adjustQuery("NOT HAS_VALUE:assignee.id", projectId, true);
			String unassignedLabel = Messages.getInstance().getMetricValueLabel(getKey(), UNASSIGNED_KEY);
			map.put(UNASSIGNED_KEY, new QueryValueMetaData(unassignedLabel, null, scope, unassignedQuery));

			final List<String> userIds = new ArrayList<String>();
			final Map<String,String> labels = new HashMap<String, String>();
			
			for (int i = 0; i < users.length; i++) {
				User user = users[i];
				// The id is taken from the user's URI and keys the map entry, the query and the
				// label lookup used by the sort.
				String userId = WSClientHelper.getWSObjectName(user.getUri());
				userIds.add(userId);
				String label = userId;
				// An unresolvable user keeps the raw id as its label instead of a name.
				if (!user.isUnresolvable())
					label = user.getName();
				labels.put(userId, label);
				String query = QueryUtils.adjustQuery("assignee.id:" + userId, projectId, true);
				map.put(userId, new QueryValueMetaData(label, null, scope, query));
			}

			// Sorts ids by their labels with the default-locale Collator, giving locale-aware
			// rather than raw char order; for example, "Émile" sorts before "Zoe".
			// Collections.sort is stable, so users with equal labels keep the service's order.
			Collections.sort(userIds, new Comparator<String>() {
				private Collator collator = Collator.getInstance();
				@Override
				public int compare(String o1, String o2) {
					String s1 = labels.get(o1);
					String s2 = labels.get(o2);
					return collator.compare(s1, s2);
				}
			});
			// Users are appended after UNASSIGNED_KEY, so the unassigned bucket always comes
			// first.
			keys.addAll(userIds);
		} catch (Exception e) {
			throw new MetricsException(e);
		}

		String label = Messages.getInstance().getMetricLabel(getKey());
		String description = Messages.getInstance().getMetricDescription(getKey());

		return new DistributionValueMetaData(label, description, map, keys);
	}
}
