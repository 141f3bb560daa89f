// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a user. Users are equal when their URIs are.
package com.cydevia.alm.ws.client.types.projects;

public class User {
    private final String uri;
    private final String name;
    private final boolean unresolvable;

    public User(String uri, String name, boolean unresolvable) {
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

    @Override
    public boolean equals(Object o) {
        return o instanceof User && uri.equals(((User) o).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
