// Stand-in for the ALM server (com.cydevia.alm.ws.client), which cannot be had: its tracker
// service over the work items, revisions, enumerations, categories and time points of ServerData.
// Queries go through ServerData's Lucene index; arrays are never null.
package com.cydevia.alm.ws.client;

import com.cydevia.alm.ws.client.ServerData.Item;
import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.Property;
import com.cydevia.alm.ws.client.types.Revision;
import com.cydevia.alm.ws.client.types.tracker.Category;
import com.cydevia.alm.ws.client.types.tracker.CustomField;
import com.cydevia.alm.ws.client.types.tracker.EnumOption;
import com.cydevia.alm.ws.client.types.tracker.EnumOptionId;
import com.cydevia.alm.ws.client.types.tracker.LinkedWorkItem;
import com.cydevia.alm.ws.client.types.tracker.TimePoint;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.subterra.base.data.identification.IObjectId;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

final class TrackerService implements TrackerWebService {
    private final WebServiceFactory factory;

    TrackerService(WebServiceFactory factory) {
        this.factory = factory;
    }

    public int getWorkItemsCount(String query) throws RemoteException {
        return factory.session().countItems(query);
    }

    /**
     * The sort argument is ignored in this stub, so the URIs come in the order that queryItems
     * yields them, unlike the server, which orders the result by the sort given.
     */
    public String[] queryWorkItemUris(String query, String sort) throws RemoteException {
        List<String> uris = new ArrayList<String>();
        for (Item item : factory.session().queryItems(query)) {
            uris.add(ServerData.uri(item));
        }
        return uris.toArray(new String[0]);
    }

    /**
     * The sort argument is ignored in this stub, so the items come in the order that queryItems
     * yields them, unlike the server, which orders the result by the sort given.
     */
    public WorkItem[] queryWorkItems(String query, String sort, String[] fields) throws RemoteException {
        ServerData d = factory.session();
        List<WorkItem> items = new ArrayList<WorkItem>();
        for (Item item : d.queryItems(query)) {
            items.add(workItem(d, item, ServerData.uri(item), item.fields, fields));
        }
        return items.toArray(new WorkItem[0]);
    }

    /**
     * The sort argument is ignored in this stub, so the revisions come in the order that
     * queryRevisions yields them, unlike the server, which orders the result by the sort given.
     */
    public Revision[] queryRevisions(String query, String sort, String[] fields) throws RemoteException {
        ServerData d = factory.session();
        List<Revision> revisions = new ArrayList<Revision>();
        for (String name : d.queryRevisions(query)) {
            revisions.add(revision(d, name, fields == null || Arrays.asList(fields).contains("linkedWorkItems")));
        }
        return revisions.toArray(new Revision[0]);
    }

    /**
     * The sort argument is ignored in this stub, and so is limited, unlike the server, which
     * orders the URIs by the sort given.
     */
    public String[] queryRevisionUris(String query, String sort, boolean limited) throws RemoteException {
        List<String> uris = new ArrayList<String>();
        for (String name : factory.session().queryRevisions(query)) {
            uris.add(ServerData.uri(ServerData.REPOSITORY, "Revision", name));
        }
        return uris.toArray(new String[0]);
    }

    public WorkItem getWorkItemByUri(String uri) throws RemoteException {
        return getWorkItemByUriWithFields(uri, null);
    }

    /** A URI that names a revision gives the item as it stood then, or an unresolvable item before it existed. */
    public WorkItem getWorkItemByUriWithFields(String uri, String[] fields) throws RemoteException {
        ServerData d = factory.session();
        Item item = find(d, uri);
        Map<String, String> state = item == null ? null : item.fieldsAt(ProjectService.parse(uri).getLocalId().getRevision());
        return state == null ? new WorkItem(uri, true) : workItem(d, item, uri, state, fields);
    }

    public Revision getRevisionByUri(String uri) throws RemoteException {
        ServerData d = factory.session();
        String name = ProjectService.name(uri, "Revision");
        if (!d.revisions.containsKey(name)) {
            throw new RemoteException("no revision " + uri);
        }
        return revision(d, name, true);
    }

    public LinkedWorkItem[] getBackLinkedWorkitems(String workItemUri) throws RemoteException {
        ServerData d = factory.session();
        Item target = find(d, workItemUri);
        List<LinkedWorkItem> links = new ArrayList<LinkedWorkItem>();
        for (Item item : d.itemList) {
            for (String[] link : item.links) {
                if (target != null && d.item(link[1]) == target) {
                    links.add(new LinkedWorkItem(new EnumOptionId(link[0]), ServerData.uri(item)));
                }
            }
        }
        return links.toArray(new LinkedWorkItem[0]);
    }

    public Category[] getCategories(String projectId) throws RemoteException {
        ServerData.Project p = factory.session().projects.get(projectId);
        List<Category> categories = new ArrayList<Category>();
        for (Map.Entry<String, String> c : p == null ? new ArrayList<Map.Entry<String, String>>() : p.categories.entrySet()) {
            categories.add(new Category(ServerData.uri(projectId, "Category", c.getKey()), c.getValue(), false));
        }
        return categories.toArray(new Category[0]);
    }

    public TimePoint[] getTimepoints(String projectId) throws RemoteException {
        ServerData.Project p = factory.session().projects.get(projectId);
        List<TimePoint> timePoints = new ArrayList<TimePoint>();
        for (String id : p == null ? new ArrayList<String>() : p.timePoints.keySet()) {
            timePoints.add(timePoint(p, id));
        }
        return timePoints.toArray(new TimePoint[0]);
    }

