// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a time point (a milestone or sprint) of a project.
package com.cydevia.alm.ws.client.types.tracker;

public class TimePoint {
    private final String uri;
    private final String id;
    private final String name;
    private final Boolean closed;

    public TimePoint(String uri, String id, String name, Boolean closed) {
        this.uri = uri;
        this.id = id;
        this.name = name;
        this.closed = closed;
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

    /** Null or false when the time point is open. */
    public Boolean getClosed() {
        return closed;
    }
}
