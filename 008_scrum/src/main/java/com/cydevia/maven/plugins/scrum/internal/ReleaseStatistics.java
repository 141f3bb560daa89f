/*
 * Computes the remaining work of one release, once, inside the constructor, from the release's
 * query after placeholder expansion. In story-points mode it sums the story points of top-level
 * items in the result; in any other mode it uses the inherited duration sum in days. An item's
 * story points come from its "storyPoints" custom field when set. Otherwise they come from its
 * children: child user stories are computed recursively, and the remaining estimates of other
 * children are summed and rounded onto a story-point scale. A resolved item always counts as zero.
 */
package com.cydevia.maven.plugins.scrum.internal;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.LinkedWorkItem;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.types.duration.DurationTime;
import com.cydevia.core.util.types.duration.DurationTimeFactory;
import com.cydevia.maven.plugins.scrum.IScrumConfig;
import com.cydevia.maven.plugins.scrum.ISprintStatistics;
import com.cydevia.maven.plugins.scrum.WorkCalculationType;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

public class ReleaseStatistics extends AbstractStatistics implements ISprintStatistics.IReleaseStatistics {

    private final IScrumConfig.IRelease release;

	/**
	 * Computed once in the constructor and cached, so remote failures surface as RemoteException
	 * from the constructor, and the getter never queries again.
	 */
	private final float remainingReleaseWork;
	
    public ReleaseStatistics(IScrumConfig config, IScrumConfig.IRelease release) throws RemoteException {
		super(config);
        this.release = release;
        
        getLog().info("computing release statistics for release " + release);
        remainingReleaseWork = computeRemainingReleaseWork();
	}

	private float computeRemainingReleaseWork() throws RemoteException {
    	// Only storyPoints selects the story-point path; every other calculation type falls back
    	// to the duration sum.
    	boolean useStoryPoints = getConfig().getWorkCalculationType() == WorkCalculationType.storyPoints;
    	final String releaseQuery = expandQuery(release.getReleaseQuery());
    
        getLog().info("computing remaining-release-work based on a query "+ releaseQuery);
    	if (useStoryPoints) {
            return computeRemainingWorkHybrid(releaseQuery);
        }
        else {
            return computeRemainingWorkDuration(releaseQuery);
        }
    }
    
    /**
     * Uses the same top-level filter as computeRemainingWorkDuration but adds story points instead
     * of durations. It also fetches resolution and type, which computeRemainingStoryPoints reads.
     * A null query result gives 0.
     */
    private float computeRemainingWorkHybrid(final String query) throws RemoteException {   
        float remainingWork = 0;
        
        final TrackerWebService trackerWebService = getConfig().getTrackerWebService();       
        WorkItem[] wis = trackerWebService.queryWorkItems(query, null, new String[] {"remainingEstimate","linkedWorkItems","resolution", "type"}); 
        
        if (wis != null) {        
            // to find top-level item we simply check parents at first
            Set<String> wiUris = new HashSet<String>();
            for (WorkItem wi : wis) {
                wiUris.add(wi.getUri());
            }
            
            for (WorkItem wi : wis) {
                if (!isChild(wi, wiUris)) {
                    // it is top-level
                    getLog().info("... top-level item: " + getObjectLabel(wi));
                    remainingWork += computeRemainingStoryPoints(wi);                        
                }
                else {
                    getLog().info("... ignored child: " + getObjectLabel(wi));
                }
            }
        }
        return remainingWork;
    }

