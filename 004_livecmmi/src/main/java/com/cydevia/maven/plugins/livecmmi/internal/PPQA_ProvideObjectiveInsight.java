/*
 * Rates two practices of one goal, cached after the first getPractices call. The first looks for a
 * work item type whose id is "noncompliance" among the report's type options. The second always
 * returns "FI" with one fixed note.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import com.cydevia.alm.ws.client.types.tracker.EnumOption;

import java.util.ArrayList;
import java.util.List;

public class PPQA_ProvideObjectiveInsight extends AbstractGoal{
	
	public PPQA_ProvideObjectiveInsight(CMMIReport report) {
		super(report);
	}

	public String getDescription() {
		return "SG 2 - Provide Objective Insight";
	}

	public List getPractices() {
		if (myPractices == null) {
			myPractices = new ArrayList();
			myPractices.add(new SP2_1());
			myPractices.add(new SP2_2());
		}
		return myPractices;
	}
	
	class SP2_1 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.1-1 - Communicate and Ensure Resolution of Noncompliance Issues";
		}

		public String getInternalValue() {
			
			boolean noncomplianceIsDefined = false;
			
			// Stops at the first matching id; calling equals on the literal makes the comparison
			// case sensitive and gives false for a null id. An empty option list leaves the flag
			// false and yields "NI".
			for (EnumOption type : myReport.getWorkItemTypeOptions()) {
				String id = type.getId();
				if ("noncompliance".equals(id)) {
					noncomplianceIsDefined = true;
					break;
				}
			}
			
			if (noncomplianceIsDefined) {
				myNotes.add(new INote.IMPL("'Noncompliance Issue' WorkItem type is defined - create WorkItems of the type to describe noncompliance issues"));
				return "LI";
			}
			else {
				myNotes.add(new INote.NOTIMPL("WorkItem type 'Noncompliance Issue' is not defined - use Administration perspective to define it to allow users describe noncompliance issues"));
				return "NI";
			}
		}
	}
	
	class SP2_2 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.2-1 Establish Records";
		}

		/**
		 * Returns "FI" without consulting the report.
		 */
		public String getInternalValue() {
			myNotes.add(new INote.IMPL("Cydevia provides full support for QA reports, quality trends, etc. Create WorkItems to record issues, defects, etc."));
			return "FI";
		}
	}
}
