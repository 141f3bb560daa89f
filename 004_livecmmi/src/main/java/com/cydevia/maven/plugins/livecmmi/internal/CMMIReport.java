/*
 * Root of the CMMI evaluation for one project. The constructor fetches timepoints, work-item type
 * options, project users and the total work-item count from the tracker and project services, and
 * keeps the tracker service for later queries. getProcessAreas lazily builds seven process areas
 * that share this report, and their goals call back into calculateQuery and the cached counts.
 * getValue averages the areas' scores. Remote failures in the constructor propagate to the caller,
 * while failures in calculateQuery are logged and counted as 0.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.alm.ws.client.types.tracker.EnumOption;
import com.cydevia.alm.ws.client.types.tracker.TimePoint;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.livecmmi.ICMMIReport;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.maven.plugin.logging.Log;

public class CMMIReport implements ICMMIReport {
    
    private Date creationTime;
    private int workitemsCount;
    private final Log log;
    private final TrackerWebService trackerWebService;
    private final String myProjectId;
    private final int timePointsCount;
    private final EnumOption[] wiTypeOptions;
    private final int projectUsersCount;
    private ArrayList myKpas = null;
    
    public CMMIReport(final Log log, final WSClientHelper.IWSClient client, final String projectId)
            throws Exception {
        
        myProjectId = projectId;
        creationTime = new Date();
        this.log = log;
        final ProjectWebService projectWebService = client.getProjectService();
        trackerWebService = client.getTrackerService();
        final TimePoint[] tps = trackerWebService.getTimepoints(myProjectId);
        // A null array from the service is treated as zero timepoints; the type options and users
        // below get the same null handling.
        timePointsCount = (tps != null) ? tps.length : 0;
        final EnumOption[] _wiTypeOptions = trackerWebService.getAllEnumOptionsForKey(projectId, "type");
        wiTypeOptions = (_wiTypeOptions != null) ? _wiTypeOptions : new EnumOption[0];
        final User[] users = projectWebService.getProjectUsers(projectId);
        projectUsersCount = (users != null) ? users.length : 0;
        // Runs last so the tracker service and project id are already set; a null query counts
        // every work item that matches the project filter alone.
        workitemsCount = calculateQuery(null);
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.ICMMIReport#getCreationTime()
     */
    public Date getCreationTime() {
        
        return creationTime;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.ICMMIReport#getWorkItemsCount()
     */
    public int getWorkItemsCount() {
        
        return workitemsCount;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.ICMMIReport#getProcessAreas()
     */
    public List getProcessAreas() {
        
        // Built once on the first call; the order of these adds is the order callers see in the
        // list.
        if (myKpas == null) {
            myKpas = new ArrayList();
            myKpas.add(new ENG_REQM(this));
            myKpas.add(new MAN_PP(this));
            myKpas.add(new MAN_PMC(this));
            myKpas.add(new MAN_SAM(this));
            myKpas.add(new SUP_MA(this));
            myKpas.add(new SUP_PPQA(this));
            myKpas.add(new SUP_CM(this));
        }

        return myKpas;
    }
    
    public int calculateQuery(String query) {
        
        try {
            // Every query is scoped to the project: for id P and query "type:training", the string
            // sent is "project.id:P AND type:training".
            return trackerWebService.getWorkItemsCount("project.id:" + myProjectId
                    + ((query != null) ? (" AND " + query) : ""));
        } catch (final RemoteException e) {
            log.error("Unable to calculate query '" + query + "': " + e.getLocalizedMessage(), e);
            // A failed call yields 0, which practices read the same way as no matching items, so a
            // remote error can lower a query-based rating to NI.
            return 0;
        }
    }
    
    public int calculateProjectUsers() {
        
        return projectUsersCount;
    }
    
    public int calculateTimePoints() {
        
        return timePointsCount;
    }
    
    public EnumOption[] getWorkItemTypeOptions() {
        
        return wiTypeOptions;
    }
    
    public int getValue() {
        
        // Called so that myKpas is initialised, since the loop below reads the field directly.
        if (getProcessAreas() == null) {
            return 0;
        }
        int sumPercentage = 0;
        int amountOfKPAs = 0;
        // Unlike goal and area scores, this total is recomputed on each call, though each area
        // caches its own value. Example: area values 80, 60 and -1 average to 140/2 = 70.
        for (int i = 0; i < myKpas.size(); i++) {
            final IKeyProcessArea kpa = (IKeyProcessArea) myKpas.get(i);
            final int value = kpa.getValue();
            if (value >= 0) {
                sumPercentage += value;
                amountOfKPAs++;
            }
        }
        return Math.round((float) sumPercentage / amountOfKPAs);
    }
}
