package com.cydevia.maven.plugins.scrum;

/**
 * Serializes Sprint statistics to the fact base
 */
public interface ISprintStatisticsSerializer {
    /**
     * Fills dst only. CalculateMojo calls dst.save() afterwards to persist.
     */
    void serialize(ISprintStatistics stats, IScrumFactBase dst) throws Exception;
}
