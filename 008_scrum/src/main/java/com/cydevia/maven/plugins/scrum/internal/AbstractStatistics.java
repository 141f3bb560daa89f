/*
 * Base for the scrum statistics classes: it holds the scrum config, expands query placeholders,
 * adds duration strings together and converts them to days, and builds log labels for tracker
 * objects. Its remaining-work calculation queries work items and sums the remaining estimates of
 * top-level items only. An item counts as a child, and is skipped, when some ancestor reached
 * through the configured parent-link roles is in the same query result.
 */
package com.cydevia.maven.plugins.scrum.internal;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.EnumOptionId;
import com.cydevia.alm.ws.client.types.tracker.LinkedWorkItem;
import com.cydevia.alm.ws.client.types.tracker.TimePoint;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.types.duration.DurationTime;
import com.cydevia.core.util.types.duration.DurationTimeFactory;
import com.cydevia.maven.plugins.scrum.IScrumConfig;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Set;

import org.apache.maven.plugin.logging.Log;

public abstract class AbstractStatistics {

    private final IScrumConfig config;

    public AbstractStatistics(IScrumConfig config) {
        super();
        this.config = config;
    }

    protected IScrumConfig getConfig() {
        return config;
    }

    protected Log getLog() {
        return getConfig().getLog();
    }

    /**
     * Replaces every "$sprint" and "$projectId" in the query. For example, "sprint:$sprint" with
     * sprint S5 becomes "sprint:S5". Both config values must be non-null, because String.replace
     * throws NullPointerException on a null replacement.
     */
    protected String expandQuery(final String query) {
        String sprint = getConfig().getCurrentSprint();
        String projectId = getConfig().getProjectId();
        return query.replace("$sprint", sprint)
                .replace("$projectId", projectId);
    }
    
    /**
     * A null or empty duration leaves dt unchanged. Otherwise it is parsed, added into dt, and dt
     * is collapsed using the configured day length.
     */
    protected void addDuration(DurationTime dt, String duration) {
        if (duration != null && duration.length() != 0) {
            final long dayLength = getConfig().getDayLength();
            DurationTime other = dt.parseDuration(duration);
            dt.add(other);
            dt.toCollapsedForm(dayLength);
        }
    }
    
    /**
     * The cast to float comes before the division, so fractions are kept: a length of 12 with a
     * day length of 8 gives 1.5 days rather than 1.
     */
    protected float getDurationInDays(DurationTime dt) {
        final long dayLength = getConfig().getDayLength();
        return (float)dt.getLength(dayLength) / dayLength;
    }
    
    /**
     * For WorkItem and TimePoint, the id or name is preferred, with a fallback to the tail of the
     * URI when that field was not fetched. Unknown objects, including null, go through
     * String.valueOf.
     */
    protected static String getObjectLabel(Object o) {
        if (o instanceof WorkItem) {
            WorkItem wi = (WorkItem)o;
            if (wi.getId() != null) {
                // it is the case unless projection used to restrict list of fields in query
                return wi.getId();
            }
            else {
                return getIdFromUri(wi.getUri());
            }
        }
        else if (o instanceof TimePoint) {
            TimePoint tp = (TimePoint)o;
            if (tp.getName() != null) {
                return tp.getName();
            }
            else {
                return getIdFromUri(tp.getUri());
            }
        }
        else if (o instanceof EnumOptionId) {
            EnumOptionId opt = (EnumOptionId)o;
            return opt.getId();
        }
        else {
            // this might be useful if we do not know what it is:
            return String.valueOf(o);
        }
    }

    /**
     * Returns the text after the last '}': "a}b}X-12" gives "X-12". A null URI gives null, and a
     * URI without '}' is returned unchanged.
     */
    protected static String getIdFromUri(final String uri) {
        if ( uri == null ) {
            return uri;
        }
        int i = uri.lastIndexOf('}');
        if (i > -1) {
            return uri.substring(i+1);
        }
        else {
            return uri;
        }
    }
    
    /**
     * Only remainingEstimate and linkedWorkItems are fetched, which is all isChild and addDuration
     * need. A null result yields 0 days.
     */
    protected float computeRemainingWorkDuration(final String query) throws RemoteException {
       DurationTime dt = DurationTimeFactory.durationTime();
       final TrackerWebService trackerWebService = getConfig().getTrackerWebService();       
        WorkItem[] wis = trackerWebService.queryWorkItems(query, null, new String[] {"remainingEstimate","linkedWorkItems"}); 
        
        if (wis != null) {        
            // to find top-level item we simply check parents at first
            Set<String> wiUris = new HashSet<String>();
            // The full set of result URIs is collected first so that isChild can test membership
            // against every item in the result.
            for (WorkItem wi : wis) {
                wiUris.add(wi.getUri());
            }
            
            for (WorkItem wi : wis) {
                if (!isChild(wi, wiUris)) {
                    // it is top-level
                    getLog().info("... top-level item: " + getObjectLabel(wi));
                    addDuration(dt, wi.getRemainingEstimate());
                }
                else {
                    getLog().info("... ignored child: " + getObjectLabel(wi));
                }
            }
        }
        
        // remaining work is the sum of remaining estimates of top-level items
        float remainingWork = this.getDurationInDays(dt);
        return remainingWork;
    }

    /**
     * Follows the item's outgoing links whose role is in the parent-link roles. It returns true as
     * soon as a parent is in wiUris; otherwise it fetches that parent by URI and recurses. With
     * result {C, G} and links C→P→G, C is a child because P is fetched and P's parent G is in the
     * set. Each level of the walk costs one remote call.
     */
    protected boolean isChild(final WorkItem wi, final Set<String> wiUris) throws RemoteException {
        final TrackerWebService trackerWebService = getConfig().getTrackerWebService();
        final Set<String> parentLinkRoles = getConfig().getParentLinkRoles();
        
        // to find top-level item we simply check parents at first
        LinkedWorkItem[] linkedWIs = wi.getLinkedWorkItems();
        if (linkedWIs != null) {
            for (LinkedWorkItem linkedWIStruct : linkedWIs) {
                String linkRole = linkedWIStruct.getRole().getId();
                if (parentLinkRoles.contains(linkRole)) {
                    // a child item, test it's parent
                    if (wiUris.contains(linkedWIStruct.getWorkItemURI())) {
                        return true;
                    }
                    else {
                        // just test parents recursively
                        if (isChild(trackerWebService.getWorkItemByUriWithFields(linkedWIStruct.getWorkItemURI(), new String[] {"linkedWorkItems"}), wiUris)) {
                            return true;
                        }
                    }
                }
            }
        }
        // The item has no parent-link ancestor in the result, so it counts as top-level.
        return false;
    }
}
