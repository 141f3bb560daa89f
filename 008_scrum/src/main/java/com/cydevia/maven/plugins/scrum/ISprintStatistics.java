package com.cydevia.maven.plugins.scrum;

import com.cydevia.maven.plugins.scrum.IScrumConfig.IRelease;
import com.cydevia.maven.plugins.scrum.IScrumConfig.ITeam;

import java.util.List;

/**
 * Sprint statistics interface as computed from repository data 
 */
public interface ISprintStatistics {

	/**
	 * Per-team figures for the current sprint.
	 */
	public interface ITeamStatistics {

	    /** a snapshot is preferred */
		ITeam getTeam();
		
		float getRemainingPlannedWork();
		/**
		 * The Float getters may return null. The float and int getters always return a value.
		 */
		Float getEstimatedPlannedWork();
		
        int getDoneItems();

        int getDoneUserStories();

        Float getVelocity();
        Float getNormalizedVelocity();

		Float getEstimatedPlannedDone();
		
		Float getEstimatedFocusFactor();
		
		Float getComputedFocusFactor();
	}

	// TODO: add (real)velocity statistics item
	
    public interface IReleaseStatistics {
	    /** a snapshot is preferred */
		IRelease getRelease();
        /**
         * In ReleaseStatistics this is computed once in the constructor. It is in story points or
         * in days, depending on the work calculation type.
         */
        float getRemainingReleaseWork();
    }
	
	/** statistics based on working repository data */
    IScrumConfig getScrumConfig();

    // TODO: consider better property that velocity:
    // - set in admin page
    // - computed by collecting real team velocity and user average

	float getLastSprintVelocity();
	float getTeamCapacitySum();
		
	List<ITeamStatistics> getTeamStatistics();	
	List<IReleaseStatistics> getReleaseStatistics();
}
