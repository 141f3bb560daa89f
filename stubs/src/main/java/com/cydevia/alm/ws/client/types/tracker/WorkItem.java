// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a work item with the fields a query asked for; its URI is always set.
package com.cydevia.alm.ws.client.types.tracker;

import com.cydevia.alm.ws.client.types.projects.Project;

public class WorkItem {
    private final String uri;
    private final boolean unresolvable;
    private String id;
    private Project project;
    private EnumOptionId type;
    private EnumOptionId status;
    private EnumOptionId resolution;
    private TimePoint timePoint;
    private String initialEstimate;
    private String remainingEstimate;
    private String timeSpent;
    private LinkedWorkItem[] linkedWorkItems;
    private CustomField[] customFields;

    public WorkItem(String uri, boolean unresolvable) {
        this.uri = uri;
        this.unresolvable = unresolvable;
    }

    public String getUri() {
        return uri;
    }

    public boolean isUnresolvable() {
        return unresolvable;
    }

    /** Null when not asked for in a field projection. */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public EnumOptionId getType() {
        return type;
    }

    public void setType(EnumOptionId type) {
        this.type = type;
    }

    public EnumOptionId getStatus() {
        return status;
    }

    public void setStatus(EnumOptionId status) {
        this.status = status;
    }

    /** Null while the item is unresolved. */
    public EnumOptionId getResolution() {
        return resolution;
    }

    public void setResolution(EnumOptionId resolution) {
        this.resolution = resolution;
    }

    /** Null when the item is planned for no time point. */
    public TimePoint getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(TimePoint timePoint) {
        this.timePoint = timePoint;
    }

    /** Duration text such as "1d 4h"; null when not set. */
    public String getInitialEstimate() {
        return initialEstimate;
    }

    public void setInitialEstimate(String initialEstimate) {
        this.initialEstimate = initialEstimate;
    }

    public String getRemainingEstimate() {
        return remainingEstimate;
    }

    public void setRemainingEstimate(String remainingEstimate) {
        this.remainingEstimate = remainingEstimate;
    }

    public String getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(String timeSpent) {
        this.timeSpent = timeSpent;
    }

    /** The item's own links to other items; null when it has none. */
    public LinkedWorkItem[] getLinkedWorkItems() {
        return linkedWorkItems;
    }

    public void setLinkedWorkItems(LinkedWorkItem[] linkedWorkItems) {
        this.linkedWorkItems = linkedWorkItems;
    }

    /** The custom fields asked for as "customFields.<key>", in that order. */
    public CustomField[] getCustomFields() {
        return customFields;
    }

    public void setCustomFields(CustomField[] customFields) {
        this.customFields = customFields;
    }
}
