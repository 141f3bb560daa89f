package com.cydevia.maven.plugins.scrum;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;

import java.util.List;
import java.util.Set;

import org.apache.maven.plugin.logging.Log;

/**
 * Settings read by the statistics classes. Query strings may contain $sprint and $projectId, which
 * expandQuery replaces before running. The day length is used as a divisor in AbstractStatistics.
 */
public interface IScrumConfig {

    interface IRelease {
        @SuppressWarnings("unused")
        String getName();
        /**
         * Expanded with the current sprint and project id before it is run against the tracker.
         */
        String getReleaseQuery();
        @SuppressWarnings("unused")
        int getPlannedSprintsToRelease();
    }

    interface ITeam {
        @SuppressWarnings("unused")
        String getName();
        String getTeamQuery();
        @SuppressWarnings("unused")
        float getTeamCapacity();
    }

    Log getLog();
    TrackerWebService getTrackerWebService();
    String getProjectId();
    
    /**
     * CalculateMojo stops without computing anything when this is null or empty.
     */
    String getCurrentSprint();
    @SuppressWarnings("unused")
    String getLastSprint();
    SprintPhase getSprintPhase(); 

    String getSprintStart();
    @SuppressWarnings("unused")
    String getSprintEnd();

    /**
     * These queries also go through the $sprint and $projectId substitution.
     */
    String getPlannedQuery();
    String getPlannedDoneQuery();
    String getAllDoneQuery();
    
    float getTeamCapacityFactor();

    /**
     * Returns available teams
     */
    List<ITeam> getTeams();
    
    /**
     * Returns planned releases
     */
    List<IRelease> getReleases();
    
    /**
     * Returns the start of a sprint day
     */
    String getSprintDayStart();
    
    /**
     * Returns calculation type
     */
    WorkCalculationType getWorkCalculationType();
    
    /**
     * Returns the length of one day
     */
    long getDayLength();
    
    /**
     * Returns list of roles that relate parent/child WorkItems
     */
    Set<String> getParentLinkRoles();
    
    /**
     * Returns the ID of WorkItem type that represents User Story   
     */
    String getUserStoryType();
    
    /**
     * Trend value labels
     */    
    String getIdealProgressLabel();
    String getRealProgressLabel();
    String getRealPredictionLabel();
    String getReleaseProgressLabel();
    String getReleasePredictionLabel();
    @SuppressWarnings("unused")
    String getReleasePlanLabel();
    String getReleaseCapacityLabel();
    String getReleaseVelocityLabel();
}
