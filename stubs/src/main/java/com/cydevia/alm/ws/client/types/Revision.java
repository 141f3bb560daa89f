// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a repository revision and the work items its commit is linked to.
package com.cydevia.alm.ws.client.types;

public class Revision {
    private final String uri;
    private final String[] linkedWorkItemURIs;

    public Revision(String uri, String[] linkedWorkItemURIs) {
        this.uri = uri;
        this.linkedWorkItemURIs = linkedWorkItemURIs;
    }

    public String getUri() {
        return uri;
    }

    /** Null when the commit is linked to no work item, or when the field was not asked for. */
    public String[] getLinkedWorkItemURIs() {
        return linkedWorkItemURIs;
    }
}
