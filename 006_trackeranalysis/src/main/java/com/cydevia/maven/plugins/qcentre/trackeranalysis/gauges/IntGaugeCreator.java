/*
 * Builds gauges that report one int per repository location. Each gauge holds an entry element for
 * its key, label and description, plus a query string. To get a value, the gauge resolves the
 * project ids for the location through ProjectUtils, passes them with the query to
 * QueryUtils.getItemQuerySize, and wraps the count in an IntValue. Gauges come either from a
 * configuration element, whose nested query element supplies the query, or directly from a key, an
 * optional label and a query. The inner gauge class uses the creator's web-service client through
 * the enclosing instance.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.config.EntryElement;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.IPathValueGaugeCreator;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.IntValue;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.maven.qcentre.util.ProjectUtils;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.subterra.base.location.ILocation;

import org.w3c.dom.Element;

public class IntGaugeCreator implements IPathValueGaugeCreator {
	/**
	 * Shared by every gauge this creator makes; IntGauge reads it from the enclosing instance for
	 * project lookups, counting and scope.
	 */
	private final WSClientHelper.IWSClient wsClient;
	
	public IntGaugeCreator(WSClientHelper.IWSClient wsClient) {
		this.wsClient = wsClient;
	}
	
	public String getCategory() {
		return "WorkItems";
	}
	
	public String getValueType() {
		return "int";
	}
	
	public IPathValueGauge createGauge(Element cfgEl) throws MetricsException {
		// EntryElement.parse supplies key, label, description and value element; the constructor
		// below reads the query out of the value element.
		return new IntGauge(EntryElement.parse(cfgEl));
	}
	
	public IPathValueGauge createGauge(String key, String query) {
		// Passes a null label on to the three-argument form.
		return createGauge(key, null, query);
	}
	
	public IPathValueGauge createGauge(String key, String label, String query) {
		// Both trailing arguments are null, so the entry carries only key and label, and the query
		// is passed in directly rather than read from a value element.
		return new IntGauge(new EntryElement(key, label, null, null), query);
	}
	
	private class IntGauge implements IPathValueGauge {
		private EntryElement entryElement;
		private String query;

		private IntGauge(EntryElement entryElement) {
			this.entryElement = entryElement;
			// Without a value element the query field stays null; with one, the text of its
			// contained "query" element becomes the query.
			if (entryElement.getValueElement() != null) {
				final Element queryEl = DOMHelper.getContainedElement(entryElement.getValueElement(), "query");
				query = DOMHelper.getContainedText(queryEl);
			}
		}
		
		private IntGauge(EntryElement entryElement, String query) {
			this.entryElement = entryElement;
			this.query = query;
		}
		
		public String getCategory() {
			return IntGaugeCreator.this.getCategory();
		}

		public String getKey() {
			return entryElement.getKey();
		}

		public IValue gaugeValue(ILocation repoPath, IGaugeContext context) throws MetricsException {
			String projectId = ProjectUtils.getProjectIdForPath(wsClient, repoPath);
			String[] projectIds;
			// A single project id is preferred. When the location yields none, every project id
			// found for the path is used, so the count can span several projects.
			if (projectId == null) {
				projectIds = ProjectUtils.getProjectIdsForPath(wsClient, repoPath);
			} else {
				projectIds = new String[] { projectId };
			}
			
			IntValue intValue = new IntValue(QueryUtils.getItemQuerySize(wsClient, query, projectIds));
			// Metadata is built again on each call from repoPath, so its scope follows the
			// location being gauged.
			intValue.setMetaData(getValueMetaData(repoPath));
			return intValue;
		}

		public IValueMetaData getValueMetaData(ILocation repoPath) throws MetricsException {
			return new QueryValueMetaData(entryElement.getLabel(), entryElement.getDescription(), ProjectUtils.getScope(wsClient, repoPath), query);
		}
	}
}
