/*
 * Rates the four practices of the "Establish Estimates" goal. getPractices builds the practices
 * once and caches them. Each inner practice queries the enclosing goal's myReport, adds notes to
 * myNotes and returns a rating string. Only SP1_1 combines several checks; SP1_3 and SP1_4 rest on
 * a single count each, and SP1_2 returns N/A without any check.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class PP_EstablishEstimates extends AbstractGoal {

	public PP_EstablishEstimates(CMMIReport report) {
		super(report);
	}

	@Override
	public String getDescription() {
		return "SG 1 Establish Estimates";
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getPractices() {
		// Built on the first call only; later calls return the same instances.
		if (myPractices==null) {
			myPractices = new ArrayList();
			
			myPractices.add(new SP1_1());
			myPractices.add(new SP1_2());
			myPractices.add(new SP1_3());
			myPractices.add(new SP1_4());
		}
		return myPractices;
	}
	
	class SP1_1 extends AbstractPractice implements IPractice {

		@Override
		public String getDescription() {
			return "SP 1.1-1 - Estimate the Scope of the Project";
		}

		@Override
		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Describe products to be acquired externally"));
			myNotes.add(new INote.UNDEFINED("Describe reuse packages"));
			// Only this count of task items decides NI; the variable is then reused for two
			// narrower task counts.
			int tasks = myReport.calculateQuery("type:task");
			if (tasks>0) {
				// rating counts how many of the three checks below pass, so it ends between 0 and
				// 3.
				int rating = 0;
				myNotes.add(new INote.IMPL("Tasks are defined - see WorkItems of type 'Task'"));
				
				if (myReport.calculateTimePoints()>0) {
					myNotes.add(new INote.IMPL("Time Points are defined - use LivePlan to check Time Points"));
					rating++;
				}
				else
					myNotes.add(new INote.NOTIMPL("Time Points are not defined - use project configurations to specify Time Points"));
				
				tasks = myReport.calculateQuery("type:task AND risk:[!* TO ~*]");
				if (tasks>0) {
					myNotes.add(new INote.IMPL("Risks are identified - see WorkItem of type 'Task' where custom field 'Risk' is used"));
					rating++;
				}
				else
					myNotes.add(new INote.NOTIMPL("Risks are not identified - use custom field 'Risk' to specify Task's risk"));
				
				tasks = myReport.calculateQuery("type:task AND HAS_VALUE:initialEstimate");
				if (tasks>0) {
					myNotes.add(new INote.IMPL("Task estimations are set - see Initial Estimate field"));
					rating++;
				}
				else
					myNotes.add(new INote.NOTIMPL("Task estimations are not set - use field 'Initial Estimate' to define estimations"));

				// No passing checks gives PI, one or two give LI, and all three give FI. For
				// example, time points present but no task with a risk value or an estimate gives
				// rating 1 and LI.
				switch (rating) {
				case 0: return "PI";
				case 1: return "LI";
				case 2: return "LI";
				case 3: return "FI";
				}
				return "PI";
			}
			myNotes.add(new INote.NOTIMPL("No tasks defined - create WorkItem(s) of type 'Task'"));
			return "NI";
		}
		
	}

	class SP1_2 extends AbstractPractice implements IPractice {

		@Override
		public String getDescription() {
			return "SP 1.2-1 - Establish Estimates of Work Product and Task Attributes";
		}

		@Override
		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Define and use custom fields to specify required Task Attributes"));		
			return "N/A";
		}
		
	}

	class SP1_3 extends AbstractPractice implements IPractice {

		@Override
		public String getDescription() {
			return "SP 1.3-1 - Define Project Life Cycle";
		}

		@Override
		public String getInternalValue() {
			// Rated on time points alone: FI when any exist, NI otherwise.
			if (myReport.calculateTimePoints()>0) {
				myNotes.add(new INote.IMPL("Time Points are defined - use LivePlan to check Time Points"));
				return "FI";
			}
			else
				myNotes.add(new INote.NOTIMPL("Time Points are not defined - use project configuration to specify Time Points"));
			return "NI";
		}
		
	}

	class SP1_4 extends AbstractPractice implements IPractice {

		@Override
		public String getDescription() {
			return "SP 1.4-1 - Determine Estimates of Effort and Cost";
		}

		@Override
		public String getInternalValue() {
			// The best rating here is PI: at least one estimation item gives PI, none gives NI.
			int reqs = myReport.calculateQuery("type:estimation");
			if (reqs>0) {
				myNotes.add(new INote.IMPL("Project Estimates of Effort and Cost are defined - see WorkItems of type 'Estimation'"));
				return "PI";
			}
			myNotes.add(new INote.NOTIMPL("No project Estimates of Effort and Cost are defined - create WorkItem(s) of type 'Estimation'"));
			return "NI";
		}
		
	}
}
