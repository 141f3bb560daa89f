package com.cydevia.maven.plugins.scrum;

/**
 * Selects how ReleaseStatistics measures remaining work: in days or in story points.
 */
public enum WorkCalculationType {
	/** leaf item duration aggregation within hierarchy */ 
    duration,
    /** story point estimation for list of items*/
    storyPoints,
}
