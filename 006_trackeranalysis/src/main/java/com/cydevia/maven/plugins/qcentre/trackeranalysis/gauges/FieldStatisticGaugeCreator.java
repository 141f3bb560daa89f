/*
 * Builds path gauges that run a configured work item query and reduce the numeric values of one
 * custom field to a single double. createGauge reads the entry's key text and keeps the value
 * element, whose query and field attributes the gauge stores. On each gaugeValue call the gauge
 * scopes the query to the projects of the given location and fetches only that field. It then
 * feeds every numeric value into a Calculator from createCalculator. Subclasses choose the
 * statistic by supplying that Calculator.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.logging.Logger;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.IPathValueGaugeCreator;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.DoubleValue;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.location.ILocation;

import org.w3c.dom.Element;

/**
 * This gauge will take current values of one work item field and
 * produces a single double value as a result.
 *
 */
public abstract class FieldStatisticGaugeCreator implements IPathValueGaugeCreator {
    private static final Logger log = Logger.getLogger(FieldStatisticGaugeCreator.class);

    /**
     * Each gaugeValue call asks for one Calculator and accumulates into it, so returning a shared
     * instance would carry totals from one evaluation into the next.
     */
    protected abstract Calculator createCalculator();

    public String getCategory() {
        return "WorkItems";
    }

    /**
     * Creates gauge and initializes it by parameters specified in given DOM element
     */
    public IPathValueGauge createGauge(Element cfgEl) throws MetricsException {
        // GaugeEval calls this only after finding a value element in the entry, so on that path
        // valueEl is non-null when the gauge constructor reads its attributes.
        Element keyEl = DOMHelper.getContainedElement(cfgEl, "key");
        String key = DOMHelper.getContainedText(keyEl);
        Element valueEl = DOMHelper.getContainedElement(cfgEl, "value");

        return new FieldStatisticGauge(valueEl, key);
    }

    /**
     * addValue receives each numeric field value in the order the query returns them, and
     * getResult is read once afterwards and converted with doubleValue, so a null result would
     * fail there.
     */
    protected static interface Calculator {
        void addValue(Number number);

        Number getResult();
    }

    /**
     * Not static, so it can reach the enclosing creator's createCalculator and getCategory.
     */
    private final class FieldStatisticGauge implements IPathValueGauge {
        private String key;
        private String query;
        private String field;

        private FieldStatisticGauge(Element valueEl, String key) {
            this.key = key;
            // DOM getAttribute returns an empty string for an absent attribute, which is why
            // gaugeValue tests isEmpty rather than null.
            query = valueEl.getAttribute("query");
            field = valueEl.getAttribute("field");
        }

        public String getKey() {
            return key;
        }

        public String getCategory() {
            return FieldStatisticGaugeCreator.this.getCategory();
        }

        public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {
            return null;
        }

        /**
         * This implementation executes specified query, calculates specified statistic of given field
         *
         * @see com.cydevia.maven.qcentre.gauges.IPathValueGauge#gaugeValue(ILocation, IGaugeContext)
         */
        public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
            // Missing attributes are only detected when the gauge runs, not when createGauge
            // builds it.
            if (query.isEmpty())
                throw new MetricsException("Missing attribute 'query'.");
            if (field.isEmpty())
                throw new MetricsException("Missing attribute 'field'.");

            WSClientHelper.IWSClient wsClient = context.getWSClient();
            String[] projectIds = ProjectUtils.getProjectIds(wsClient, repoPath);

            String adjustedQuery = QueryUtils.adjustQuery(query, projectIds);

            Calculator calculator = createCalculator();

            try {
                TrackerWebService trackerService = wsClient.getTrackerService();
                // For field "effort" this requests "customFields.effort"; since only this one
                // field is asked for, index 0 at the read below is that field.
                String fieldKey = "customFields." + field;
                WorkItem[] workitems =
                        trackerService.queryWorkItems(adjustedQuery, "id", new String[]{fieldKey});
                // With a null result nothing is added, so the value is whatever the Calculator
                // reports for no input, for example 0 for the sum.
                if (workitems != null) {
                    log.info("Calculating statistics for " + workitems.length + " work items.");

                    for (int i = 0; i < workitems.length; i++) {
                        WorkItem workItem = workitems[i];

                        if (workItem.isUnresolvable())
                            log.warn("Ignoring unresolvable work item '" + workItem.getUri() + "'.");
                        else if (workItem.getCustomFields() != null) {
                            Object fieldValue = workItem.getCustomFields()[0].getValue();
                            // Null field values are skipped silently and non-numbers with a
                            // warning; for values 3, null, "x" and 2.5 a sum calculator receives 3
                            // and 2.5 and yields 5.5.
                            if (fieldValue instanceof Number) {
                                Number number = (Number) fieldValue;
                                calculator.addValue(number);
                            }
                            else if (fieldValue != null) {
                                log.warn("Custom field '" + field + "' doesn't contain a number" +
                                        " for work item '" + workItem.getUri() + "'.");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the service or the loop, including runtime ones, is wrapped
                // so callers see only MetricsException.
                throw new MetricsException(e);
            }

            return new DoubleValue(calculator.getResult().doubleValue());
        }
    }
}
