// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a project group. Its location is the serialized location of its own folder.
package com.cydevia.alm.ws.client.types.projects;

public class ProjectGroup {
    private final String uri;
    private final String name;
    private final String location;
    private final String parentURI;
    private final boolean unresolvable;

    public ProjectGroup(String uri, String name, String location, String parentURI, boolean unresolvable) {
        this.uri = uri;
        this.name = name;
        this.location = location;
        this.parentURI = parentURI;
        this.unresolvable = unresolvable;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    /** Null for a top-level group. */
    public String getParentURI() {
        return parentURI;
    }

    public boolean isUnresolvable() {
        return unresolvable;
    }
}
