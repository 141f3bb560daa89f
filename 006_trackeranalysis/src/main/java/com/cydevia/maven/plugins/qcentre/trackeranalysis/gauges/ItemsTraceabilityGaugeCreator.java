/*
 * Builds configurable gauges that split the work items matched by a configured query into
 * traceable and untraceable ones. An item counts as traceable when following Traceability's
 * next-level links from it reaches an item returned by the coverage query. createGauge parses the
 * config element into an EntryElement, and the inner gauge reads its items query from the value
 * element. In gaugeValue, the covered URIs are fetched once and the input items are loaded in
 * groups of 100. Each item is walked depth-first by processWorkItem, and the untraceable URIs are
 * stored for the Maven session and location. The result is returned as a scored distribution.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.xml.DOMHelper;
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
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.location.ILocation;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.maven.execution.MavenSession;
import org.w3c.dom.Element;

public class ItemsTraceabilityGaugeCreator extends AbstractTraceabilityGaugeCreator {

	private static final Logger log = Logger.getLogger(ItemsTraceabilityGaugeCreator.class);
	
    private static final String EL_ITEMS_QUERY = "itemsQuery";
	
    private static final String ATTR_SCORE = "score";
	
    private final MavenSession session;
    
    private static final String KEY_TRACEABLE = "traceable";
    private static final String KEY_UNTRACEABLE = "untraceable";
    /**
     * This key serves both as the value type of the created gauges and as the message prefix for
     * the two bucket labels.
     */
    private static final String MESSAGES_KEY = "items-traceability";
    
	public ItemsTraceabilityGaugeCreator(MavenSession session) {
		this.session = session;
	}
	
	public String getValueType() {
		return MESSAGES_KEY;
	}

	
	@Override
	public IPathValueGauge createGauge(Element cfgEl) {
		return new ItemsTraceabilityGauge(EntryElement.parse(cfgEl));
	}

	/**
	 * The class is non-static so that it can reach the creator's session and getCategory.
	 */
	private class ItemsTraceabilityGauge implements IPathValueGauge {
		
		/**
		 * The metadata is built on the first getValueMetaData call, and later calls return that
		 * same object whatever repoPath they pass.
		 */
		private IValueMetaData metaData = null;
		
		private String key;
		private String label;
		private String description;
		
		private String itemsQuery;
		private Traceability traceability;
		
		private Element valueEl;
		private boolean scorable;

		public void setScorable(boolean scorable) {
			this.scorable = scorable;
		}
		
	    public ItemsTraceabilityGauge(EntryElement entryElement) {
	    	key = entryElement.getKey();
	    	label = entryElement.getLabel();
	    	description = entryElement.getDescription();
			valueEl = entryElement.getValueElement();
	    	itemsQuery = getItemsQuery(valueEl);
	    	scorable = isScoreable(valueEl);
	    }
	    
		public String getCategory() {
			return ItemsTraceabilityGaugeCreator.this.getCategory();
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
			
			WSClientHelper.IWSClient wsClient = context.getWSClient();
			// A new Traceability is built on each call, using this call's client, the context's
			// TraceabilityCache and the configured value element.
			traceability = new Traceability(wsClient, TraceabilityCache.getInstance(context), valueEl);
			
			try {
				
				// Only the first project id at the path is used to narrow the items query.
				String projectId = ProjectUtils.getProjectIds(wsClient, repoPath)[0];	
				String adjItemsQuery = QueryUtils.adjustQuery(itemsQuery, projectId);
				Collection<SubterraURI> workItemUris = QueryUtils.doItemUrisQuery(wsClient, adjItemsQuery, null);
				log.info(String.format("Found %d input work items in %s", workItemUris.size(), repoPath.getLocationPath()));
				
				// The collection starts empty; untraceable URIs are added to the set returned by
				// getCollection(), and this same collectionValue is stored afterwards.
				final CollectionValue collectionValue = new CollectionValue("WorkItem", key, new HashSet<SubterraURI>(), valueEl) ;
				
				TrackerWebService trackerService = wsClient.getTrackerService();
	
				String[] coveredUrisArray = trackerService.queryWorkItemUris(traceability.getCoverageQuery(), null);
				// A null answer becomes an empty set; then no walk can reach a covered item, and
				// every resolvable input item ends up untraceable.
				final Set<String> coveredUris = (coveredUrisArray != null) ? new HashSet<String>(Arrays.asList(coveredUrisArray)) : new HashSet<String>();
				log.info("Found " + coveredUris.size() + " covered work items");
				
				Collection<SubterraURI> untraceableUris = collectionValue.getCollection();
				// coveredUris and uncoveredUris are shared by every walk in this call and grow as
				// results are learned, so later items can stop early at URIs that are already
				// settled.
				final Set<String> uncoveredUris = new HashSet<String>();
				
				// One queryWorkItems call is made per group of 100 URIs, fetching only
				// Traceability.FIELDS.
				Collection<Collection> split = WSClientHelper.split(workItemUris, 100);
				
				for (Iterator it = split.iterator(); it.hasNext();){
					
					Collection uris = (Collection)it.next();
					
					String urisQuery =  WSClientHelper.getWorkItemsQuery(uris);

					WorkItem[] workItems = trackerService.queryWorkItems(urisQuery, null, Traceability.FIELDS);
	
					if (workItems != null) {
					
						for (int i = 0; i < workItems.length; i++) {

							WorkItem workItem = workItems[i];

							// Unresolvable inputs are skipped but stay in workItemUris.size(), so
							// they land in the traceable count. For example, 10 inputs with 2
							// unresolvable and 3 untraceable give 7 traceable.
							if (workItem.isUnresolvable()) {
								continue;
							}							
							
							// traversedUris is fresh for each input item; when the walk fails,
							// everything it visited is marked uncovered.
							final Set<String> traversedUris = new HashSet<String>();
							
							if (!processWorkItem(workItem, traceability, new HashSet<String>(), coveredUris, uncoveredUris, traversedUris)) {
								uncoveredUris.addAll(traversedUris);
								untraceableUris.add(SubterraURI.getSubterraURI(workItem.getUri()));
							}
						}
					}
				}
					
				log.info(untraceableUris.size() + " work items are not traceable");
				
				CollectionsStore.getInstance().store(session, collectionValue, repoPath);
				
				// The traceable count is derived as the total minus the untraceable count, rather
				// than counted directly.
				IDistributionValue traceable = new DistributionValue(new IntValue(workItemUris.size() - untraceableUris.size()), null, KEY_TRACEABLE);
				IDistributionValue untraceable = new DistributionValue(new IntValue(untraceableUris.size()), null, KEY_UNTRACEABLE);
				Distribution distribution = new Distribution(new IDistributionValue[]{traceable, untraceable});
				
				if (scorable) {
					distribution.setHasScore(true);
					distribution.setScoreCategory("Traceability");
					// The score is the traceable fraction; for example, 40 items with 10
					// untraceable give 1 - 10/40 = 0.75.
					distribution.setScore(1.0 - (double)untraceableUris.size() / workItemUris.size());
				}
				
				// Meta-Data
				
				distribution.setMetaData(getValueMetaData(repoPath));
				
				return distribution;
				
			} catch (MetricsException e) {
				throw e;
			} catch (Exception e) {
				throw new MetricsException(e);	
			}

		}

		/**
		 * Runs a depth-first walk from workItem along trace.getNextLevel and returns true as soon
		 * as a covered URI is reached. predecessorUris holds the path leading to the current item,
		 * and traversedUris holds everything visited in this walk.
		 */
		private boolean processWorkItem(WorkItem workItem, Traceability trace, Set predecessorUris, Set coveredUris, Set uncoveredUris, Set traversedUris) throws Exception {
			
			if (log.isDebugEnabled()) {
				log.debug("processWorkItem: " + workItem.getUri());
			}
			
			String uri = workItem.getUri();
			
			// A URI seen before in this walk is answered from coveredUris rather than walked
			// again, which stops cycles from recursing forever.
			if (traversedUris.contains(uri)) {
				return coveredUris.contains(uri);
			}
			
			traversedUris.add(uri);
			
			if (coveredUris.contains(uri)) {
				// The whole path is marked covered. For a chain A→B→C where C is covered, reaching
				// C adds A and B.
				coveredUris.addAll(predecessorUris);
				return true;
			}
			
			// URIs already known to be uncovered from earlier walks end the branch without
			// querying their links.
			if (uncoveredUris.contains(uri)) {
				return false;
			}
			
			WorkItem[] nextWIs = trace.getNextLevel(workItem);
			
			for (int i = 0; i < nextWIs.length; i++) {
				
				WorkItem nextWI = nextWIs[i];	
				
				if (nextWI.isUnresolvable()) {
					continue;
				}
				
				// Each branch gets its own copy of the path, so sibling branches do not see each
				// other's predecessors.
				Set predecessorUrisNext = new HashSet(predecessorUris);
				predecessorUrisNext.add(uri);
				if (processWorkItem(nextWI, trace, predecessorUrisNext, coveredUris, uncoveredUris, traversedUris)) {
					// The walk stops at the first covered branch, and the remaining siblings are
					// not visited.
					return true;
				}
			}
			
			return false;
		}
		
		public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {		
			
			if (metaData == null) {
			
				Map<String,IValueMetaData> map = new HashMap<String,IValueMetaData>();
		
				String traceableLabel = Messages.getInstance().getMetricValueLabel(MESSAGES_KEY, KEY_TRACEABLE);
				map.put(KEY_TRACEABLE, new ValueMetaData(traceableLabel, null));		
					
				String untraceableLabel = Messages.getInstance().getMetricValueLabel(MESSAGES_KEY, KEY_UNTRACEABLE);
				// The untraceable bucket refers to the stored collection by the gauge key, the
				// "WorkItem" type and the path; the traceable bucket is a plain label.
				map.put(KEY_UNTRACEABLE, new CollectionValueMetaData(untraceableLabel, key, "WorkItem", repoPath));
		
				metaData = new DistributionValueMetaData(label, description, map, null);
			}
			
			return metaData;
		}
		
	    private String getItemsQuery(Element cfgEl) {
	    	
			// The items query is the text of the itemsQuery child of the value element.
			Element itemsQueryEl = DOMHelper.getContainedElement(cfgEl, EL_ITEMS_QUERY);
			
			return DOMHelper.getContainedText(itemsQueryEl);
	    }	
	    
	    private boolean isScoreable(Element cfgEl) {
			return true;
	    }
	    
	}
}
