// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a project. Its location is a serialized location two levels below the project's root folder.
package com.cydevia.alm.ws.client.types.projects;

public class Project {
    private final String uri;
    private final String id;
    private final String name;
    private final String location;
    private final String projectGroupURI;
    private final boolean unresolvable;

    public Project(String uri, String id, String name, String location, String projectGroupURI, boolean unresolvable) {
        this.uri = uri;
        this.id = id;
        this.name = name;
        this.location = location;
        this.projectGroupURI = projectGroupURI;
        this.unresolvable = unresolvable;
    }

    public String getUri() {
        return uri;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getProjectGroupURI() {
        return projectGroupURI;
    }

    public boolean isUnresolvable() {
        return unresolvable;
    }
}
