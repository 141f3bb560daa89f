/*
 * Finds the user who has the most resolved work items assigned across the projects under a
 * repository path, and reports that count with the user's URI attached. gaugeValue lists every
 * user id through the project web service and runs one count query per user. It keeps the highest
 * count and then makes a second service call to fetch the winning user's URI. If no user has a
 * positive count, the result is an EmptyValue. Either way, the result carries a label and
 * description looked up by KEY.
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

public class MostSolvedByIndividualGauge implements IPathValueGauge {

	public static final String KEY = "MSI";
	
	private final WSClientHelper.IWSClient wsClient;
	/**
	 * Fetched once in the constructor and reused both to list users and to resolve the winning
	 * user's URI.
	 */
	private final ProjectWebService projectWebService;

	public MostSolvedByIndividualGauge(WSClientHelper.IWSClient wsClient) throws ServiceException {
		super();
		this.wsClient = wsClient;
		this.projectWebService = wsClient.getProjectService();
	}

	public String getCategory() {
		return "WorkItems";
	}

	@Override
	public String getKey() {
		return KEY;
	}

    /**
     * Turns each user's URI into its object name with WSClientHelper.getWSObjectName. A null array
     * from the service gives an empty list, so gaugeValue's loop runs zero times and the result is
     * an EmptyValue.
     */
    private List<String> getUserIds() throws RemoteException {
        User[] users = projectWebService.getUsers();
        if (users !=null) {
        	List<String> usersIds = new ArrayList<String>(users.length);
    		for (User user : users) {
    			usersIds.add(WSClientHelper.getWSObjectName(user.getUri()));
    		}
        	
        	return usersIds;
        }
        return Collections.emptyList();
    }

	@Override
	public IValue gaugeValue(ILocation repoPath, IGaugeContext context)
			throws MetricsException {
        String[] projectIds = ProjectUtils.getProjectIds(wsClient, repoPath);
        
        Collection<String> users;
		try {
			users = getUserIds();
		} catch (Exception e) {
            // Any failure while listing users, including RemoteException from the service, is
            // rethrown wrapped in MetricsException.
            throw new MetricsException(e);
		}

        // Starting at -1 lets the first user win even with a count of 0; the max > 0 check below
        // filters that case out.
        int max = -1;
        String maxId = null;
        for (String id : users) {
            // Each user costs one query, limited to the resolved project ids, counting items
            // assigned to that id that have a resolution.
            int count = QueryUtils.getItemQuerySize(wsClient, "assignee.id:" + id + " AND HAS_VALUE:resolution",
                    projectIds);
            // The strict comparison makes ties keep the earlier user in list order; with counts 3,
            // 5, 5 the second user wins.
            if (count > max){
                max = count;
                maxId = id;
            }
        }
        IValue value = new EmptyValue();
        if (maxId != null && max > 0){
        	try {
				// The user's URI is fetched again by id and converted to a SubterraURI, which
				// becomes the value's attachment.
				value = new IntValue(max,
				        new SubterraURIValue(SubterraURI.getSubterraURI(projectWebService.getUser(maxId).getUri())));
			} catch (Exception e) {
	            throw new MetricsException(e);
			}
        }
        ((AbstractValue) value).setMetaData(getValueMetaData(repoPath));

        return value;
	}

    public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {
    	return new ValueMetaData(Messages.getInstance().getMetricLabel(getKey()), Messages.getInstance().getMetricDescription(getKey()));
    }
	
}
