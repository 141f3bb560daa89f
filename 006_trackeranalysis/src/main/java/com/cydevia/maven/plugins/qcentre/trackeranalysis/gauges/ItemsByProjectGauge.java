/*
 * Distributes the items with no resolution value across the projects found for a repository
 * location. ProjectUtils.getProjectsForPath supplies the projects. Each project becomes a key in
 * the returned order, with a QueryValueMetaData whose scope is the project id and whose query
 * filters that project for a missing resolution. There is no extra catch-all bucket, so zero
 * projects give metadata with no keys. gaugeValue passes the metadata to
 * QueryUtils.createDistribution.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.types.projects.Project;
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

public class ItemsByProjectGauge implements IPathValueGauge {
	private final WSClientHelper.IWSClient wsClient;
	
	public ItemsByProjectGauge(WSClientHelper.IWSClient wsClient) {
		this.wsClient = wsClient;
	}
	
	public String getCategory() {
		return null;
	}

	public String getKey() {
		return "UNRESOLVED-BY-PROJECT";
	}

	public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
		IDistributionValueMetaData metaData = (IDistributionValueMetaData) getValueMetaData(repoPath);
		return QueryUtils.createDistribution(wsClient, metaData);
	}

	public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {
		Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();
		Project[] projects = ProjectUtils.getProjectsForPath(wsClient, repoPath);

		// Sized exactly to the project count, since no bucket is added besides the projects.
		List<String> keys = new ArrayList<String>(projects.length);
		for (int i = 0; i < projects.length; i++) {
			Project project = projects[i];
			String projectId = project.getId();
			keys.add(projectId);
			// An unresolvable project falls back to its id as the label.
			String label = project.isUnresolvable() ? projectId : project.getName();
			String query = QueryUtils.adjustQuery("NOT HAS_VALUE:resolution", projectId, true);
			// The project id serves as both the map key and the scope.
			map.put(projectId, new QueryValueMetaData(label, null, projectId, query));
		}

		// Metric label and description are looked up in Messages under "UNRESOLVED-BY-PROJECT".
		String label = Messages.getInstance().getMetricLabel(getKey());
		String description = Messages.getInstance().getMetricDescription(getKey());

		return new DistributionValueMetaData(label, description, map, keys);
	}
}