    public EnumOption[] getAllEnumOptionsForKey(String projectId, String fieldKey) throws RemoteException {
        ServerData d = factory.session();
        for (Map.Entry<String, String> e : d.enumKeys.entrySet()) {
            if (e.getValue().equals(fieldKey)) {
                return options(d.enumOptions.get(e.getKey()), null);
            }
        }
        return new EnumOption[0];
    }

    public EnumOption[] getAllEnumOptionsForId(String projectId, String enumId) throws RemoteException {
        return options(factory.session().enumOptions.get(enumId), null);
    }

    /** The options whose "control" list is absent or names the control value. */
    public EnumOption[] getEnumOptionsForIdWithControl(String projectId, String enumId, String controlType) throws RemoteException {
        return options(factory.session().enumOptions.get(enumId), controlType);
    }

    public long getOneDayLength() throws RemoteException {
        return factory.session().dayLength;
    }

    public CustomField getCustomField(String workItemUri, String key) throws RemoteException {
        ServerData d = factory.session();
        Item item = find(d, workItemUri);
        Map<String, String> state = item == null ? null : item.fieldsAt(ProjectService.parse(workItemUri).getLocalId().getRevision());
        if (state == null) {
            throw new RemoteException("no work item " + workItemUri);
        }
        return new CustomField(typed(state.get(key)));
    }

    private static Item find(ServerData d, String uri) throws RemoteException {
        IObjectId id = ProjectService.parse(uri);
        Item item = d.items.get(ProjectService.name(uri, "WorkItem"));
        return item != null && id.getContextId() != null && item.project.id.equals(id.getContextId().getContextName()) ? item : null;
    }

    /** Whole numbers come back as Integer, decimals as Double, anything else as text. */
    private static Object typed(String value) {
        if (value == null) {
            return null;
        }
        return value.matches("-?\\d{1,9}") ? Integer.valueOf(value) : value.matches("-?\\d*\\.\\d+") ? Double.valueOf(value) : value;
    }

    private static EnumOptionId option(String id) {
        return id == null ? null : new EnumOptionId(id);
    }

    private static TimePoint timePoint(ServerData.Project p, String id) {
        Element t = p.timePoints.get(id);
        return t == null ? null : new TimePoint(ServerData.uri(p.id, "TimePoint", id), id, t.getAttribute("name"),
                t.hasAttribute("closed") ? Boolean.valueOf(t.getAttribute("closed")) : null);
    }

    private static Revision revision(ServerData d, String name, boolean withLinks) {
        List<String> uris = new ArrayList<String>();
        for (String id : d.revisions.get(name)) {
            uris.add(ServerData.uri(d.item(id)));
        }
        return new Revision(ServerData.uri(ServerData.REPOSITORY, "Revision", name), withLinks && !uris.isEmpty() ? uris.toArray(new String[0]) : null);
    }

    private static EnumOption[] options(List<Element> all, String control) {
        List<EnumOption> options = new ArrayList<EnumOption>();
        for (Element o : all == null ? new ArrayList<Element>() : all) {
            if (control == null || !o.hasAttribute("control") || ServerData.split(o.getAttribute("control")).contains(control)) {
                List<Property> properties = new ArrayList<Property>();
                for (Element p : DOMHelper.getContainedElements(o, "property")) {
                    properties.add(new Property(p.getAttribute("key"), p.getAttribute("value")));
                }
                options.add(new EnumOption(o.getAttribute("id"), o.getAttribute("name"), properties.toArray(new Property[0])));
            }
        }
        return options.toArray(new EnumOption[0]);
    }

    /** The fields asked for (all when fields is null; custom fields as "customFields.key"), and always the URI. */
    private static WorkItem workItem(ServerData d, Item item, String uri, Map<String, String> state, String[] fields) {
        List<String> asked = fields == null ? null : Arrays.asList(fields);
        WorkItem wi = new WorkItem(uri, false);
        if (asked == null || asked.contains("id")) {
            wi.setId(item.id);
        }
        if (asked == null || asked.contains("project")) {
            wi.setProject(ProjectService.project(item.project));
        }
        if (asked == null || asked.contains("type")) {
            wi.setType(option(state.get("type")));
        }
        if (asked == null || asked.contains("status")) {
            wi.setStatus(option(state.get("status")));
        }
        if (asked == null || asked.contains("resolution")) {
            wi.setResolution(option(state.get("resolution")));
        }
        if (asked == null || asked.contains("timePoint")) {
            wi.setTimePoint(timePoint(item.project, state.get("timePoint")));
        }
        if (asked == null || asked.contains("initialEstimate")) {
            wi.setInitialEstimate(state.get("initialEstimate"));
        }
        if (asked == null || asked.contains("remainingEstimate")) {
            wi.setRemainingEstimate(state.get("remainingEstimate"));
        }
        if (asked == null || asked.contains("timeSpent")) {
            wi.setTimeSpent(state.get("timeSpent"));
        }
        if ((asked == null || asked.contains("linkedWorkItems")) && !item.links.isEmpty()) {
            List<LinkedWorkItem> links = new ArrayList<LinkedWorkItem>();
            for (String[] link : item.links) {
                links.add(new LinkedWorkItem(new EnumOptionId(link[0]), ServerData.uri(d.item(link[1]))));
            }
            wi.setLinkedWorkItems(links.toArray(new LinkedWorkItem[0]));
        }
        List<CustomField> custom = new ArrayList<CustomField>();
        for (String f : asked == null ? new ArrayList<String>() : asked) {
            if (f.startsWith("customFields.")) {
                custom.add(new CustomField(typed(state.get(f.substring("customFields.".length())))));
            }
        }
        if (!custom.isEmpty()) {
            wi.setCustomFields(custom.toArray(new CustomField[0]));
        }
        return wi;
    }
}
