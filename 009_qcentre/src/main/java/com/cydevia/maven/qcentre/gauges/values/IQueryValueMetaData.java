package com.cydevia.maven.qcentre.gauges.values;

/**
 * Metadata for a value computed by running a query.
 */
public interface IQueryValueMetaData extends IValueMetaData {

	/**
	 * @return if not null, return project whose work item types were targeted with the query, 
	 * this way it's possible to see if there are special attributes listed also 
	 */
	public String getProjectId();

	/**
	 * @return query text
	 */
	public String getQuery();

}
