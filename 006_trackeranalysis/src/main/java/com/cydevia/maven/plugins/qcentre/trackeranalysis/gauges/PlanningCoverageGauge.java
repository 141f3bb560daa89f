/*
 * Splits one project's work items into planned and not planned by their estimate fields, and
 * scores the project by the planned share. getValueMetaData builds both query strings and their
 * labels. gaugeValue reads those queries back from the metadata, counts each, and assembles a
 * two-entry Distribution with a score. getPlannedQuery and satisfiesPlannedQuery state the same
 * planned rule, one as a query and one as a check on a single WorkItem, so a change to one must be
 * matched in the other.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.logging.Logger;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IProjectValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IQueryValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValue;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.IntValue;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Gauges work items that are estimated vs those that are not. 
 */
public class PlanningCoverageGauge implements IProjectValueGauge {

    public static final String KEY_PLANNING_COVERAGE = "PLANNING-COVERAGE";
	/**
	 * The two value keys serve as map keys in the metadata, as the DistributionValue keys, and as
	 * message keys for the labels.
	 */
	private static final String VALUE_COVERED = "planned";
	private static final String VALUE_NOT_COVERED = "not-planned";
    
    private final WSClientHelper.IWSClient wsClient;

    public PlanningCoverageGauge(WSClientHelper.IWSClient wsClient) {
        super();
        this.wsClient = wsClient;
    }

    @Override
    public String getKey() {
        return KEY_PLANNING_COVERAGE;
    }

    @Override
    public String getCategory() {
        return "WorkItems";
    }

    @Override
    public IValue gaugeValue(String projectId, IGaugeContext context) throws MetricsException {
    	Logger log = Logger.getLogger(this);

        // covered
        IDistributionValueMetaData metaData = (IDistributionValueMetaData) getValueMetaData(projectId);        

        // The casts rely on getValueMetaData having stored a QueryValueMetaData under each key.
        IQueryValueMetaData coveredMeta = (IQueryValueMetaData) metaData.getValueMetaData(VALUE_COVERED);
		String coveredQuery = coveredMeta.getQuery();
        // No project id list is passed; the query string itself limits the count through its
        // project.id clause.
        int covered = QueryUtils.getItemQuerySize(wsClient, coveredQuery);

        IDistributionValue coveredValue = new DistributionValue(new IntValue(covered), null, VALUE_COVERED);
		if (log.isDebugEnabled()) {
        	log.debug(covered + " work items with filled estimates found, query: " + coveredQuery);
        }

        // not covered
        IQueryValueMetaData notCoveredMeta = (IQueryValueMetaData) metaData.getValueMetaData(VALUE_NOT_COVERED);
        String notCoveredQuery = notCoveredMeta.getQuery();
        int notCovered = QueryUtils.getItemQuerySize(wsClient, notCoveredQuery);

        IDistributionValue notCoveredValue = new DistributionValue(new IntValue(notCovered), null, VALUE_NOT_COVERED);
        if (log.isDebugEnabled()) {
        	log.debug(notCovered + " work items without filled estimates found, query: " + notCoveredQuery);
        }
        
        // The entries are ordered covered first, then not covered.
        Distribution distribution = new Distribution(new IDistributionValue[] {coveredValue, notCoveredValue});
		distribution.setHasScore(true);
		distribution.setScoreCategory("Planning");
        // The score is the planned share; with 30 planned and 10 not planned it is 30 / 40 = 0.75.
        distribution.setScore((double) covered / (covered + notCovered));
        // The metadata is built a second time here instead of reusing the instance read above.
        distribution.setMetaData(getValueMetaData(projectId));
        
        return distribution;
    }

	/**
	 * Both queries are limited to the project with a project.id clause. They are built as exact
	 * complements: planned means initial AND (spent OR remaining). By De Morgan, not planned is
	 * NOT initial OR (NOT remaining AND NOT spent), so the two counts together cover every work
	 * item in the project.
	 */
	public IValueMetaData getValueMetaData(String projectId) throws MetricsException {
        Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();

        String projectQuery = "project.id:" + projectId;
        String scope = ProjectUtils.getScope(projectId);
        String initialQuery = "NOT HAS_VALUE:initialEstimate";
        String spentQuery = "NOT HAS_VALUE:timeSpent";
        String remainingQuery = "NOT HAS_VALUE:remainingEstimate";

        // covered
        String coveredQuery = getPlannedQuery(projectId); 
        String coveredLabel = Messages.getInstance().getMetricValueLabel(getKey(), VALUE_COVERED);
        map.put(VALUE_COVERED, new QueryValueMetaData(coveredLabel, null, scope, coveredQuery));
        
		// not covered
		String notCoveredAQuery = projectQuery + " AND " + initialQuery;
		String notCoveredBQuery = projectQuery + " AND " + remainingQuery + " AND " + spentQuery;
        String notCoveredQuery = "(" + notCoveredAQuery + ") OR (" + notCoveredBQuery + ")";
        String notCoveredLabel = Messages.getInstance().getMetricValueLabel(getKey(), VALUE_NOT_COVERED);
        map.put(VALUE_NOT_COVERED, new QueryValueMetaData(notCoveredLabel, null, scope, notCoveredQuery));
        
        return new DistributionValueMetaData(Messages.getInstance().getMetricLabel(getKey()), Messages.getInstance().getMetricDescription(getKey()), 
                map, null);
	}

	/**
	 * (project AND initial AND spent) OR (project AND initial AND remaining), which equals project
	 * AND initial AND (spent OR remaining).
	 */
	public static String getPlannedQuery(String projectId) {
		String projectQuery = "project.id:" + projectId;
        String hasInitialQuery = "HAS_VALUE:initialEstimate";
        String hasSpentQuery = "HAS_VALUE:timeSpent";
        String hasRemainingQuery = "HAS_VALUE:remainingEstimate";
        String coveredAQuery = projectQuery + " AND " + hasInitialQuery + " AND " + hasSpentQuery;
		String coveredBQuery = projectQuery + " AND " + hasInitialQuery + " AND " + hasRemainingQuery;
        String coveredQuery = "(" + coveredAQuery + ") OR (" + coveredBQuery + ")";
		return coveredQuery;
	}

	/**
	 * A null field counts as having no value. For example, an item with an initial estimate, no
	 * time spent, and a remaining estimate passes, while one with no initial estimate fails
	 * whatever else it has.
	 */
	public static boolean satisfiesPlannedQuery(WorkItem workItem) {
		String initial = workItem.getInitialEstimate();
		String remaining = workItem.getRemainingEstimate();
		String spent = workItem.getTimeSpent();
		return initial != null && (remaining != null || spent != null); 
	}
	
}
