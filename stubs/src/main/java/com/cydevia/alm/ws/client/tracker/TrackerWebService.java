// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// the tracker service: work items, revisions, enumerations, categories and time points. Queries
// use Lucene's classic syntax (see WebServiceFactory). Arrays come back empty, never null.
package com.cydevia.alm.ws.client.tracker;

import com.cydevia.alm.ws.client.types.Revision;
import com.cydevia.alm.ws.client.types.tracker.Category;
import com.cydevia.alm.ws.client.types.tracker.CustomField;
import com.cydevia.alm.ws.client.types.tracker.EnumOption;
import com.cydevia.alm.ws.client.types.tracker.LinkedWorkItem;
import com.cydevia.alm.ws.client.types.tracker.TimePoint;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TrackerWebService extends Remote {
    int getWorkItemsCount(String query) throws RemoteException;

    String[] queryWorkItemUris(String query, String sort) throws RemoteException;

    /** Only the named fields are filled in; the URI always is. */
    WorkItem[] queryWorkItems(String query, String sort, String[] fields) throws RemoteException;

    Revision[] queryRevisions(String query, String sort, String[] fields) throws RemoteException;

    String[] queryRevisionUris(String query, String sort, boolean limited) throws RemoteException;

    /** A URI with a revision gives the item as it stood at that revision. */
    WorkItem getWorkItemByUri(String uri) throws RemoteException;

    WorkItem getWorkItemByUriWithFields(String uri, String[] fields) throws RemoteException;

    Revision getRevisionByUri(String uri) throws RemoteException;

    /** The links of other items to this one: each names the linking item and the link's role. */
    LinkedWorkItem[] getBackLinkedWorkitems(String workItemUri) throws RemoteException;

    Category[] getCategories(String projectId) throws RemoteException;

    TimePoint[] getTimepoints(String projectId) throws RemoteException;

    EnumOption[] getAllEnumOptionsForKey(String projectId, String fieldKey) throws RemoteException;

    EnumOption[] getAllEnumOptionsForId(String projectId, String enumId) throws RemoteException;

    EnumOption[] getEnumOptionsForIdWithControl(String projectId, String enumId, String controlType) throws RemoteException;

    /** The length of one working day in milliseconds. */
    long getOneDayLength() throws RemoteException;

    /** Never null; its value is null when the item has no such field. */
    CustomField getCustomField(String workItemUri, String key) throws RemoteException;
}
