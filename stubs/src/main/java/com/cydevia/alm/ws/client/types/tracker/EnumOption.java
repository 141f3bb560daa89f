// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// an enumeration option with its display name and properties.
package com.cydevia.alm.ws.client.types.tracker;

import com.cydevia.alm.ws.client.types.Property;

public class EnumOption {
    private final String id;
    private final String name;
    private final Property[] properties;

    public EnumOption(String id, String name, Property[] properties) {
        this.id = id;
        this.name = name;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Property[] getProperties() {
        return properties;
    }
}
