/*
 * Describes a goal with seven practices, built once on the first getPractices call and cached in
 * myPractices. Only the first practice asks the report anything: it counts matches of two queries
 * and maps how many are nonzero to a rating. The other six add fixed advisory notes and return a
 * constant: "N/A" for 1.2 to 1.5, "LI" for 1.6 and "PI" for 1.7. Each getInternalValue appends to
 * myNotes as a side effect of computing its value.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class PMC_MonitorProjectAgainstPlan extends AbstractGoal {
	
	public PMC_MonitorProjectAgainstPlan(CMMIReport report) {
		super(report);
	}
	
	public String getDescription() {
		return "SG 1 - Monitor Project against Plan";
	}

	/**
	 * The null check makes the list a lazily built, shared cache; the order here is the order of
	 * practices 1.1 to 1.7.
	 */
	public List getPractices() {
		if (myPractices == null) {
			myPractices = new ArrayList();
			myPractices.add(new SP1_1());
			myPractices.add(new SP1_2());
			myPractices.add(new SP1_3());
			myPractices.add(new SP1_4());
			myPractices.add(new SP1_5());
			myPractices.add(new SP1_6());
			myPractices.add(new SP1_7());
		}
		return myPractices;
	}
	
	class SP1_1 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.1-1 - Monitor Project Planning Parameters";
		}

		public String getInternalValue() {
			// Adds an implemented note before any check, so even a project with no matches gets
			// one positive note besides the two outcome notes.
			myNotes.add(new INote.IMPL("Use LivePlan to check planning parameters and project progress"));
			// Each query result is used only as a count compared with zero; the query text is
			// passed to the report as is.
			boolean costUsed = myReport.calculateQuery("cost:[!* TO ~*]")>0;
			boolean monitorPPExists = myReport.calculateQuery("type:monitorProjectPlanning")>0;
			
			// rating counts the checks met, from 0 to 2.
			int rating = 0;
			if (monitorPPExists) {
				myNotes.add(new INote.IMPL("Monitor Project Planning is established - see WorkItems of type 'Monitor Project Planning Parameters'"));
				rating++;
			}
			else
				myNotes.add(new INote.NOTIMPL("Monitor Project Planning is not established - create WorkItem(s) of type 'Monitor Project Planning Parameters'"));
			if (costUsed) {
				myNotes.add(new INote.IMPL("Costs of Project Items are defined - see field 'Cost' of the WorkItems"));
				rating++;
			}
			else
				myNotes.add(new INote.NOTIMPL("Costs of Project Items are not specified - define and use field 'Cost' of the WorkItems"));
			// Both checks met gives "FI" and one gives "LI"; none falls to the default "PI", so
			// this practice never returns "NI". For example, cost values present but no planning
			// work items gives rating 1 and "LI".
			switch (rating) {
			case 1:
				return "LI";
			case 2:
				return "FI";
			default:
				return "PI";
			}
		}
	}
	
	class SP1_2 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.2-1 - Monitor Commitments";
		}

		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use WorkItem preview and History to Review and Monitor Commitments to the WorkItem"));
			return "N/A";
		}
	}
	
	class SP1_3 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.3-1 - Monitor Project Risks";
		}

		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use WorkItem preview and History to Review and Monitor Project Risks"));
			return "N/A";
		}
	}
	
	class SP1_4 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.4-1 - Monitor Data Management";
		}

		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use WorkItem preview and History to Review and Monitor Data Management"));
			return "N/A";
		}
	}
	
	class SP1_5 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.5-1 - Monitor Stakeholder Involvement";
		}

		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use WorkItem preview and History to Review and Monitor Stakeholder Involvement"));
			return "N/A";
		}
	}
	
	class SP1_6 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.6-1 - Conduct Progress Reviews";
		}

		/**
		 * Returns "LI" regardless of project data, after three advisory notes.
		 */
		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use WorkItem preview and History to Conduct Progress Reviews of the WorkItem"));
			myNotes.add(new INote.UNDEFINED("Use LivePlan to Conduct Progress Reviews in the Project Plan"));
			myNotes.add(new INote.UNDEFINED("Use Project Dashboard to Conduct Progress Reviews according to Trends, Metrics and Audits"));
			return "LI";
		}
	}
	
	class SP1_7 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 1.7-1 - Conduct Milestone Reviews";
		}

		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use LivePlan, Project Dashboard to Conduct Milestone Reviews according to the Project Plan progress"));
			myNotes.add(new INote.UNDEFINED("Use Administrative perspective to Conduct Milestone Reviews in terms of checking Milestone properties"));
			return "PI";
		}
	}

}
