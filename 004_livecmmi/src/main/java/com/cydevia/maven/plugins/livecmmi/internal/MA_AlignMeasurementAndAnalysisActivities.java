/*
 * Rates four practices for one goal: each getInternalValue appends explanatory notes to its own
 * note list and returns a rating string. Only the first practice consults the CMMIReport, through
 * a work item query. The other three return fixed ratings without reading any report data. The
 * practice list is created once and cached in myPractices.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * SG 1 - Align Measurement and Analysis Activities
 * 
 */
public class MA_AlignMeasurementAndAnalysisActivities extends AbstractGoal {
	public MA_AlignMeasurementAndAnalysisActivities(CMMIReport aReport) {
		super(aReport);
	}

	public String getDescription() {
		return "SG 1 - Align Measurement and Analysis Activities";
	}

	public List getPractices() {
		// Built only while myPractices is null, so repeated calls return the same practice
		// objects.
		if (myPractices == null) {
			myPractices = new ArrayList();
			myPractices.add(new SP1_1());
			myPractices.add(new SP1_2());
			myPractices.add(new SP1_3());
			myPractices.add(new SP1_4());
		}
		return myPractices;
	}

	/**
	 * SP 1.1-1 - Establish Measurement Objectives
	 * 
	 */
	class SP1_1 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.1-1 - Establish Measurement Objectives";
		}

		/**
		 * The generic UNDEFINED note is always added first. A query count above zero then gives
		 * "FI" with an IMPL note. A count of zero or less gives "LI" with an UNDEFINED note rather
		 * than a NOTIMPL one, so a missing work item never lowers this practice below "LI".
		 */
		public String getInternalValue() {
			myNotes
					.add(new INote.UNDEFINED(
							"Dashboard, Metric, Report configurations define Measurement Objectives"));
                        int tasks = myReport.calculateQuery("type:measurementObjectives");
                        if (tasks > 0) {
                            myNotes.add(new INote.IMPL("Measurement Objectives are explicitely defined - see WorkItems of type 'Measurement Objectives'"));
			    return "FI";
                        } else {
		    myNotes.add(new INote.UNDEFINED(
			"Measurement Objectives are not explicitely defined - create WorkItem(s) of type 'Measurement Objectives'"));
		    return "LI";
                }
		}
	}

	/**
	 * SP 1.2-1 - Specify Measures
	 * 
	 */
	class SP1_2 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.2-1 - Specify Measures";
		}

		/**
		 * Fixed rating "LI" with one advisory note; nothing in the report is queried.
		 */
		public String getInternalValue() {
			myNotes
					.add(new INote.UNDEFINED(
							"Use Dashboard, Metric, Report configurations to specify Measurements"));
			return "LI";
		}
	}

	/**
	 * SP 1.3-1 - Specify Data Collection and Storage Procedures
	 * 
	 */
	class SP1_3 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.3-1 - Specify Data Collection and Storage Procedures";
		}

		/**
		 * Same shape as SP1_2: one UNDEFINED note and a fixed "LI".
		 */
		public String getInternalValue() {
			myNotes
					.add(new INote.UNDEFINED(
							"Use Maven, Dashboard, Metrics, Reports configuration to specify Data Collection and Storage Procedures"));
			return "LI";
		}
	}

	/**
	 * SP 1.4-1 - Specify Analysis Procedures
	 * 
	 */
	class SP1_4 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.4-1 - Specify Analysis Procedures";
		}

		/**
		 * Fixed rating "PI" with one advisory note, again without any report query.
		 */
		public String getInternalValue() {
			myNotes
					.add(new INote.UNDEFINED(
							"Use Maven, Dashboard, Metrics, Reports configuration to select proper Analysis Procedures"));
			return "PI";
		}
	}

}
