/*
 * Shared names for the work-item analysis: fact base ids, the overview page's path, and score
 * category labels used by the goals.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis;

public interface IWorkItemsAnalysisConstants {

    String PROVIDER = "WorkItemsAnalysis"; //$NON-NLS-1$
    String FACTBASE_ID = "workitems-data"; //$NON-NLS-1$
    String TREND_FACTBASE_ID = "workitems-trend-data"; //$NON-NLS-1$
    String WORKITEMS_QC_OVERVIEW_PATH = "html/" + "workitems-qc-overview.html"; //$NON-NLS-1$ //$NON-NLS-2$
    String PLANNING_SCORE_CATEGORY = "Planning"; //$NON-NLS-1$
    String TRACEABILITY_SCORE_CATEGORY = "Traceability"; //$NON-NLS-1$
}
