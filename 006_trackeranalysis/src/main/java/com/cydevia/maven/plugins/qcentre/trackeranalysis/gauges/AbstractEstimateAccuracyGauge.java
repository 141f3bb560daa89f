/*
 * Computes project-wide totals of initial estimate, time spent, remaining estimate and per-item
 * estimate deviation over the work items that match the planned query; subclasses supply the gauge
 * key. gaugeEstimateInfo first returns totals already held in the gauge context. Otherwise it
 * loads totals saved in an XML report and, given a context and a list of changed items, adjusts
 * them incrementally; failing that, it sums every planned item afresh. addEstimates does the
 * signed per-item arithmetic, and the result is saved back to the report and placed in the context
 * for later gauges and runs.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.logging.Logger;
import com.cydevia.core.util.types.duration.DurationTime;
import com.cydevia.core.util.types.duration.DurationTimeFactory;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IProjectValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.ValueMetaData;
import com.cydevia.maven.qcentre.gauges.workitems.IWorkItemsGaugeContext;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.maven.qcentre.util.ReportUtils;
import com.cydevia.maven.qcentre.util.ReportsException;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.rpc.ServiceException;

import org.apache.maven.execution.MavenSession;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractEstimateAccuracyGauge implements IProjectValueGauge {

    /**
     * Key under which the computed EstimateInfo is kept in the context data, so further calls with
     * the same context return that object without querying the tracker.
     */
    private static final String ESTIMATE_INFO_CONTEXT_KEY = "estimatesInfo";

    private final MavenSession session;
    private final TrackerWebService trackerWebService;
    private final WSClientHelper.IWSClient wsClient;
    
    /**
     * Fields read for every work item, both current and at the previous revision; the same names
     * serve as attribute names in the saved report.
     */
    private String[] FIELDS = { "initialEstimate", "remainingEstimate", "timeSpent" };

    public AbstractEstimateAccuracyGauge(MavenSession session, WSClientHelper.IWSClient wsClient) throws ServiceException {
        this.session = session;
        this.wsClient = wsClient;
        this.trackerWebService = wsClient.getTrackerService();
    }

    public String getCategory() {
        return "WorkItems";
    }

    /**
     * Returns the project's totals from the context if present, else from the saved report updated
     * by the changed items, else by a full recount. A null context skips both the context lookup
     * and the incremental path. A non-null context that is not an IWorkItemsGaugeContext fails
     * with ClassCastException before the try block, so that exception is not wrapped in
     * MetricsException.
     */
    protected EstimateInfo gaugeEstimateInfo(String projectId, IGaugeContext context) throws MetricsException {
        EstimateInfo info;
        IWorkItemsGaugeContext ctx = (IWorkItemsGaugeContext) context;
        info = ctx == null ? null : (EstimateInfo) ctx.getContextData().get(ESTIMATE_INFO_CONTEXT_KEY);
        if (info != null) {
            return info;
        }
        
        try {
            Logger log = Logger.getLogger(this);
            
            TrackerWebService trackerService = wsClient.getTrackerService();
            ILocation repoLocation = WSClientHelper.getProjectLocation(wsClient, projectId);
            // Day length in force now, used to turn day-based durations of current work items into
            // lengths; previous values are subtracted with the day length stored in the saved
            // totals instead.
            long currentOneDayLength = trackerWebService.getOneDayLength();
            
            // first, try to read the estimate info from the saved data
            info = readEstimateInfo(repoLocation);
            
            // The incremental path needs stored totals, a context and a known list of changed items.
            // If any is null, everything is recalculated.
            if (info != null && ctx != null && ctx.getChangedWorkItemUris() != null) {    
                // only changed work items have to be processed
                //   by splitting them to those where the planned-query matches them 
                //   now, and those which matched them before, we can incrementally calculate
                //   the new info
                
                String previousRevision = ctx.getPreviousRevision();
                Collection<SubterraURI> changedUris = ctx.getChangedWorkItemUris();
                
                log.info("starting incremental calculation, previous estimates: " + info);
                if (log.isDebugEnabled()) {
                    log.debug("there are " + changedUris.size() + " changed work items: " + changedUris);
                }
                Collection<Collection> split = WSClientHelper.split(changedUris, 100);
                for (Iterator it = split.iterator(); it.hasNext();) {
                    Collection uris = (Collection) it.next();
                    String urisQuery = WSClientHelper.getWorkItemsQuery(uris);
                    WorkItem[] wis = trackerService.queryWorkItems(urisQuery, null, FIELDS);
                    // A null batch result changes nothing.
                    for (int i = 0; wis != null && i < wis.length; i++) {
                        WorkItem workItem = wis[i];
                        // An item adds its current values only if it matches the planned query
                        // now; an item that newly entered the plan adds its estimates and has
                        // nothing subtracted below.
                        if (PlanningCoverageGauge.satisfiesPlannedQuery(workItem)) {
                            addEstimates(workItem, info, currentOneDayLength, true);
                        }
                        
                        // Reads the same work item as it was at the previous revision, with the
                        // same three fields, to find what it contributed to the saved totals.
                        WorkItem oldWorkItem = WSClientHelper.getVersionedWorkItemWithFields(wsClient,
                                SubterraURI.getSubterraURI(workItem.getUri()), previousRevision, FIELDS);
                        // A null or unresolvable old item subtracts nothing; the subtraction
                        // converts durations with info.oneDayLength, the day length read from the
                        // saved totals.
                        if (oldWorkItem != null && !oldWorkItem.isUnresolvable() && 
                                PlanningCoverageGauge.satisfiesPlannedQuery(oldWorkItem)) {
                            // if the work item matched before, subtract its previous estimates
                            addEstimates(oldWorkItem, info, info.oneDayLength, false);
                        }
                    }
                }
            } else {
                // no info available, calculate everything from scratch
                String testQuery = PlanningCoverageGauge.getPlannedQuery(projectId);
                // Here the planned query's URIs define the full set, so unlike the incremental
                // path no per-item planned-query check is made.
                Collection<SubterraURI> allEstimatedUris = 
                    QueryUtils.doItemUrisQuery(wsClient, testQuery, null);
                
                log.info("starting fresh calculation for " + allEstimatedUris.size() + " work items");
                
                info = new EstimateInfo();
                // The day length used for this full count is recorded so later incremental runs
                // subtract old values with it.
                info.oneDayLength = currentOneDayLength;
                
                Collection<Collection> split = WSClientHelper.split(allEstimatedUris, 100);
                for (Collection uris: split) {
                    String urisQuery = WSClientHelper.getWorkItemsQuery(uris);
                    WorkItem[] wis = trackerService.queryWorkItems(urisQuery, null, FIELDS);
                    if (wis != null) {
                        for (int i = 0; i < wis.length; i++) {
                            WorkItem workItem = wis[i];
                            addEstimates(workItem, info, currentOneDayLength, true);
                        }
                    }
                }
            }
            
            // store the info for future runs
            saveEstimateInfo(info, repoLocation);
            // The report is saved first, so a failed save throws and the totals never reach the
            // context.
            if (ctx != null) ctx.getContextData().put(ESTIMATE_INFO_CONTEXT_KEY, info);
            if (log.isDebugEnabled()) {
                log.debug("calculated estimates: " + info);
            }
            
            return info;
        } catch (MetricsException e) {
            throw e;
        } catch (Exception e) {
            throw new MetricsException(e);
        }
    }

    private static final ILocation ESTIMATE_DATA_ID = Location.getLocation("WorkItem-ESTIMATES.xml");
    private static final String EL_ESTIMATES = "estimates";
    private static final String AT_DAY_LENGTH = "dayLength";
    private static final String AT_DIFFERENCE = "difference";

    /**
     * Writes the five totals as attributes of one estimates root element. A location carrying a
     * repository name is first rewritten to "/" plus that name followed by its relative part, the
     * same rewrite readEstimateInfo does, so both address the same report.
     */
    private void saveEstimateInfo(EstimateInfo info, ILocation repoPath)
            throws Exception {
        if (repoPath.containsRepositoryName()) {
            repoPath = Location.getLocation("/" + repoPath.getRepositoryName()).append(
                    repoPath.getRelativeLocation(Location.getLocation(repoPath.getRepositoryName(), "/", null)));
        }
        Document doc = DOMHelper.createDocument();
        Element rootEl = doc.createElement(EL_ESTIMATES);
        doc.appendChild(rootEl);
        rootEl.setAttribute("initialEstimate", String.valueOf(info.initial));
        rootEl.setAttribute("timeSpent", String.valueOf(info.spent));
        rootEl.setAttribute("remainingEstimate", String.valueOf(info.remaining));
        rootEl.setAttribute(AT_DIFFERENCE, String.valueOf(info.difference));
        // The day length is saved with the totals because the next incremental run subtracts
        // previous values using it.
        rootEl.setAttribute(AT_DAY_LENGTH, String.valueOf(info.oneDayLength));
        
        ReportUtils.setReport(session, doc, repoPath, Location.getLocation(".reports/xml/collections/").append(ESTIMATE_DATA_ID));
    }

    /**
     * Returns null, which forces a full recount, when the report cannot be read (the
     * ReportsException is logged) or yields no document or root element.
     */
    private EstimateInfo readEstimateInfo(ILocation repoPath) throws Exception {
        if (repoPath.containsRepositoryName()) {
            repoPath = Location.getLocation("/" + repoPath.getRepositoryName()).append(
                    repoPath.getRelativeLocation(Location.getLocation(repoPath.getRepositoryName(), "/", null)));
        }
        Document doc;
        try {
            doc = ReportUtils.getReport(
                    session, repoPath, ".reports/xml/collections/" + ESTIMATE_DATA_ID);
        } catch (ReportsException e) {
            Logger.getLogger(this).error("Failed to read stored estimate info - will calculate it from scratch", e);
            return null;
        }
        
        Element estimatesEl = doc != null ? doc.getDocumentElement() : null;
        if (estimatesEl == null) {
            return null;
        }
        
        EstimateInfo info = new EstimateInfo();
        info.initial = readLong(estimatesEl, "initialEstimate");
        info.spent = readLong(estimatesEl, "timeSpent");
        info.remaining = readLong(estimatesEl, "remainingEstimate");
        info.difference = readLong(estimatesEl, AT_DIFFERENCE);
        info.oneDayLength = readLong(estimatesEl, AT_DAY_LENGTH);
        
        return info;
    }

    /**
     * A missing attribute gives 0; a non-numeric value throws NumberFormatException, which
     * gaugeEstimateInfo wraps in MetricsException.
     */
    private long readLong(Element element, String attribute) {
        String value = DOMHelper.getAttributeValue(element, attribute);
        if (value == null) {
            return 0;
        }
        return Long.parseLong(value);
    }
    
    /**
     * Mutable running totals that toString treats as milliseconds; difference is the sum of
     * per-item absolute deviations, not the deviation of the totals.
     */
    public static class EstimateInfo {
        public long initial;
        public long spent;
        public long remaining;
        public long difference;
        public long oneDayLength;
        
        private static final long ONE_HOUR_MILLIS = 1000L * 60L * 60L;
        /**
         * Shared formatter in the default locale with at most two fraction digits; for example
         * 5400000 ms prints as 1.5 in an English locale.
         */
        private static NumberFormat format;
        static {
            format = NumberFormat.getNumberInstance();
            format.setMaximumFractionDigits(2);
        }
        @Override
        public String toString() {
            // Placeholders {3} and {4} appear out of order in the text to match the argument order
            // below: index 3 is oneDayLength and index 4 is difference.
            String msg = "EstimateInfo[init={0}h, spent={1}h, remain={2}h, difference={4}h, one day={3}h]";
            return MessageFormat.format(msg, toHours(initial), toHours(spent), toHours(remaining), toHours(oneDayLength), toHours(difference)); 
        }
        private String toHours(long time) {
            return format.format(time / (double) ONE_HOUR_MILLIS);
        }
    }
    
    /**
     * Adds (add true) or subtracts (add false) one item's durations, each converted with the given
     * day length; a field that parses to null contributes 0 and leaves its total unchanged.
     * Example: initial 8h, remaining 2h and spent 5h add 8h, 2h and 5h, plus |8 - 7| = 1h to
     * difference.
     */
    private void addEstimates(WorkItem workItem, EstimateInfo info, long oneDayLength, boolean add) {
        int sign = add ? 1 : -1;
        long initial = 0;
        DurationTime initialDuration = DurationTimeFactory.durationTime().parseDuration(workItem.getInitialEstimate());
        if (initialDuration != null) {
            initial = initialDuration.getLength(oneDayLength);
            info.initial += sign * initial;
        }
        
        long remaining = 0;
        DurationTime remainingDuration = DurationTimeFactory.durationTime().parseDuration(workItem.getRemainingEstimate());
        if (remainingDuration != null) {
            remaining = remainingDuration.getLength(oneDayLength);
            info.remaining += sign * remaining;
        }
        
        long spent = 0;
        DurationTime spentDuration = DurationTimeFactory.durationTime().parseDuration(workItem.getTimeSpent());
        if (spentDuration != null) {
            spent = spentDuration.getLength(oneDayLength);
            info.spent += sign * spent;
        }
        
        // Computed even when fields are missing, since those count as 0; for example, initial 4h
        // alone gives 4h. Being absolute, over- and underestimates of different items do not
        // cancel.
        long difference = Math.abs(initial - (remaining + spent));
        info.difference += sign * difference;
    }
    
    /**
     * Built once on first request and then reused; projectId has no effect. The "pos" and "neg"
     * labels and the overall label and description come from Messages, keyed by getKey().
     */
    private IValueMetaData metaData = null;
    public IValueMetaData getValueMetaData(String projectId) throws MetricsException {
        if(metaData == null) {
            Map<String, IValueMetaData> map = new HashMap<>();
            String posLabel = Messages.getInstance().getMetricValueLabel(getKey(), "pos");
            map.put("pos", new ValueMetaData(posLabel, null));
            String negLabel = Messages.getInstance().getMetricValueLabel(getKey(), "neg");
            map.put("neg", new ValueMetaData(negLabel, null));
            String label = Messages.getInstance().getMetricLabel(getKey());
            String description = Messages.getInstance().getMetricDescription(getKey());
            metaData = new DistributionValueMetaData(label, description, map);
        }
        return metaData;
    }
}
