/*
 * Splits the items with no resolution value across the direct children of the project group at a
 * repository location. It looks up the group at the serialized location and adds one bucket for
 * each contained group, whose query spans every project under that group. It then adds one bucket
 * for each contained project. Keys list groups first and projects after, each in the order the
 * service returns them. gaugeValue passes the metadata to QueryUtils.createDistribution.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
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
import com.cydevia.subterra.base.location.Location;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

public class ItemsByEntityGauge implements IPathValueGauge {
	private final WSClientHelper.IWSClient wsClient;
	private final ProjectWebService projectWebService;
	
	public ItemsByEntityGauge(WSClientHelper.IWSClient wsClient) throws ServiceException {
		this.wsClient = wsClient;
		projectWebService = wsClient.getProjectService();
	}
	
	public String getCategory() {
		return null;
	}

	public String getKey() {
		return "UNRESOLVED-BY-ENTITY";
	}

	public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
		IDistributionValueMetaData metaData = (IDistributionValueMetaData) getValueMetaData(repoPath);
		return QueryUtils.createDistribution(wsClient, metaData);
	}

	public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {
		// A LinkedHashMap keeps insertion order, so iterating the map matches the order of the
		// keys list.
		Map<String, IValueMetaData> map = new LinkedHashMap<String, IValueMetaData>();
		List<String> keys = new ArrayList<String>();
		
		try {
			// The location is serialized to a string for the web-service call, and the group's URI
			// then drives both child lookups.
			ProjectGroup projectGroup = projectWebService.getProjectGroupAtLocation(repoPath.serialize());
			
			ProjectGroup[] containedGroups = projectWebService.getContainedGroups(projectGroup.getUri());
			// A null array means no child groups, and the loop is skipped.
			if (containedGroups != null) {
				for (int i = 0; i < containedGroups.length; i++) {
					ProjectGroup child = containedGroups[i];
					// The child's location string is deserialized back to an ILocation so that
					// every project id under that group can be collected.
					String[] childProjects = ProjectUtils.getProjectIds(wsClient, Location.deserializeLocation(child.getLocation()));
					String groupName = child.getName();
					// Groups are keyed and labelled by name, and their scope comes from
					// ProjectUtils.getScope on the group's location.
					keys.add(groupName);
					// This adjustQuery overload takes the array of project ids and no flag, so one
					// query covers every project in the group.
					String query = QueryUtils.adjustQuery("NOT HAS_VALUE:resolution", childProjects);
					// query capable of matching items across projects
					map.put(groupName, new QueryValueMetaData(groupName, null, ProjectUtils.getScope(child.getLocation()), query));
				}
			}
			
			// Projects come after groups; a null array again means there are none.
			Project[] containedProjects = projectWebService.getContainedProjects(projectGroup.getUri());
			if (containedProjects != null) {
				for (int i = 0; i < containedProjects.length; i++) {
					Project child = containedProjects[i];
					String projectId = child.getId();
					keys.add(projectId);
					String label = child.isUnresolvable() ? projectId : child.getName();
					String query = QueryUtils.adjustQuery("NOT HAS_VALUE:resolution", projectId, true);
					// The project id itself is passed as the scope, whereas group buckets use
					// ProjectUtils.getScope.
					map.put(projectId, new QueryValueMetaData(label, null, projectId, query));
				}
			}
		} catch (RemoteException e) {
			// Only RemoteException from the project service calls is wrapped in MetricsException
			// here.
			throw new MetricsException(e);
		}
		
		String label = Messages.getInstance().getMetricLabel(getKey());
		String description = Messages.getInstance().getMetricDescription(getKey());
		
		return new DistributionValueMetaData(label, description, map, keys);
	}
}
