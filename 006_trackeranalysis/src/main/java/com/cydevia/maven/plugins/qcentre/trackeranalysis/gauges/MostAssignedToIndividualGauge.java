/*
 * Finds the user with the most work items assigned in the projects at a location. It runs one
 * count query per user id, keeps the highest count, and returns it as an IntValue carrying that
 * user's URI. When there are no users, or every count is 0, it returns an EmptyValue. Either
 * result gets label and description metadata from Messages.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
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

import java.util.Collection;

import javax.xml.rpc.ServiceException;

public class MostAssignedToIndividualGauge implements IPathValueGauge {

	public static final String KEY = "MAI";
	
	private final WSClientHelper.IWSClient wsClient;
	private final ProjectWebService projectWebService;
	
	public MostAssignedToIndividualGauge(WSClientHelper.IWSClient wsClient) throws ServiceException  {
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

	public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
		
		String[] projectIds = ProjectUtils.getProjectIds(wsClient, repoPath);
		
		Collection<String> users = ProjectUtils.getUserIds(wsClient);
	
		// Query work item count for each user id
		
		int max = -1;
		// max starts at -1, so the first user always becomes the candidate even with a count of 0;
		// the max > 0 check below then turns that case into an empty value.
		String maxId = null;
		
		for (String id : users) {
			
			// Each query is a separate remote count over all the project ids.
			int count = QueryUtils.getItemQuerySize(wsClient, "assignee.id:" + id, projectIds);;
			// The comparison is strict, so on a tie the user met first keeps the lead; for counts
			// u1=5 and u2=5, u1 wins.
			if (count > max) {
				max = count;
				maxId = id;
			}
		}
		
		IValue value = new EmptyValue();
		
		if (maxId != null && max > 0) {
			try {
				// A second remote call resolves the winning id to the user's URI, and any failure
				// there is wrapped in a MetricsException.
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
