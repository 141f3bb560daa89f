package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IQueryValueMetaData;

/**
 * The scope holds the project id of the wrapped metadata or the given one.
 */
public class QueryValueMetaData extends ValueMetaData implements IQueryValueMetaData {

	private final String query;
	private final String scope;

	/**
	 * A null label falls back to the wrapped label. The description always comes from the wrapped
	 * instance.
	 */
	public QueryValueMetaData(String label, IQueryValueMetaData wrapped) {
		super(label != null ? label : wrapped.getLabel(), wrapped.getDescription());
		scope = wrapped.getProjectId();
		query = wrapped.getQuery();
	}
	
	public QueryValueMetaData(String label, String description, String scope, String query) {
		super(label, description);
		this.scope = scope;
		this.query = query;
	}

	public String getQuery() {
		return query;
	}
	
	public String getScope() {
		return scope;
	}

	public String getProjectId() {
		return scope;
	}
}
