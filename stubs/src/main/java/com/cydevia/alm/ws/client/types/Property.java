// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a key and value, such as an enumeration option's property.
package com.cydevia.alm.ws.client.types;

public class Property {
    private final String key;
    private final String value;

    public Property(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
