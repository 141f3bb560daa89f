/*
 * Builds distribution gauges from XML configuration: each gauge turns a repository path into a set
 * of named tracker queries, hands them to QueryUtils.createDistribution, and can attach a score
 * computed by evaluating an expression over the resulting distribution. createGauge chooses
 * between two inner gauge types: one driven by configured <query> elements across all projects of
 * the path, and one that derives a query per enumeration option fetched through the tracker web
 * service for the path's single project. Both gauges share the outer class's web-service client
 * and log, and the same query-building and metadata helpers, so getValueMetaData describes the
 * same queries that gaugeValue runs. Score settings are applied through setters after
 * construction.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.tracker.EnumOption;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.config.EntryElement;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.IPathValueGaugeCreator;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.EmptyValue;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.ValueMetaData;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.qcentre.factbase.expressions.Eval;
import com.cydevia.subterra.base.location.ILocation;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.rpc.ServiceException;

import org.apache.maven.plugin.logging.Log;
import org.w3c.dom.Element;

public class DistributionGaugeCreator implements IPathValueGaugeCreator {
	
	/**
	 * Shared by both inner gauge types and by the option lookup; every call to the tracker goes
	 * through it.
	 */
	private final WSClientHelper.IWSClient wsClient;
	private final Log log;
	
	public DistributionGaugeCreator(WSClientHelper.IWSClient wsClient, Log log) {
		this.wsClient = wsClient;
		this.log = log;
	}
	
	public String getCategory() {
		return "WorkItems";
	}
	
	public String getValueType() {
		return "distribution";
	}
	
	@Override
	public IPathValueGauge createGauge(Element cfgEl) throws MetricsException {	
		
		EntryElement entryElement = EntryElement.parse(cfgEl);
		String key = entryElement.getKey();
		String label = entryElement.getLabel();
		String description = entryElement.getDescription();
		
		Element valueEl = entryElement.getValueElement();
		
		// Both values come from an optional <score> child of the value element, and the expression
		// has its ${name} references rewritten before being stored. Because DOM getAttribute
		// yields an empty string rather than null for a missing attribute, a <score> element
		// without a category still turns scoring on.
		String cat = preprocessExpression(getScoreCategory(valueEl));
		String expr = preprocessExpression(getScoreExpression(valueEl));
		
		String enumeration = valueEl.getAttribute("enumeration");
		// A non-blank enumeration attribute selects the per-option gauge; each flag counts as set
		// only when its attribute is exactly "true", so a missing attribute (an empty string in
		// DOM) or "TRUE" leaves it false.
		if (enumeration != null && enumeration.trim().length() > 0) {
			String unresolvedOnlyStr = valueEl.getAttribute("unresolvedOnly");
			boolean unresolvedOnly = "true".equals(unresolvedOnlyStr);
			
			String resolvedOnlyStr = valueEl.getAttribute("resolvedOnly");
			boolean resolvedOnly = "true".equals(resolvedOnlyStr);
			
			String reverseOrderStr = valueEl.getAttribute("reverseOrder");
			boolean reverseOrder = "true".equals(reverseOrderStr);
			
			String query = valueEl.getAttribute("query");
			
			EnumerationDistributionGauge gauge = new EnumerationDistributionGauge(key, label, description, enumeration, unresolvedOnly, resolvedOnly, reverseOrder, query);
			gauge.setScoreCategory(cat);
			gauge.setScoreExpr(expr);
			return gauge;
		}
		else {
			// Otherwise each <query> element becomes one bucket of the distribution, in list
			// order.
			List<Element> queryEls = DOMHelper.getContainedElements(valueEl, "query");
			
			QueryDistributionGauge gauge = new QueryDistributionGauge(key, label, description, queryEls);
			gauge.setScoreCategory(cat);
			gauge.setScoreExpr(expr);
			return gauge;
		}
	}
	
	/**
	 * Gauge over a fixed list of configured queries, applied to every project under the repository
	 * path.
	 */
	private final class QueryDistributionGauge implements IPathValueGauge 
	{
		private String key;
		private List<Element> queryEls;
		private String label;
		private String description;
		
		private String scoreCategory = null;
		private String scoreExpr = null;
		
		private QueryDistributionGauge(String key, String label, String description, List<Element> queryEls) {
			this.key = key;
			this.queryEls = queryEls;
			this.label = label;
			this.description = description;
		}
		
		public String getCategory() {
			return DistributionGaugeCreator.this.getCategory();
		}
		
		@Override
		public String getKey() {
			return key;
		}
		@Override
		public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
			// Queries are rebuilt on each call so they are scoped to the projects of this
			// particular path.
			String[] projectIds = ProjectUtils.getProjectIds(wsClient, repoPath);
			QueryUtils.NamedQuery[] namedQueries = createNamedQueries(queryEls, projectIds);
			Distribution distribution = (Distribution) QueryUtils.createDistribution(wsClient, namedQueries);
			
			// The score is flagged only if the expression yields a non-null number; if evaluation
			// throws, the trace is printed and the distribution is returned unscored.
			if (hasScore()) {
				try {
					Number score = (Number) Eval.eval(distribution, scoreExpr);
					if (score != null) {
						distribution.setHasScore(true);
						distribution.setScoreCategory(scoreCategory);
						distribution.setScore(score.doubleValue());
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			distribution.setMetaData(new ValueMetaData(label, description));
			
			return distribution;
		}
		
		/**
		 * Recomputes the same queries as gaugeValue; the scope in the metadata comes from the one
		 * project id mapped to the path, while the queries cover all of its project ids.
		 */
		public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {
			String[] projectIds = ProjectUtils.getProjectIds(wsClient, repoPath);
			QueryUtils.NamedQuery[] namedQueries = createNamedQueries(queryEls, projectIds);
			String projectId = ProjectUtils.getProjectIdForPath(wsClient, repoPath);
			return createMetaData(label, description, projectId, namedQueries);
		}
		
		/**
		 * Scoring hinges on the category alone, which is non-null exactly when the configuration
		 * had a <score> element.
		 */
		public boolean hasScore() {
			return (scoreCategory != null);
		}
		
		public String getScoreExpr() {
			return scoreExpr;
		}
		
		public void setScoreExpr(String scoreExpr) {
			this.scoreExpr = scoreExpr;
		}
		
		public String getScoreCategory() {
			return scoreCategory;
		}
		
		public void setScoreCategory(String scoreCategory) {
			this.scoreCategory = scoreCategory;
		}
		
	}
	
	/**
	 * Says where enumeration options come from, parsed from the enumeration attribute: either a
	 * field key, or an enum id with an optional type prefix. Each constructor sets either the key
	 * or the enum id, never both.
	 */
	private static class EnumOptions {
		
		private String key;
		private String enumId;
		private String type;
		
		/**
		 * Patterns must match the whole trimmed string and the plain form is tried first, so
		 * "enum:status" yields enum id "status" with no type, while "x:enum:status" fits only the
		 * second pattern and yields type "x" and enum id "status".
		 */
		private static final Pattern ENUM_PATTERN = Pattern.compile("enum:(.+)");
		private static final Pattern ENUM_TYPE_PATTERN = Pattern.compile("([^:]+):enum:(.+)");
		
		private EnumOptions(String key) {
			if (key == null) {
				throw new IllegalArgumentException("key is null");
			}
			
			this.key = key;
		}
		
		private EnumOptions(String enumId, String type) {
			if (enumId == null) {
				throw new IllegalArgumentException("enumId is null");
			}
			
			this.enumId = enumId;
			this.type = type;
		}
		
		public String getKey() {
			return key;
		}
		
		/**
		 * True when either the key or the enum id is literally "priority".
		 */
		public boolean isPriorityEnum() {
			return "priority".equals(key) || "priority".equals(enumId);
		}
		
		public static EnumOptions fromString(String enumStr) {
			enumStr = enumStr.trim();
			
			Matcher matcher = ENUM_PATTERN.matcher(enumStr);
			if(matcher.matches()) {
				String type = null;
				String enumId = matcher.group(1);
				return new EnumOptions(enumId, type);
			}
			
			matcher = ENUM_TYPE_PATTERN.matcher(enumStr);
			if(matcher.matches()) {
				String type = matcher.group(1);
				String enumId = matcher.group(2);
				return new EnumOptions(enumId, type);
			}
			
			// A string matching neither pattern is taken whole as the field key, e.g. "severity".
			return new EnumOptions(enumStr);
		}
		
		/**
		 * Picks the service call by what was parsed: lookup by key, by enum id, or by enum id with
		 * the type passed along; remote and service errors go to the caller.
		 */
		public EnumOption[] getOptions(String projectId, WSClientHelper.IWSClient wsClient) throws ServiceException, RemoteException {
			TrackerWebService trackerService = wsClient.getTrackerService();
			
			EnumOption[] options;
			if (key != null) {
				options = trackerService.getAllEnumOptionsForKey(projectId, key);
			}
			else {
				if (type == null) {
					options = trackerService.getAllEnumOptionsForId(projectId, enumId);
				}
				else {
					options = trackerService.getEnumOptionsForIdWithControl(projectId, enumId, type);
				}
			}
			
			return options;
		}
	}
	
	/**
	 * Gauge whose buckets are the options of one enumeration in one project, one query per option.
	 */
	private final class EnumerationDistributionGauge implements IPathValueGauge
	{
		private String key;
		private EnumOptions enumOptions;
		private String label;
		private String description;
		private String query;
		private boolean unresolvedOnly;
		private boolean resolvedOnly;
		private boolean reverseOrder;
		
		private String scoreCategory = null;
		private String scoreExpr = null;
		
		private EnumerationDistributionGauge(String key, String label, String description, String enumeration, boolean unresolvedOnly, boolean resolvedOnly, boolean reverseOrder, String query) {
			this.key = key;
			this.label = label;
			this.description = description;
			
			this.label = label;
			
			// Parsed once here; the option list itself is fetched again on every gauge call.
			this.enumOptions = EnumOptions.fromString(enumeration);
			
			this.unresolvedOnly = unresolvedOnly;
			this.resolvedOnly = resolvedOnly;
			this.reverseOrder = reverseOrder;
			
			this.query = query;
		}
		
		public String getCategory() {
			return DistributionGaugeCreator.this.getCategory();
		}
		
		@Override
		public String getKey() {
			return key;
		}
		
		@Override
		public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
			
			// Only the single project mapped to the path is used; a path with no project gives an
			// empty value without running any query.
			String projectId = ProjectUtils.getProjectIdForPath(wsClient, repoPath);
			
			if (projectId != null) {
				
				QueryUtils.NamedQuery[] namedQueries = createNamedQueries(enumOptions, projectId, unresolvedOnly, resolvedOnly, reverseOrder, query);
				
				Distribution distribution = (Distribution) QueryUtils.createDistribution(wsClient, namedQueries);
				
				if (distribution != null) {
					
					// The score flags are set before evaluation, so an expression that throws
					// leaves a scored distribution with NaN, and a null result leaves the score
					// itself unset.
					if (hasScore()) {
						
						distribution.setHasScore(true);
						distribution.setScoreCategory(scoreCategory);
						
						try {
							Number score = (Number) Eval.eval(distribution, scoreExpr);
							if (score != null) {
								distribution.setScore(score.doubleValue());
							}
						}
						catch (Exception e) {
							distribution.setScore(Double.NaN);
						}
					}
					
					distribution.setMetaData(new ValueMetaData(label, description));
					return distribution;
				}
				
				return new EmptyValue(new ValueMetaData(label, description));
			}
			
			return new EmptyValue(new ValueMetaData(label, description));
		}
		
		public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {
			String projectId = ProjectUtils.getProjectIdForPath(wsClient, repoPath);
			if (projectId != null) {
				QueryUtils.NamedQuery[] namedQueries = createNamedQueries(enumOptions, projectId, unresolvedOnly, resolvedOnly, reverseOrder, query);
				return createMetaData(label, description, projectId, namedQueries);
			}
			// No project means no metadata at all, not an empty map.
			return null;
		}
		
		public boolean hasScore() {
			return (scoreCategory != null);
		}
		
		public String getScoreExpr() {
			return scoreExpr;
		}
		
		public void setScoreExpr(String scoreExpr) {
			this.scoreExpr = scoreExpr;
		}
		
		public String getScoreCategory() {
			return scoreCategory;
		}
		
		public void setScoreCategory(String scoreCategory) {
			this.scoreCategory = scoreCategory;
		}
		
	}
	
	/**
	 * Maps each query id to metadata carrying its label, the project scope and the query text;
	 * with no queries it returns null. Ids are map keys, so two queries sharing an id keep only
	 * the later one.
	 */
	private IDistributionValueMetaData createMetaData(String label, String description, String projectId, QueryUtils.NamedQuery[] namedQueries) {
		if (namedQueries.length == 0) {
			return null;
		}
		
		Map<String, IValueMetaData> map = new HashMap<String, IValueMetaData>();
		
		for (int i = 0; i < namedQueries.length; i++) {
			QueryUtils.NamedQuery namedQuery = namedQueries[i];
			
			map.put(namedQuery.getId(), new QueryValueMetaData(namedQuery.getName(), null, ProjectUtils.getScope(projectId), namedQuery.getQuery()));
		}
		
		return new DistributionValueMetaData(label, description, map);
	}
	
	private QueryUtils.NamedQuery[] createNamedQueries(List<Element> queryEls, String[] projectIds) throws MetricsException {
		
		// Output keeps the size and order of the configured elements; the id and label attributes
		// become the bucket id and name, and adjustQuery narrows the text to the given projects.
		QueryUtils.NamedQuery[] namedQueries = new QueryUtils.NamedQuery[queryEls.size()];
		
		for (int i = 0; i < queryEls.size(); i++) {
			Element queryEl = queryEls.get(i);
			String query = DOMHelper.getContainedText(queryEl);
			String id = queryEl.getAttribute("id");
			String name = queryEl.getAttribute("label");
			query = QueryUtils.adjustQuery(query, projectIds);
			namedQueries[i] = new QueryUtils.NamedQuery(id, name, query);
		}
		
		return namedQueries;
	}

	/**
	 * Builds one query per enumeration option, e.g. key "severity", option "major" and
	 * unresolvedOnly give severity:major ANDed with NOT HAS_VALUE:resolution, then scoped to the
	 * project.
	 */
	private QueryUtils.NamedQuery[] createNamedQueries(EnumOptions enumOptions, String projectId, boolean unresolvedOnly, boolean resolvedOnly, boolean reverseOrder, String addQuery) throws MetricsException {
		
		List<EnumOption> options = new ArrayList<EnumOption>();
		
		try {
			// Copying into an ArrayList lets the options be reversed in place; service errors
			// become MetricsException.
			options.addAll(Arrays.asList(enumOptions.getOptions(projectId, wsClient)));
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}
		
		log.info("reverse order: " + reverseOrder);
		if (reverseOrder) {
			Collections.reverse(options);
		}
		
		List<QueryUtils.NamedQuery> queries = new ArrayList<QueryUtils.NamedQuery>();
		for (EnumOption option : options) {
			
			String optionId = option.getId();
			
			// priority options are identified by their standard option id
			if (enumOptions.isPriorityEnum()) {
				// The swapped id is used both inside the query and as the bucket id stored with
				// it.
				optionId = WSClientHelper.getEnumOptionProperty(option, "standardOptionId");
			}
			
			// Starting from an empty string lets andQuery build the conjunction piece by piece;
			// with an enum id instead of a key no option clause is added, so only an extra query
			// using $option$ ties the bucket to its option.
			String query = "";
			
			if (enumOptions.getKey() != null) {
				query = QueryUtils.andQuery(query, enumOptions.getKey() + ":" + optionId);
			}
			
			// If both resolution flags are set, both clauses are added.
			if (unresolvedOnly) {
				query = QueryUtils.andQuery(query, "NOT HAS_VALUE:resolution");
			}
			
			if (resolvedOnly) {
				query = QueryUtils.andQuery(query, "HAS_VALUE:resolution");
			}
			
			if (addQuery != null && addQuery.trim().length() > 0) {
				// Each $option$ in the extra query is replaced by the option id, e.g.
				// "type:$option$" becomes "type:defect" for option defect.
				query = QueryUtils.andQuery(query, addQuery.replaceAll("\\$option\\$", optionId));
			}
			
			query = QueryUtils.adjustQuery(query, projectId);
			
			log.info(String.format("  distribution query: %s = %s", option.getName(), query));
			
			queries.add(new QueryUtils.NamedQuery(optionId, option.getName(), query));
		}
		
		return queries.toArray(new QueryUtils.NamedQuery[queries.size()]);		
	}
	
	/**
	 * Returns null when there is no <score> element, which is what disables scoring.
	 */
	private String getScoreCategory(Element cfgEl) {
		Element el = DOMHelper.getContainedElement(cfgEl, "score");
		if (el == null) {
			return null;
		}
		
		return el.getAttribute("category");
	}
	
	/**
	 * Returns null when <score> or its <expression> child is missing.
	 */
	private String getScoreExpression(Element cfgEl) {
		Element el = DOMHelper.getContainedElement(cfgEl, "score");
		if (el == null) {
			return null;
		}
		
		el = DOMHelper.getContainedElement(el, "expression");
		if (el == null) {
			return null;
		}

		return DOMHelper.getContainedText(el);
	}
	
	/**
	 * Rewrites each ${name} into getValue('name').value, e.g. "${open} / ${all}" becomes
	 * "getValue('open').value / getValue('all').value". Each pass searches again from the start,
	 * and the loop ends because the replacement contains no "${".
	 */
	private static String preprocessExpression(String expression) {
		if (expression == null) {
			return null;
		}
		
		for (int i = expression.indexOf("${"); i != -1; i = expression.indexOf("${")) {
			int j = expression.indexOf("}", i+2);
			String beg = expression.substring(0, i);
			String mid = expression.substring(i+2, j);
			String end = expression.substring(j+1);
			
			expression = beg + "getValue('" + mid + "').value" + end;	
		}
		
		return expression;
	}
}
