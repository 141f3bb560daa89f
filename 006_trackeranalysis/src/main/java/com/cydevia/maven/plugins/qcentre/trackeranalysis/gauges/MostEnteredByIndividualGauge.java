/*
 * Finds the user who authored the most work items in the projects at a location. User ids come
 * from the project service's user list, taking each id as the object name of the user URI. One
 * count query runs per id, the highest count is kept, and the result is an IntValue carrying the
 * top user's URI. When no user exists, or every count is 0, the result is an EmptyValue. Label and
 * description come from Messages.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.AbstractValue;
import com.cydevia.maven.qcentre.gauges.values.impl.EmptyValue;
import com.cydevia.maven.qcentre.gauges.values.impl.IntValue;
import com.cydevia.maven.qcentre.gauges.values.impl.SubterraURIValue;
import com.cydevia.maven.qcentre.gauges.values.impl.ValueMetaData;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.location.ILocation;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.rpc.ServiceException;

public class MostEnteredByIndividualGauge implements IPathValueGauge {

	public static final String KEY = "MEI";
	
	private final WSClientHelper.IWSClient wsClient;
	private final ProjectWebService projectWebService;
	
	public MostEnteredByIndividualGauge(WSClientHelper.IWSClient wsClient) throws ServiceException  {
		this.wsClient = wsClient;
		
		// The project service is fetched once here, which is why the constructor can throw
		// ServiceException.
		this.projectWebService = wsClient.getProjectService();		
	}
	
	public String getCategory() {
		return "WorkItems";
	}

	public String getKey() {
		return KEY;
	}

	/**
	 * Returns the ids in the order the service lists them; that order decides ties in gaugeValue.
	 */
	private List<String> getUserIds() throws RemoteException {
		
		User[] users = projectWebService.getUsers();
		if (users != null) {
			List<String> usersIds = new ArrayList<String>(users.length);
			for (User user : users) {
				usersIds.add(WSClientHelper.getWSObjectName(user.getUri()));
			}
			return usersIds;
		} else {
			// A null user array gives an empty list; the loop below then never runs, and the
			// result is an EmptyValue.
			return Collections.emptyList();
		}
	}
	
	public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
		
		String[] projectIds = ProjectUtils.getProjectIds(wsClient, repoPath);
		
		Collection<String> users;
		try {
			users = getUserIds();
		} catch (Exception e) {
			// A RemoteException from the user lookup is wrapped in a MetricsException.
			throw new MetricsException(e);
		}
	
		// Query work item count for each user id
		
		int max = -1;
		// max starts at -1, so the first user always becomes the candidate even with a count of 0;
		// the max > 0 check below then yields an empty value.
		String maxId = null;
		
		for (String id : users) {
			
			// author.id is queried once per user, and each query is a separate remote count over
			// all the project ids.
			int count = QueryUtils.getItemQuerySize(wsClient, "author.id:" + id, projectIds);;
			// The comparison is strict, so on a tie the id listed first keeps the lead; for counts
			// u1=3 and u2=3, u1 wins.
			if (count > max) {
				max = count;
				maxId = id;
			}
		}

		IValue value = new EmptyValue();
		
		if (maxId != null && max > 0) {
			try {
				// The winning id is resolved to the user's URI with a second remote call, and any
				// failure there is wrapped in a MetricsException.
				value = new IntValue(max, new SubterraURIValue(SubterraURI.getSubterraURI(projectWebService.getUser(maxId).getUri()))); 
			} catch (Exception e) {
				throw new MetricsException(e);
			}
		}
		((AbstractValue)value).setMetaData(getValueMetaData(repoPath));
		return value;
	}
	public IValueMetaData getValueMetaData(ILocation repoPath)  throws MetricsException {
		
		String label = Messages.getInstance().getMetricLabel(getKey());
		String description = Messages.getInstance().getMetricDescription(getKey());
		
		return new ValueMetaData(label, description);
	}
}
