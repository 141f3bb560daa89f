/*
 * Rates two specific practices of one goal, built lazily on the first getPractices call and cached
 * in myPractices. The first always reports "N/A" with no notes. The second counts work product
 * evaluation items and test cases through the report and turns how many are present into a rating.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class PPQA_ObjectivelyEvaluateProcessesAndWorkProducts extends AbstractGoal{
	
	public PPQA_ObjectivelyEvaluateProcessesAndWorkProducts(CMMIReport report) {
		super(report);
	}
		
	public String getDescription() {
		return "SG 1 - Objectively Evaluate Processes and Work Products";
	}

	/**
	 * Later calls return the same list, so the same practice objects are handed out each time.
	 */
	public List getPractices() {
		if (myPractices == null) {
			myPractices = new ArrayList();
			myPractices.add(new SP1_1());
			myPractices.add(new SP1_2());
		}
		return myPractices;
	}
	
	class SP1_1 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.1-1 - Objectively Evaluate Processes";
		}

		public String getInternalValue() {
			return "N/A";
		}
	}
	
	class SP1_2 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.2-1 - Objectively Evaluate Work Products and Services";
		}

		/**
		 * Each of the two checks adds one to rating and always adds a note. One check met gives
		 * "PI", both give "LI" and none gives "NI", so this practice never reaches "FI".
		 */
		public String getInternalValue() {
			// Both counts are fetched before any note is added, and each is used only as zero
			// versus nonzero. For example, one evaluation item and no test cases give rating 1 and
			// "PI".
			int evs = myReport.calculateQuery("type:workProductEvaluation");
			int tests = myReport.calculateQuery("type:testCase");
			int rating = 0;
			
			if (evs > 0) {
				myNotes.add(new INote.IMPL("Work Products and Services Evaluations are defined - see WorkItems of type 'Work Products and Services Evaluation'"));
				rating++;
			}
			else
				myNotes.add(new INote.NOTIMPL("No Work Products and Services Evaluations are defined - create WorkItem(s) of type 'Work Products and Services Evaluation'"));
				
			if (tests > 0) {
				myNotes.add(new INote.IMPL("TestCases are defined - see WorkItems of type 'TestCase'"));
				rating++;
			}
			else
				myNotes.add(new INote.NOTIMPL("TestCases are not defined - create WorkItem(s) of type 'TestCase'"));

			switch (rating) {
			case 1:
				return "PI";
			case 2:
				return "LI";
			default:
				return "NI";
			}
		}
	}
}
