// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// the value of one custom field of a work item; null when the item has none.
package com.cydevia.alm.ws.client.types.tracker;

public class CustomField {
    private final Object value;

    public CustomField(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
