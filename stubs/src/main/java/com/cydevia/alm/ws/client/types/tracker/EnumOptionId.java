// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// the id of an enumeration option, such as a type, status, resolution or link role.
package com.cydevia.alm.ws.client.types.tracker;

public class EnumOptionId {
    private final String id;

    public EnumOptionId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