    private float computeRemainingStoryPoints(final WorkItem wi) throws RemoteException {
        // Any non-null resolution gives 0, even if the item has unresolved children, which are
        // then never visited.
        if (wi.getResolution() != null) {
            // do not even bother with done items, we only count a case when the resolution is missing
            getLog().info("... done item " + getObjectLabel(wi) + " -> 0 story points: resolution=" + getObjectLabel(wi.getResolution()));
            return 0;
        }
            
        final TrackerWebService trackerWebService = getConfig().getTrackerWebService();         
        final Set<String> parentLinkRoles = getConfig().getParentLinkRoles();
        final String userStoryType = getConfig().getUserStoryType();
        
        // TODO: optimization, the "storyPoints" custom field might be merged to query fields
        Integer storyPointsObj = (Integer)trackerWebService.getCustomField(wi.getUri(), "storyPoints").getValue();
        // An explicit storyPoints value is returned as it is, with no rounding, and the item's
        // children are not looked at.
        if (storyPointsObj != null) {
            getLog().info("... item " + getObjectLabel(wi) + " with " + storyPointsObj + " story points");
            return storyPointsObj;
        }
        
        float storyPoints = 0;
        
        // we sum children's remaining duration and convert it to story points,
        // child user stories are computed recursively
        DurationTime dt = DurationTimeFactory.durationTime();
        
        // we need to check if there are any children
        boolean hasChildren = false;

        // Back-links are the links that point at this item; those whose role is a parent-link role
        // are its children. Each child is fetched with the same four fields so that the recursion
        // has resolution and type.
        LinkedWorkItem[] linkedWIs = trackerWebService.getBackLinkedWorkitems(wi.getUri());          
        if (linkedWIs != null) {
            for (LinkedWorkItem linkedWIStruct : linkedWIs) {
                String linkRole = linkedWIStruct.getRole().getId();
                if (parentLinkRoles.contains(linkRole)) {
                    // it is a child, so get the needed fields of the work item:
                    hasChildren = true;                    
                    WorkItem linkedWI = trackerWebService.getWorkItemByUriWithFields(linkedWIStruct.getWorkItemURI(), 
                                            new String[] {"remainingEstimate","linkedWorkItems","resolution", "type"});
                    // A child of the user-story type contributes its own story points through
                    // recursion; every other child only adds its remaining estimate to dt.
                    if (userStoryType.equals(linkedWI.getType().getId())) // child user story -> recursively compute
                        storyPoints += computeRemainingStoryPoints(linkedWI);
                    else
                        addDuration(dt, linkedWI.getRemainingEstimate());                    
                }
            }
        }

        // With no children, the item's own estimate is used, and an empty estimate defaults to
        // "1d". That gives 8 hours, which the scale maps to 8 story points.
        if (!hasChildren) {

            // the best approximate here is just to take 8 hours for a single item
            // zero would be even better here but anyway, all items should have at least some remainingEstimate

            storyPoints += computeStoryPointsFromDuration(wi.getRemainingEstimate(), true);
            getLog().info("... child-less item " + getObjectLabel(wi) + " with computed "+ storyPoints + " story points: remainingEstimate=" + wi.getRemainingEstimate());
        }
        else {
            // useDefault is false here, so an empty summed duration counts as 0 rather than one
            // day.
            float computedStoryPoints = computeStoryPointsFromDuration(dt.toString(), false);
            storyPoints += computedStoryPoints;
            getLog().info("... item " + getObjectLabel(wi) + " with computed " + storyPoints + " story points: children's story points=" + (storyPoints - computedStoryPoints) + ", children's remaining estimates=" + dt);
        }
        return storyPoints;
    }

    /**
     * Days are turned into hours at a fixed 8 hours per day, whatever the configured day length. A
     * duration worth 2 days gives 16 hours, which rounds to 20.
     */
    private float computeStoryPointsFromDuration(String duration, boolean useDefault) {
        if (duration == null || duration.length() == 0) {
            if (!useDefault)
                return 0;
            duration = "1d";                
        }
        // convert days to hours
        DurationTime dt = DurationTimeFactory.durationTime().parseDuration(duration);
        float hours = getDurationInDays(dt) * 8;
        
        return roundAsStoryPoints(hours); 
    }

    /**
     * Rounds up to the next value of the scale 0.5, 1, 2, 3, 5, 8, 13, 20, 40, 100; a value on a
     * step stays on it, so 5 stays 5. Above 100, the whole hundreds are kept and the remainder is
     * rounded recursively: 250 gives 200 + round(50) = 300, while 200 gives 200 + round(0) = 200.
     * Zero or negative gives 0.
     */
    private float roundAsStoryPoints(float hours) {
        if (hours > 100)
            return (int)hours / 100 * 100 + roundAsStoryPoints(hours % 100);
        else if (hours > 40)
            return 100;
        else if (hours > 20)
            return 40;
        else if (hours > 13)
            return 20;
        else if (hours > 8) 
            return 13;                
        else if (hours > 5) 
            return 8;
        else if (hours > 3)
            return 5;                
        else if (hours > 2)
            return 3;                
        else if (hours > 1)
            return 2;
        else if (hours > 0.5)
            return 1;
        else if (hours > 0)
            return 0.5F;
        else return 0;
    }

    /**
     * Returns the release this instance was constructed for.
     */
    @Override
    public IScrumConfig.IRelease getRelease() {
		return release;
	}
	
	/**
	 * Returns the value cached by the constructor, in days or story points depending on the
	 * calculation type.
	 */
	@Override
	public float getRemainingReleaseWork() {
		return remainingReleaseWork;
	}
    
}
