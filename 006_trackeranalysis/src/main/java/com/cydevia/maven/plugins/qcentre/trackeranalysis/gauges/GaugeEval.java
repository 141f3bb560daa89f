/*
 * Turns metric definitions into gauges and records their results as value fact elements in a fact
 * base. The constructor registers fixed gauges under built-in keys and gauge creators under value
 * type names. getGauges walks the document's metrics entries, taking the built-in gauge when the
 * key matches and otherwise building one through the creator named by the value element's type
 * attribute. The runGauge overloads evaluate each gauge with the shared context and convert the
 * result. A distribution becomes a parent element with one child per item, while number, string
 * and empty values become a single element. Expression gauges become a tree that mirrors their
 * children.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.core.util.MeasureTime;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IExpressionValueGauge;
import com.cydevia.maven.qcentre.gauges.IExpressionValueGaugeCreator;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.IPathValueGaugeCreator;
import com.cydevia.maven.qcentre.gauges.IProjectValueGauge;
import com.cydevia.maven.qcentre.gauges.IProjectValueGaugeCreator;
import com.cydevia.maven.qcentre.gauges.IValueGauge;
import com.cydevia.maven.qcentre.gauges.IValueGaugeCreator;
import com.cydevia.maven.qcentre.gauges.values.IDistribution;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.INumberValue;
import com.cydevia.maven.qcentre.gauges.values.IQueryValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.EmptyValue;
import com.cydevia.maven.qcentre.gauges.values.impl.StringValue;
import com.cydevia.maven.qcentre.gauges.values.impl.SubterraURIValue;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.subterra.base.location.ILocation;

import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.rpc.ServiceException;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.logging.Log;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class GaugeEval {

    private static final String EL_METRICS = "metrics";
    public static final String EL_ENTRY = "entry";
    public static final String EL_VALUE = "value";
    public static final String AT_TYPE = "type";

    private FactBaseFactory factory = FactBaseFactory.getInstance();

    /**
     * Property name stamped with the value "true" on results that runGauge records as trendable.
     */
    public final static String TRENDABLE = "trendable";

    /**
     * Passed as the provider of every fact element this class creates.
     */
    private String provider;

    private final Log log;

    private final WSClientHelper.IWSClient wsClient;

    /**
     * Handed to every project and path gauge when it is evaluated.
     */
    private IGaugeContext context;

    /**
     * One instance per built-in key, created in the constructor and returned by getGauges for
     * every entry naming that key, so all such entries share the same gauge object.
     */
    private Map<String, IValueGauge> gaugesMap = new HashMap<String, IValueGauge>();

    /**
     * Keyed by the value element's type attribute; "field-sum", for example, matches the string
     * FieldSumGaugeCreator reports from getValueType.
     */
    private Map<String, IValueGaugeCreator> gaugeCreators = new HashMap<String, IValueGaugeCreator>();

    /**
     * All built-in gauges and creators are constructed here; session and repository reach only the
     * gauges and creators that take them.
     */
    public GaugeEval(String provider, IGaugeContext context, Log log,
            MavenSession session,
            SVNRepository repository, WSClientHelper.IWSClient wsClient) throws ServiceException {
        this.provider = provider;
        this.context = context;
        this.log = log;
        this.wsClient = wsClient;
        // Keys are matched exactly against the entry's key text by HashMap lookup, so the match is
        // case-sensitive.
        gaugesMap.put("PLANNING-COVERAGE", new PlanningCoverageGauge(wsClient));
        gaugesMap.put("UNRESOLVED-BY-ASSIGNEE", new ItemsByAssigneeGauge(wsClient));
        gaugesMap.put("UNRESOLVED-BY-CATEGORY", new ItemsByCategoryGauge(wsClient));
        gaugesMap.put("UNRESOLVED-BY-TIMEPOINT", new ItemsByTimePointGauge(wsClient));
        gaugesMap.put("RESOLVED-UNRESOLVED", new ItemsResolvedUnresolvedGauge(wsClient));
        gaugesMap.put("MAI", new MostAssignedToIndividualGauge(wsClient));
        gaugesMap.put("MSI", new MostSolvedByIndividualGauge(wsClient));
        gaugesMap.put("MEI", new MostEnteredByIndividualGauge(wsClient));
        gaugesMap.put("TRACEABILITY", new TraceabilityGauge(wsClient));
        gaugesMap.put("PLANNING-ACCURACY", new PlanningAccuracyGauge(wsClient));
        gaugesMap.put("ESTIMATE-ACCURACY", new EstimateAccuracyGauge(session, wsClient));
        gaugesMap.put("PROJECT-PLAN-ACCURACY", new ProjectPlanAccuracyGauge(session, wsClient));
        gaugesMap.put("WORKITEMS-PLANNING-ACCURACY", new WorkItemsPlanningAccuracyGauge(session, wsClient));

        gaugeCreators.put("commits-traceability", new CommitsTraceabilityGaugeCreator(session, repository));
        gaugeCreators.put("items-traceability", new ItemsTraceabilityGaugeCreator(session));
        gaugeCreators.put("distribution", new DistributionGaugeCreator(wsClient, log));
        gaugeCreators.put("int", new IntGaugeCreator(wsClient));
        gaugeCreators.put("expression", new ExpressionGaugeCreator());
        gaugeCreators.put("field-sum", new FieldSumGaugeCreator());
        gaugeCreators.put("field-average", new FieldAverageGaugeCreator());
    }

    /**
     * Checks project, then path, then expression type, so a gauge implementing several interfaces
     * takes the first matching branch, and a gauge of none of them records nothing. Results are
     * always marked trendable here, and expression results are attached under the fact base root.
     */
    public void runGauge(IValueGauge gauge, String artifactId, ILocation location, IFactBase factBase) {
        if (gauge instanceof IProjectValueGauge) {
            IProjectValueGauge projectValueGauge = (IProjectValueGauge) gauge;
            runGauge(projectValueGauge, artifactId, factBase, true);
        }
        else if (gauge instanceof IPathValueGauge) {
            IPathValueGauge pathValueGauge = (IPathValueGauge) gauge;
            runGauge(pathValueGauge, location, factBase, true);
        }
        else if (gauge instanceof IExpressionValueGauge) {
            IExpressionValueGauge aggregatedValueGauge = (IExpressionValueGauge) gauge;
            runGauge(aggregatedValueGauge, factBase.getRootElement(), true);
        }
    }

    /**
     * Returns gauges in document order and an empty list when there is no metrics element. An
     * entry is skipped with an error log when it lacks a value element, names an unknown type,
     * names a creator of no supported kind, or yields a null gauge. A MetricsException from a
     * creator propagates and aborts the whole list.
     */
    public List getGauges(Document doc) throws MetricsException {
        List gauges = new LinkedList();
        Element docElement = doc.getDocumentElement();
        Element metricsDataEl = DOMHelper.getContainedElement(docElement, EL_METRICS);
        if (metricsDataEl != null) {
            List entryEls = DOMHelper.getContainedElements(metricsDataEl, EL_ENTRY);
            Iterator it = entryEls.iterator();
            while (it.hasNext()) {
                Element entryEl = (Element) it.next();

                Element keyEl = DOMHelper.getContainedElement(entryEl, "key");
                String key = DOMHelper.getContainedText(keyEl);
                // Built-in keys take precedence, so a value element on such an entry is ignored;
                // key "MAI" always returns the built-in gauge.
                if (gaugesMap.containsKey(key)) {
                    gauges.add(gaugesMap.get(key));
                }
                else {
                    Element valueEl = DOMHelper.getContainedElement(entryEl, "value");
                    if (valueEl == null) {
                        log.error("CONFIGURATION PROBLEM Missing value element in metric definition (not found among built-in metrics): "
                                + key);
                        continue;
                    }
                    // A missing type attribute gives an empty string, which matches no registered
                    // creator and is logged as an unknown type.
                    String type = valueEl.getAttribute("type");
                    IValueGaugeCreator gaugeCreator = gaugeCreators.get(type);
                    if (gaugeCreator == null) {
                        log.error("CONFIGURATION PROBLEM Unknown value type in Work Item metric definition: " + type);
                        continue;
                    }
                    Object gauge;
                    if (gaugeCreator instanceof IProjectValueGaugeCreator) {
                        IProjectValueGaugeCreator projectGaugeCreator = (IProjectValueGaugeCreator) gaugeCreator;
                        // Creators receive the whole entry element rather than the value element,
                        // so they read both key and value themselves.
                        gauge = projectGaugeCreator.createGauge(entryEl);
                    }
                    else if (gaugeCreator instanceof IPathValueGaugeCreator) {
                        IPathValueGaugeCreator pathGaugeCreator = (IPathValueGaugeCreator) gaugeCreator;
                        gauge = pathGaugeCreator.createGauge(entryEl);
                    }
                    else if (gaugeCreator instanceof IExpressionValueGaugeCreator) {
                        IExpressionValueGaugeCreator expressionGaugeCreator = (IExpressionValueGaugeCreator) gaugeCreator;
                        gauge = expressionGaugeCreator.createGauge(entryEl);
                    }
                    else {
                        log.error("CONFIGURATION PROBLEM Unknown gauge creator: "
                                + gaugeCreator.getClass().getName());
                        continue;
                    }
                    if (gauge == null) {
                        log.error("Gauge creator created null gauge: "
                                + gaugeCreator.getClass().getName());
                        continue;
                    }
                    if (log.isDebugEnabled()) {
                        log.debug("add gauge for type:" + type + " gauge:" + gauge + " el:" + entryEl);
                    }
                    gauges.add(gauge);
                }
            }
        }
        return gauges;
    }

    /**
     * Checks IDistribution before the simple types, so a value that is both is recorded as a
     * distribution; any value type not listed records nothing. Unlike the path overload, this one
     * also stamps the gauge category, and it catches only MetricsException.
     */
    public void runGauge(final IProjectValueGauge gauge, final String projectId, IFactBase factBase,
            boolean trendable) {
        if (log.isInfoEnabled()) {
            log.info("runGauge:" + gauge.getKey());
        }
        MeasureTime measureTime = new MeasureTime();
        try {
            IValue value = gauge.gaugeValue(projectId, context);
            IValueFactElement valueFactElement = null;
            if (value instanceof IDistribution) {
                valueFactElement = transformDistribution(gauge, (IDistribution) value, factBase);
            }
            else if (value instanceof INumberValue) {
                valueFactElement = transformSimple(gauge, (INumberValue) value, factBase);
            }
            else if (value instanceof StringValue) {
                valueFactElement = transformSimple(gauge, (StringValue) value, factBase);
            }
            else if (value instanceof EmptyValue) {
                // Uses the key-based overload directly; setValue stores an empty value through
                // getAsString, since it is neither a number nor a URI value.
                valueFactElement = transformSimple(gauge.getKey(), value, factBase.getRootElement());
            }
            if (valueFactElement != null) {
                if (trendable) {
                    valueFactElement.setProperty(TRENDABLE, "true");
                }
                valueFactElement.setProperty("category", gauge.getCategory());
            }
        }
        catch (MetricsException e) {
            log.error("gauge eval error:" + e.getLocalizedMessage(), e);
        }
        if (log.isInfoEnabled()) {
            log.info("runGauge:" + gauge.getKey() + " finished " + measureTime);
        }
    }

    /**
     * Catches every Exception, so runtime failures inside a gauge are logged and the caller
     * continues.
     */
    public void runGauge(final IPathValueGauge gauge, final ILocation location, IFactBase factBase, boolean trendable) {
        if (log.isInfoEnabled()) {
            log.info("runGauge:" + gauge.getKey());
        }
        MeasureTime measureTime = new MeasureTime();
        try {
            IValue value = gauge.gaugeValue(location, context);
            IValueFactElement valueFactElement = null;
            if (value instanceof IDistribution) {
                valueFactElement = transformDistribution(gauge, (IDistribution) value, factBase);
            }
            else if (value instanceof INumberValue) {
                valueFactElement = transformSimple(gauge, (INumberValue) value, factBase);
            }
            else if (value instanceof StringValue) {
                valueFactElement = transformSimple(gauge, (StringValue) value, factBase);
            }
            else if (value instanceof EmptyValue) {
                valueFactElement = transformSimple(gauge.getKey(), value, factBase.getRootElement());
            }
            if (valueFactElement != null) {
                if (trendable) {
                    valueFactElement.setProperty(TRENDABLE, "true");
                }
            }
        }
        catch (Exception e) {
            log.error("gauge eval error:" + e.getLocalizedMessage(), e);
        }
        if (log.isInfoEnabled()) {
            log.info("runGauge:" + gauge.getKey() + " finished " + measureTime);
        }
    }

    /**
     * The gauge's own element is created first so that children recurse with it as their parent,
     * giving a tree that mirrors the gauge tree. Its own value is computed from the fact base only
     * after all children have been recorded.
     */
    public void runGauge(IExpressionValueGauge gauge, IBaseElement parent, boolean trendable) {
        if (log.isInfoEnabled()) {
            log.info("runGauge:" + gauge.getKey());
        }
        MeasureTime measureTime = new MeasureTime();
        try {
            IValueFactElement valueFactElement = transformAggregation(gauge, parent);
            for (Iterator children = gauge.getChildren().iterator(); children.hasNext();) {
                IExpressionValueGauge child = (IExpressionValueGauge) children.next();
                runGauge(child, valueFactElement, trendable);
            }
            Object value = gauge.gaugeValue(parent.getFactBase());
            valueFactElement.setValue(value);

            if (trendable)
                valueFactElement.setProperty(TRENDABLE, "true");
        }
        catch (Exception e) {
            log.error("gauge eval error:" + e.getLocalizedMessage(), e);
        }
        if (log.isInfoEnabled()) {
            log.info("runGauge:" + gauge.getKey() + " finnished " + measureTime);
        }
    }


    /**
     * The score goes on the parent only; each child gets its value and metadata but no score.
     */
    private IValueFactElement transformDistribution(IValueGauge gauge, IDistribution distribution,
            IFactBase base) throws MetricsException {
        IValueFactElement factElement = factory.createValueFactElement(gauge.getKey(), provider,
                gauge.getKey(), base.getTag(), base.getRootElement());
        factElement.setProperty("kind", "distribution");

        IValueMetaData dmetaData = distribution.getMetaData();
        DistributionValueMetaData dValueMetaData = null;
        if (dmetaData instanceof DistributionValueMetaData)
            dValueMetaData = (DistributionValueMetaData) dmetaData;

        transformValueMetadata(dmetaData, factElement);
        setScore(distribution, factElement);

        IDistributionValue[] distributionValues = distribution.getValues();
        for (int i = 0; i < distributionValues.length; i++) {
            IDistributionValue distributionValue = distributionValues[i];
            IValueMetaData valueMetaData = distributionValue.getMetaData();
            // An item's own metadata wins; otherwise the distribution's metadata is asked for the
            // entry matching the item key.
            if (valueMetaData == null && dValueMetaData != null)
                valueMetaData = dValueMetaData.getValueMetaData(distributionValue.getKey());
            // For gauge key "UNRESOLVED-BY-ASSIGNEE" and item key "open" the id is
            // "UNRESOLVED-BY-ASSIGNEE.open", and the type of every child is
            // "UNRESOLVED-BY-ASSIGNEE.ITEM".
            String subid = getSubElementId(gauge.getKey(), distributionValue.getKey());
            IValueFactElement subElement = factory.createValueFactElement(subid, provider,
                    gauge.getKey() + "." + "ITEM", base.getTag(), factElement);

            transformValueMetadata(valueMetaData, subElement);
            setValue(distributionValue.getValue(), subElement);
        }
        return factElement;
    }

    private IValueFactElement transformSimple(IValueGauge gauge, IValue value, IFactBase base) throws MetricsException {
        return transformSimple(gauge.getKey(), value, base.getRootElement());
    }

    /**
     * The element takes the key as both id and type and the parent's tag.
     */
    private IValueFactElement transformSimple(String key, IValue value, IBaseElement parent) throws MetricsException {
        IValueFactElement factElement = factory.createValueFactElement(key, provider,
                key, parent.getTag(), parent);

        IValueMetaData valueMetaData = value.getMetaData();
        transformValueMetadata(valueMetaData, factElement);
        setValue(value, factElement);
        setScore(value, factElement);
        // A target becomes a child keyed key + "/target", such as "MAI/target", and a target's own
        // target nests one level further through the same recursion.
        if (value.getTarget() != null) {
            transformSimple(key + "/target", value.getTarget(), factElement);
        }
        return factElement;
    }

    /**
     * Only the element and its metadata are created here; runGauge sets the value after the
     * children are evaluated.
     */
    private IValueFactElement transformAggregation(IExpressionValueGauge gauge, IBaseElement parent) {
        String key = gauge.getKey();
        IValueFactElement factElement = factory.createValueFactElement(key, provider,
                key, parent.getTag(), parent);

        IValueMetaData valueMetaData = gauge.getValueMetaData();
        transformValueMetadata(valueMetaData, factElement);
        return factElement;
    }

    /**
     * Records the scope derived from the project id and the query text, each only when present.
     */
    private void transformQueryMetadata(IQueryValueMetaData queryValueMetaData, IBaseElement factElement) {
        if (queryValueMetaData.getProjectId() != null)
            factElement.setProperty("scope", ProjectUtils.getScope(queryValueMetaData
                    .getProjectId()));
        if (queryValueMetaData.getQuery() != null)
            factElement.setProperty("query", queryValueMetaData.getQuery());
    }

    /**
     * Label and description are set only when non-null, and query metadata is added when the
     * metadata implements the query interface.
     */
    private void transformValueMetadata(IValueMetaData valueMetaData, IBaseElement element) {
        if (valueMetaData != null) {
            if (valueMetaData.getLabel() != null)
                element.setProperty("label", valueMetaData.getLabel());

            if (valueMetaData.getDescription() != null)
                element.setProperty("description", valueMetaData.getDescription());
        }
        if (valueMetaData instanceof IQueryValueMetaData)
            transformQueryMetadata((IQueryValueMetaData) valueMetaData, element);
    }

    private void setValue(IValue value, IValueFactElement valueFactElement) throws MetricsException {
        if (value instanceof INumberValue) {
            INumberValue numberValue = (INumberValue) value;
            // NaN is stored as 0.0, so a statistic with no defined result, such as an average over
            // no values, is recorded as zero.
            if (Double.isNaN(numberValue.getNumberValue()))
                valueFactElement.setValue(new Double(0d));
            else
                valueFactElement.setValue(new Double(numberValue.getNumberValue()));
        }
        else if (value instanceof SubterraURIValue) {
            SubterraURIValue subterraURIValue = (SubterraURIValue) value;
            Object object;
            try {
                // URI values are resolved through the web service to the object they name, and
                // remote and service failures are wrapped as MetricsException.
                object = WSClientHelper.getWSObject(wsClient, subterraURIValue.getSubterraURI());
            }
            catch (RemoteException e) {
                throw new MetricsException(e);
            }
            catch (ServiceException e) {
                throw new MetricsException(e);
            }
            valueFactElement.setValue(object);
        }
        else {
            valueFactElement.setValue(value.getAsString());
        }
    }

    /**
     * Tolerates a null value, and writes both score and score-category together only when the
     * value reports having a score.
     */
    private void setScore(IValue value, IValueFactElement valueFactElement) {
        if (value != null && value.hasScore()) {
            valueFactElement.setProperty("score", new Double(value.getScore()));
            valueFactElement.setProperty("score-category", value.getScoreCategory());

        }
    }

    /**
     * Joins the two keys with a dot.
     */
    public static String getSubElementId(String gaugeKey, String valueKey) {
        return (gaugeKey + "." + valueKey);
    }

}
