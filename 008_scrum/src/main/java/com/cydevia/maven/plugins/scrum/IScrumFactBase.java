package com.cydevia.maven.plugins.scrum;

import com.cydevia.maven.plugins.scrum.IScrumConfig.IRelease;
import com.cydevia.maven.plugins.scrum.IScrumConfig.ITeam;

import java.io.IOException;
import java.util.Map;

/**
 * Abstracts access to a repository of "facts" about a scrum project. We use here a term <em>fact</em> to denote
 * values pertinent to a project that we can compute dynamically from Cydevia work items, like KPIs. Regardless of the
 * source, these values share basic characteristics: they're quantitative in nature (a number or an array of things that
 * can be counted) and they may change if the Cydevia work items they're based on change.
 */
public interface IScrumFactBase {

    // saves data to repository
    void save() throws IOException;

    /*
     * Generic Fact setters
     */
    void setGlobalValue(String key, Object value);

    /**
     * Value scoped to a sprint id and key. The setters take Object, so the stored type is up to
     * the caller.
     */
    void setSprintValue(String sprintId, String key ,Object value);

    void setReleaseValue(IRelease release, String key ,Object value);
    
    /**
     * Value scoped to both a sprint and a team. It is read back with getSprintTeamValue using the
     * same triple.
     */
    void setSprintTeamValue(String sprintId, ITeam team, String key, Object value);

    /*
     * Generic Fact Getters
     */

    Object getSprintTeamValue(String sprintId, ITeam team, String key);

    /**
     * Value scoped to both a sprint and a release.
     */
    void setSprintReleaseValue(String sprintId, IRelease release, String key, Object value);
    
    /*
     * Special Fact Getters
     */       

    Map<String, Number> getSprintTeamTrend(String sprintId, ITeam team, String key, String label, boolean clear);

    /**
     * Trends are keyed by String and hold Number values, so callers must not assume a concrete
     * numeric type.
     */
    Map<String, Number> getReleaseTrend(IRelease release, String key, String label, boolean clear);
}
