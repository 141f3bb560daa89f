// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a work-item category of a project.
package com.cydevia.alm.ws.client.types.tracker;

public class Category {
    private final String uri;
    private final String name;
    private final boolean unresolvable;

    public Category(String uri, String name, boolean unresolvable) {
        this.uri = uri;
        this.name = name;
        this.unresolvable = unresolvable;
    }

    public String getUri() {
        return uri;
    }

    public String getName() {
        return name;
    }

    public boolean isUnresolvable() {
        return unresolvable;
    }
}
