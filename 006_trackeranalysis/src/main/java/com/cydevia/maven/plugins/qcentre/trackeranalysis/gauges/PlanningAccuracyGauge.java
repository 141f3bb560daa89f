/*
 * Measures, for the unresolved work items in the projects under a path, the share of planned items
 * that are not delayed. One count query takes unresolved items whose time point date matches the
 * range built up to the current date ("delayed"). A second takes unresolved items with any time
 * point ("planned"). The result is (planned − delayed) / planned as a PercentValue, or an
 * EmptyValue when nothing is planned. getValueMetaData exposes the same two groups as the "neg"
 * and "pos" drill-down queries.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.EmptyValue;
import com.cydevia.maven.qcentre.gauges.values.impl.PercentValue;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.location.ILocation;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PlanningAccuracyGauge implements IPathValueGauge {
    public static final String KEY = "PLANNING-ACCURACY";

    private final WSClientHelper.IWSClient wsClient;

    public PlanningAccuracyGauge(WSClientHelper.IWSClient wsClient) {
        super();
        this.wsClient = wsClient;
    }

    public String getCategory() {
        return "WorkItems";
    }

    @Override
    public String getKey() {
        return KEY;
    }

    @Override
    public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
        String[] projectIds = ProjectUtils.getProjectIds(wsClient, repoPath);

        // The date clause comes from QueryUtils.fromToDateOnlyQuery with a null start and the
        // current date as the end.
        String delayedQuery = "NOT HAS_VALUE:resolution AND timePoint.time:"
                + QueryUtils.fromToDateOnlyQuery(null, new Date());
        int delayed = QueryUtils.getItemQuerySize(wsClient, delayedQuery, projectIds);

        String plannedQuery = "NOT HAS_VALUE:resolution AND HAS_VALUE:timePoint.id";
        int planned = QueryUtils.getItemQuerySize(wsClient, plannedQuery, projectIds);

        // The guard keeps the division away from a zero denominator. For example, planned 20 and
        // delayed 5 gives (20 − 5) / 20 = 0.75.
        if (planned > 0) {
            double positive = (double) (planned  - delayed) / planned;
            
            PercentValue value = new PercentValue(positive); 
            value.setMetaData(getValueMetaData(repoPath));
            
            return value;
        } else {
            return new EmptyValue(getValueMetaData(repoPath));
        }
    }

    /**
     * Rebuilds the delayed clause with a fresh Date, then splits unresolved items into two groups.
     * "neg" matches the delayed query used in gaugeValue. "pos" is the planned query with that
     * clause negated, so the two groups line up with the two parts of the ratio. Each label is
     * looked up by KEY plus the value key.
     */
    public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {
        Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();
        
        String scope = ProjectUtils.getScope(wsClient, repoPath);
        
        String delayedQuery = "timePoint.time:" + QueryUtils.fromToDateOnlyQuery(null, new Date());
        String negativeQuery = "NOT HAS_VALUE:resolution AND " + delayedQuery;
        String negativeLabel = Messages.getInstance().getMetricValueLabel(getKey(), "neg");
        map.put("neg", new QueryValueMetaData(negativeLabel, null, scope, negativeQuery));
        
        String positiveQuery = "NOT HAS_VALUE:resolution AND HAS_VALUE:timePoint.id AND NOT " +  delayedQuery;
        String positiveLabel = Messages.getInstance().getMetricValueLabel(getKey(), "pos");
        map.put("pos", new QueryValueMetaData(positiveLabel, null, scope, positiveQuery));
        
        return new DistributionValueMetaData(Messages.getInstance().getMetricLabel(getKey()), Messages.getInstance().getMetricDescription(getKey()), 
                map);
    }

}
