package com.cydevia.maven.plugins.scrum;

/**
 * Phase of the current sprint as reported by IScrumConfig.getSprintPhase.
 */
public enum SprintPhase {
    /** Sprint start */
    start,
    /** Sprint "active" phase */       
    regular
}
