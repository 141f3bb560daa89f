/*
 * Computes how accurately a project's planned work items were estimated, counting an item as
 * correct when its initial estimate covers the remaining estimate plus the time spent. The set of
 * wrongly estimated item URIs is kept in the collections store between runs. When that set can be
 * read and the context lists changed items, only those items are re-queried and the set is
 * patched. Otherwise every planned item is checked against a new empty set. The set is written
 * back before a two-bucket distribution (correct, incorrect) is built and scored as correct /
 * planned.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.logging.Logger;
import com.cydevia.core.util.types.duration.DurationTime;
import com.cydevia.core.util.types.duration.DurationTimeFactory;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.collectionstore.CollectionValue;
import com.cydevia.maven.qcentre.collectionstore.CollectionsStore;
import com.cydevia.maven.qcentre.collectionstore.ICollectionValue;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IProjectValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValue;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.IntValue;
import com.cydevia.maven.qcentre.gauges.values.impl.ValueMetaData;
import com.cydevia.maven.qcentre.gauges.workitems.IWorkItemsGaugeContext;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.location.ILocation;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.apache.maven.execution.MavenSession;

public class WorkItemsPlanningAccuracyGauge implements IProjectValueGauge
{

    /**
     * Metric key used for the stored collection, the distribution and the message lookups in
     * getValueMetaData.
     */
    public final static String KEY = "WORKITEMS-PLANNING-ACCURACY";

    /**
     * Value keys shared by the distribution values and the meta data map; the two must match for
     * labels to resolve.
     */
    private static final String KEY_CORRECT = "correct";

    private static final String KEY_INCORRECT = "incorrect";

    private MavenSession session;

    /**
     * Supplies the tracker service and the queries; trackerService is set from it again on each
     * gaugeValue call.
     */
    private final WSClientHelper.IWSClient wsClient;

    private TrackerWebService trackerService;

    /**
     * Only these fields are requested per work item, which is all that correctlyPlanned reads.
     */
    private static final String[] FIELDS = new String[]
    { "initialEstimate", "remainingEstimate", "timeSpent" };

    private final static String PROTO_WORK_ITEM = "WorkItem";

    public WorkItemsPlanningAccuracyGauge(MavenSession session, WSClientHelper.IWSClient wsClient)
    {
        this.session = session;
        this.wsClient = wsClient;
    }

    public String getKey()
    {
        return KEY;
    }

    public String getCategory()
    {
        return "WorkItems";
    }

    /**
     * Any failure other than MetricsException is wrapped in a MetricsException, so callers see one
     * checked type.
     */
    public IValue gaugeValue(String projectId, IGaugeContext context) throws MetricsException
    {
        try
        {
            Logger log = Logger.getLogger(this);
            this.trackerService = this.wsClient.getTrackerService();
            IWorkItemsGaugeContext ctx = (IWorkItemsGaugeContext) context;

            ILocation repoPath = WSClientHelper.getProjectLocation(wsClient, projectId);

            // get all planned work item uris
            String testQuery = PlanningCoverageGauge.getPlannedQuery(projectId);
            // The full planned set is always queried, even in incremental mode, because it is the
            // denominator of the score and the source of the correct count.
            Collection allEstimatedURIs = QueryUtils.doItemUrisQuery(this.wsClient, testQuery, null);

            // get the URIs to check and the set of incorrectly estimated work items
            Collection toCheckURIs = allEstimatedURIs;
            ICollectionValue collectionValue = null;
            try
            {
                collectionValue = CollectionsStore.getInstance().read(this.session, PROTO_WORK_ITEM, getKey(), repoPath,
                        new HashSet());
            }
            catch (Exception e)
            {
                // A failed read leaves collectionValue null, which forces the full calculation
                // below.
                log.error("Failed to read stored planning accuracy info - will calculate it from scratch");
            }

            // Incremental mode needs both a stored set and a non-null change list; either one
            // missing means a full recount.
            if (collectionValue != null && ctx.getChangedWorkItemUris() != null)
            {
                // calculate incrementally
                toCheckURIs = ctx.getChangedWorkItemUris();
                if (log.isDebugEnabled())
                {
                    log.debug("starting incremental calculation");
                    log.debug("there are " + toCheckURIs.size() + " changed work items: " + toCheckURIs);
                }
            }
            else
            {
                // calculate from scratch
                if (log.isDebugEnabled())
                {
                    log.debug("starting fresh calculation for " + allEstimatedURIs.size() + " work items");
                }
                collectionValue = new CollectionValue(PROTO_WORK_ITEM, getKey(), new HashSet(), null);
                // All URIs in the full case came from the planned query, so a null testQuery skips
                // the per-item planned check below; in incremental mode the changed items still
                // need that check.
                testQuery = null;
            }
            // All changes below are made on the collection returned by collectionValue, and
            // collectionValue is what gets stored afterwards.
            Collection badEstimatedIds = collectionValue.getCollection();

            long oneDayLength = trackerService.getOneDayLength();
            // get the work items information for the URIs to check
            WorkItem[] wis;
            SubterraURI subterraURI;
            WorkItem item;
            String urisQuery;
            // URIs are queried in batches of at most 100 to keep each tracker query bounded; 250
            // changed items give three queries.
            Collection<Collection> split = WSClientHelper.split(toCheckURIs, 100);

            for (Iterator it = split.iterator(); it.hasNext();)
            {
                Collection uris = (Collection) it.next();
                urisQuery = WSClientHelper.getWorkItemsQuery(uris);
                wis = this.trackerService.queryWorkItems(urisQuery, null, FIELDS);
                for (int i = 0; wis != null && i < wis.length; i++)
                {
                    item = wis[i];
                    subterraURI = SubterraURI.getSubterraURI(item.getUri());
                    // Unresolvable items, and in incremental mode items that no longer meet the
                    // planned criteria, are removed from the set so they cannot count as
                    // incorrect.
                    if ((item != null) && !item.isUnresolvable() && // no info available
                            (testQuery == null || PlanningCoverageGauge.satisfiesPlannedQuery(item)) // work items to consider
                    )
                    {
                        if (correctlyPlanned(item, oneDayLength))
                        {
                            // Removal is needed in incremental mode, where a previously bad item
                            // may now be estimated correctly.
                            badEstimatedIds.remove(subterraURI);

                        }
                        else
                        {
                            badEstimatedIds.add(subterraURI);
                        }
                    }
                    else
                    {
                        // not to consider
                        badEstimatedIds.remove(subterraURI);
                    }
                }
            }

            if (log.isDebugEnabled())
            {
                log.debug(badEstimatedIds.size() + " incorrectly estimated work items found: " + badEstimatedIds);
            }

            // save updated collection values for future incremental calculations
            CollectionsStore.getInstance().store(this.session, collectionValue, repoPath);

            // Correct is derived, not counted: 40 planned items with 6 in the set give 34 correct
            // and 6 incorrect.
            IDistributionValue correct = new DistributionValue(new IntValue(allEstimatedURIs.size() - badEstimatedIds.size()),
                    null, KEY_CORRECT);
            IDistributionValue incorrect = new DistributionValue(new IntValue(badEstimatedIds.size()), null, KEY_INCORRECT);

            Distribution dist = new Distribution(new IDistributionValue[]
            { correct, incorrect });

            dist.setHasScore(true);
            dist.setScoreCategory("Planning");
            if (dist.isEmpty())
            {
                // An empty distribution gets NaN instead of a ratio.
                dist.setScore(Double.NaN);
            }
            else
            {
                // Score is the correct share of planned items, e.g. 34 / 40 = 0.85.
                dist.setScore(((double) (allEstimatedURIs.size() - badEstimatedIds.size())) / allEstimatedURIs.size());
            }
            dist.setMetaData(getValueMetaData(projectId));

            return dist;
        }
        catch (MetricsException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new MetricsException(e);
        }
    }

    /**
     * Example: initial 5d, remaining 2d, spent 3d gives 5d >= 5d, so correct; with spent 4d it is
     * incorrect.
     */
    private boolean correctlyPlanned(WorkItem workItem, long oneDayLength)
    {
        String initial = workItem.getInitialEstimate();
        String remaining = workItem.getRemainingEstimate();
        String spent = workItem.getTimeSpent();

        return getLength(initial, oneDayLength) >= getLength(remaining, oneDayLength) + getLength(spent, oneDayLength);
    }

    private long getLength(String duration, long oneDayLength)
    {
        // A missing estimate counts as zero, so an item with no fields set passes (0 >= 0) and one
        // with only time spent fails.
        if (duration == null)
        {
            return 0;
        }

        // oneDayLength, read from the tracker, sets how a day in the estimate string converts to a
        // length, so all three values share one unit.
        DurationTime d = DurationTimeFactory.defaultEstimateInstance().parseDuration(duration);
        return d.getLength(oneDayLength);
    }

    /**
     * Labels and description come from Messages under KEY, with one sub-label per value key.
     */
    public IValueMetaData getValueMetaData(String projectId) throws MetricsException
    {

        Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();

        String correctLabel = Messages.getInstance().getMetricValueLabel(KEY, KEY_CORRECT);
        map.put(KEY_CORRECT, new ValueMetaData(correctLabel, null));

        String incorrectLabel = Messages.getInstance().getMetricValueLabel(KEY, KEY_INCORRECT);
        map.put(KEY_INCORRECT, new ValueMetaData(incorrectLabel, null));

        String label = Messages.getInstance().getMetricLabel(KEY);
        String description = Messages.getInstance().getMetricDescription(KEY);

        return new DistributionValueMetaData(label, description, map);

    }

}
