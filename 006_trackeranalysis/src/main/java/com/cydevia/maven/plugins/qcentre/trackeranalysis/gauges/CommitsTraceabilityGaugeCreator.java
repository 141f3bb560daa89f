/*
 * Measures how many of a repository path's non-internal revisions can be traced through their
 * linked work items to a covered work item. The creator turns each configuration entry into a
 * gauge. gaugeValue lists the revisions, reads them in batches of 100 and preloads their linked
 * items into a TraceabilityCache. It then walks each revision's items depth-first with
 * processWorkItem along the links Traceability yields. Untraceable revisions are stored as a named
 * collection and returned as a traceable/untraceable distribution with a score. When the coverage
 * query is empty, any resolvable linked item makes its revision traceable.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.types.Revision;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.logging.Logger;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.config.EntryElement;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.collectionstore.CollectionValue;
import com.cydevia.maven.qcentre.collectionstore.CollectionsStore;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.CollectionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValue;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.IntValue;
import com.cydevia.maven.qcentre.gauges.values.impl.ValueMetaData;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.location.ILocation;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.maven.execution.MavenSession;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.w3c.dom.Element;

public class CommitsTraceabilityGaugeCreator extends AbstractTraceabilityGaugeCreator {

    private static final Logger log = Logger.getLogger(CommitsTraceabilityGaugeCreator.class);

    /**
     * The session is used to store the collection of untraceable revisions; the repository is
     * handed to RevisionsHelper to list revisions.
     */
    private final MavenSession session;
    private final SVNRepository repository;

    public CommitsTraceabilityGaugeCreator(MavenSession session, SVNRepository repository) {
        this.session = session;
        this.repository = repository;
    }

    /**
     * These keys name both the distribution entries and their labels in Messages.
     */
    private static final String KEY_TRACEABLE = "traceable";
    private static final String KEY_UNTRACEABLE = "untraceable";

    private static final String MESSAGES_KEY = "commits-traceability";

    public String getValueType() {
        return MESSAGES_KEY;
    }

    /**
     * The entry supplies the gauge key, label and description, plus the value element that
     * configures Traceability and the stored collection.
     */
    public IPathValueGauge createGauge(Element cfgEl) throws MetricsException {
        return new CommitsTraceabilityGauge(EntryElement.parse(cfgEl));
    }

    /**
     * Inner class so it can use the creator's session, repository and category.
     */
    private class CommitsTraceabilityGauge implements IPathValueGauge {

        private IValueMetaData metaData = null;
        private String key;
        private Traceability traceability;
        private Element valueEl;
        private String label;
        private String description;
        /**
         * Set afresh, together with traceability, on each gaugeValue call from that call's
         * context.
         */
        private TraceabilityCache cache;

        public CommitsTraceabilityGauge(EntryElement entryElement) {
            this.key = entryElement.getKey();
            this.label = entryElement.getLabel();
            this.description = entryElement.getDescription();
            this.valueEl = entryElement.getValueElement();
        }

        public String getCategory() {
            return CommitsTraceabilityGaugeCreator.this.getCategory();
        }

        public String getKey() {
            return key;
        }

        public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
            WSClientHelper.IWSClient wsClient = context.getWSClient();
            // The cache comes from the context, so gauges sharing a context share work items
            // already read.
            this.cache = TraceabilityCache.getInstance(context);
            this.traceability = new Traceability(wsClient, cache, valueEl);
            try {
                RevisionsHelper revHelper = new RevisionsHelper(session, repository, wsClient);
                Collection<String> revs = revHelper.getProjectRevisions(repoPath);
                log.info("Found " + revs.size() + " non-internal revisions of " + repoPath.getLocationPath());

                // The collection's set receives the URIs of untraceable revisions and is what gets
                // stored under the gauge key.
                CollectionValue collectionValue = new CollectionValue("Revision", key, new HashSet<SubterraURI>(), valueEl);
                Collection untraceableUris = collectionValue.getCollection();

                // Null means there is no coverage query. The set also grows during the walks: when
                // a covered item is reached, every item on the path leading to it is added, so
                // later walks stop at those items.
                Set coveredUris = null;
                if (!empty(traceability.getCoverageQuery())) {
                    coveredUris = new HashSet<>(Arrays.asList(wsClient.getTrackerService().queryWorkItemUris(traceability.getCoverageQuery(), null)));
                }

                // Items whose walk did not reach coverage, kept across all revisions so that a
                // later walk reaching one gives up at once.
                Set<String> uncoveredUris = new HashSet<>();

                Collection<Collection> revisionCols = WSClientHelper.split(revs, 100);
                // Only the linkedWorkItems field of each revision is requested.
                String[] fields = new String[] { "linkedWorkItems" };
                for (Iterator it = revisionCols.iterator(); it.hasNext();) {
                    Collection revisionNames = (Collection) it.next();
                    String query = WSClientHelper.getRevisionsQuery(revisionNames);
                    Revision[] revisions = wsClient.getTrackerService().queryRevisions(query, null, fields);
                    if (revisions != null) {
                        // all work items of the all revisions
                        Set<String> workItemUris = new HashSet<>();
                        for (int i = 0; i < revisions.length; i++) {
                            Revision revision = revisions[i];
                            String[] linkedWorkItemURIs = revision.getLinkedWorkItemURIs();
                            if (linkedWorkItemURIs == null) {
                                continue;
                            }
                            // Only a warning; all of these links are still collected and followed.
                            if (linkedWorkItemURIs.length > 100) {
                                log.warn("Revision with more than 100 linked work items found: revision=" + revision.getUri());
                            }
                            workItemUris.addAll(Arrays.asList(linkedWorkItemURIs));
                        }
                        
                        log.info("Processing " + revisions.length + " revisions, total linked work items " + workItemUris.size());
                        // bulk-read all the linked work items into the cache
                        cache.getWorkItems(workItemUris);
                        
                        for (int i = 0; i < revisions.length; i++) {
                            Revision revision = revisions[i];
                            boolean traceable = false;
                            String[] linkedUris = revision.getLinkedWorkItemURIs();
                            WorkItem[] items = linkedUris != null ? cache.getWorkItems(Arrays
                                    .asList(linkedUris)) : new WorkItem[0];
                            for (int j = 0; j < items.length; j++) {
                                WorkItem item = items[j];
                                if (item.isUnresolvable()) {
                                    continue;
                                }
                                // Each linked item starts a new traversal set; if its walk fails,
                                // every item it visited is marked uncovered and the revision's
                                // next linked item is tried.
                                Set traversedUris = new HashSet();
                                if (processWorkItem(item, traceability, new HashSet<String>(), coveredUris, uncoveredUris, traversedUris)) {
                                    traceable = true;
                                    break;
                                } else {
                                    uncoveredUris.addAll(traversedUris);
                                }
                            }

                            // A revision with no linked items, or only unresolvable ones, counts
                            // as untraceable.
                            if (!traceable) {
                                untraceableUris.add(SubterraURI.getSubterraURI(revision.getUri()));
                            }
                        }
                    }
                }
                log.info(untraceableUris.size() + " revisions are not traceable");
                CollectionsStore.getInstance().store(session, collectionValue, repoPath);

                // Example: 40 revisions with 10 untraceable give 30 traceable and a score of 1.0 -
                // 10/40 = 0.75.
                IDistributionValue traceable = new DistributionValue(new IntValue(revs.size() - untraceableUris.size()), null, KEY_TRACEABLE);
                IDistributionValue untraceable = new DistributionValue(new IntValue(untraceableUris.size()), null, KEY_UNTRACEABLE);
                Distribution distribution = new Distribution(new IDistributionValue[] { traceable,
                        untraceable });
                distribution.setHasScore(true);
                distribution.setScoreCategory("Traceability");
                if (distribution.isEmpty()) {
                    // no commits - nothing to display
                    distribution.setScore(Double.NaN);
                } else {
                    distribution.setScore(1.0 - (double) untraceableUris.size() / revs.size());
                }
                distribution.setMetaData(getValueMetaData(repoPath));
                return distribution;
            } catch (MetricsException e) {
                throw e;
            } catch (Exception e) {
                throw new MetricsException(e);
            }
        }

        private boolean empty(String s) {
            return s == null || s.trim().length() == 0;
        }

        /**
         * Returns true if this item, or any resolvable item reachable through trace.getNextLevel,
         * is covered. traversedUris stops cycles: an item already seen in this walk returns true
         * only if it is covered or there is no coverage query. predecessorUris holds the path from
         * the revision's linked item to this one, and reaching a covered item adds that path to
         * coveredUris. Example: A links to B, B to C, and C is covered; at C, A and B become
         * covered, so a later revision linked to B succeeds at once.
         */
        private boolean processWorkItem(WorkItem workItem, Traceability trace, Set predecessorUris, Set coveredUris, Set uncoveredUris, Set traversedUris) throws Exception {
            if(log.isDebugEnabled()) {
                log.debug("processWorkItem: " + workItem.getUri());
            }
            String uri = workItem.getUri();
            if(traversedUris.contains(uri)) {
                return coveredUris == null || coveredUris.contains(uri);
            }
            traversedUris.add(uri);
            // For an item that is not covered, a known-uncovered item fails at once; any other
            // falls through to search its next level.
            if(coveredUris != null && !coveredUris.contains(uri)) {
                // work item haven't been traced - recurse
                if(uncoveredUris.contains(uri)) {
                    // work item was already found to be untraceable
                    return false;
                }
            } else {
                // Without a coverage query every item counts as covered, so the first resolvable
                // linked item makes the revision traceable.
                if(coveredUris != null) {
                    coveredUris.addAll(predecessorUris);
                }
                return true;
            }
            WorkItem[] nextWIs = trace.getNextLevel(workItem);
            for (int i = 0; i < nextWIs.length; i++) {
                WorkItem nextWI = nextWIs[i];
                if(nextWI.isUnresolvable()) {
                    continue;
                }
                // Each branch gets its own copy of the path, so sibling items are never recorded
                // as predecessors of each other.
                Set predecessorUrisNext = new HashSet(predecessorUris);
                predecessorUrisNext.add(uri);
                if(processWorkItem(nextWI, trace, predecessorUrisNext, coveredUris, uncoveredUris, traversedUris)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Built once and cached, so the path of the first call is the one that the untraceable
         * entry's collection metadata refers to.
         */
        public IValueMetaData getValueMetaData(ILocation path) throws MetricsException {
            if (metaData == null) {
                Map<String, IValueMetaData> map = new HashMap<>();
                String traceableLabel = Messages.getInstance().getMetricValueLabel(
                        MESSAGES_KEY, KEY_TRACEABLE);
                map.put(KEY_TRACEABLE, new ValueMetaData(traceableLabel, null));
                String untraceableLabel = Messages.getInstance().getMetricValueLabel(MESSAGES_KEY,
                        KEY_UNTRACEABLE);
                // "Revision" and key match the CollectionValue built in gaugeValue, which links
                // this entry to the stored collection.
                map.put(KEY_UNTRACEABLE, new CollectionValueMetaData(untraceableLabel, key,
                        "Revision", path));
                metaData = new DistributionValueMetaData(label, description, map, null);
            }
            return metaData;
        }
    }
}
