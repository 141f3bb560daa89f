// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// a link between two work items: the item at the other end and the link's role.
package com.cydevia.alm.ws.client.types.tracker;

public class LinkedWorkItem {
    private final EnumOptionId role;
    private final String workItemURI;

    public LinkedWorkItem(EnumOptionId role, String workItemURI) {
        this.role = role;
        this.workItemURI = workItemURI;
    }

    public EnumOptionId getRole() {
        return role;
    }

    public String getWorkItemURI() {
        return workItemURI;
    }
}
