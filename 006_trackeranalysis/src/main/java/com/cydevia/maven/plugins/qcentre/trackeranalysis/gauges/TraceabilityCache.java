/*
 * Keeps work items by URI string so that repeated traceability steps do not fetch the same item
 * twice. getInstance stores one instance in the gauge context's data map under a fixed key, so
 * every caller using that context shares the entries. getWorkItem fetches a single missing item,
 * while getWorkItems splits its URIs into cached and missing ones and fetches all the missing ones
 * in one tracker query. Entries are only ever added, never removed.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.subterra.base.SubterraURI;

import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.rpc.ServiceException;

public class TraceabilityCache {
    private static final String CONTEXT_KEY = "TraceabilityCache";

    private WSClientHelper.IWSClient wsClient;

    private Map<String, WorkItem> cache;

    public TraceabilityCache(WSClientHelper.IWSClient wsClient) {
        super();
        this.wsClient = wsClient;
        this.cache = new HashMap<String, WorkItem>();
    }

    /**
     * The first call for a context creates the cache with that context's web-service client; every
     * later call returns the same stored instance.
     */
    public static TraceabilityCache getInstance(IGaugeContext context) {
        TraceabilityCache instance = (TraceabilityCache) context.getContextData().get(CONTEXT_KEY);
        if (instance == null) {
            instance = new TraceabilityCache(context.getWSClient());
            context.getContextData().put(CONTEXT_KEY, instance);
        }

        return instance;
    }

    /**
     * Each item is keyed by its own URI, so a later item with the same URI replaces the earlier
     * one. A null array is ignored.
     */
    public void putAll(WorkItem[] workItems) {
        if (workItems == null) return;

        for (int i = 0; i < workItems.length; i++) {
            WorkItem workItem = workItems[i];
            cache.put(workItem.getUri(), workItem);
        }
    }

    /**
     * The containsKey check, rather than a null test on get, means that even a null result from
     * getWorkItemByUri is cached and not fetched again.
     */
    public WorkItem getWorkItem(String uri) throws RemoteException, ServiceException {
        if (cache.containsKey(uri)) {
            return cache.get(uri);
        } else {
            WorkItem workItem = WSClientHelper.getWorkItemByUri(wsClient, uri);
            this.cache.put(uri, workItem);
            return workItem;
        }
    }

    /**
     * Cached hits are added first, in the order the collection iterates, followed by the queried
     * items. Items the query does not return are simply absent, so the array can be shorter than
     * uris.
     */
    public WorkItem[] getWorkItems(Collection<String> uris) throws RemoteException, ServiceException, URISyntaxException {
        // An empty collection returns at once without a remote query.
        if (uris.isEmpty()) return new WorkItem[0];

        Collection<WorkItem> result = new ArrayList<WorkItem>(uris.size());
        Set<SubterraURI> unknownUris = new HashSet<SubterraURI>();
        Iterator iter = uris.iterator();
        while (iter.hasNext()) {
            String uri = (String) iter.next();
            if (cache.containsKey(uri)) result.add(cache.get(uri));
            else {
                unknownUris.add(SubterraURI.getSubterraURI(uri));
            }
        }

        // All misses are fetched in one query. The results are stored before being returned, so
        // later calls find them in the cache.
        if (!unknownUris.isEmpty()) {
            String query = WSClientHelper.getWorkItemsQuery(unknownUris);
            WorkItem[] items = wsClient.getTrackerService().queryWorkItems(query, null, Traceability.FIELDS);
            if (items != null) {
                putAll(items);
                for (int i = 0; i < items.length; i++) {
                    result.add(items[i]);
                }
            }
        }

        return result.toArray(new WorkItem[result.size()]);
    }

}
