/*
 * Rates the seven practices of the "Develop a Project Plan" goal from counts taken on the shared
 * report. getPractices builds the practice objects once and caches them in myPractices. Each inner
 * practice reads the enclosing goal's myReport, appends notes to myNotes and returns a rating
 * string: NI, PI, LI or FI. Most ratings depend on whether a work item query returns a count above
 * zero. SP2_7 instead rates the share of work items that carry an initial estimate.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class PP_DevelopProjectPlan extends AbstractGoal {

	public PP_DevelopProjectPlan(CMMIReport report) {
		super(report);
	}

	@Override
	public String getDescription() {
		return "SG 2 - Develop a Project Plan";
	}

	@SuppressWarnings("unchecked")
	@Override
	public List getPractices() {
		// The list is built only on the first call; later calls return the same practice
		// instances, in order SP2_1 to SP2_7.
		if (myPractices==null) {
			myPractices = new ArrayList();
			
			myPractices.add(new SP2_1());
			myPractices.add(new SP2_2());
			myPractices.add(new SP2_3());
			myPractices.add(new SP2_4());
			myPractices.add(new SP2_5());
			myPractices.add(new SP2_6());
			myPractices.add(new SP2_7());
		}
		return myPractices;
	}
	
	class SP2_1 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.1-1 - Establish the Budget and Schedule";
		}
		public String getInternalValue() {
			// Time points are only counted when budget and schedule items exist. No items gives
			// NI, items without time points gives LI, and both give FI.
			int tasks = myReport.calculateQuery("type:budgetAndSchedule");
			if (tasks>0) {
				myNotes.add(new INote.IMPL("Budget and Schedule is defined - see WorkItems of type 'Budget and Schedule'"));
				if (myReport.calculateTimePoints()>0) {
					myNotes.add(new INote.IMPL("Time Points are defined - use LivePlan to check Time Points"));
					return "FI";
				}
				myNotes.add(new INote.NOTIMPL("Time Points are not defined - use project configurations to specify Time Points"));
				return "LI";			
			}
			myNotes.add(new INote.NOTIMPL("No Budget and Schedule is defined -  create WorkItem(s) of type 'Budget and Schedule'"));
			return "NI";
		}
	}
	
	class SP2_2 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.2.-1 - Identify Project Risks";
		}
		public String getInternalValue() {
			int tasks = myReport.calculateQuery("type:risk");
			// Both counts are taken up front because both branches below need the risk field
			// count. Two positive counts give FI, exactly one positive count gives LI, and none
			// gives NI; for example, zero risk items and three items matching the risk field query
			// give LI.
			int risks = myReport.calculateQuery("risk:[!* TO ~*]");
			if (tasks>0) {
				myNotes.add(new INote.IMPL("Project Risks are described - see WorkItems of type 'Risk'"));
				if (risks>0) {
					myNotes.add(new INote.IMPL("WorkItem Risks are defined - see WorkItem custom field 'Risk'"));
					return "FI";
				}
				myNotes.add(new INote.NOTIMPL("WorkItems dont't use Risk identification in custom field - use field 'Risk'"));
				return "LI";				
			}
			myNotes.add(new INote.NOTIMPL("Project Risks are not described - create WorkItem(s) of type 'Risk'"));
			if (risks>0) {
				myNotes.add(new INote.IMPL("WorkItem Risks are defined - see WorkItem custom field 'Risk'"));
				return "LI";
			}
			myNotes.add(new INote.NOTIMPL("WorkItems dont't use Risk identification in custom field - use field 'Risk'"));
			return "NI";
		}
	}
		
	class SP2_3 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.3-1 - Plan for Data Management";
		}
		public String getInternalValue() {
			int tasks = myReport.calculateQuery("type:datamanagement");
			
			// These two notes are added on every call, and this practice never rates below LI: LI
			// without data management items, FI with at least one.
			myNotes.add(new INote.IMPL("Cydevia provides an integrated solution for Data Management"));
			myNotes.add(new INote.UNDEFINED("Users of the project should keep their documents under control of Cydevia/SVN (e.g. make WebFolder to allow editing of LiveDocuments directly from the file system"));
			
			if (tasks>0) {
				myNotes.add(new INote.IMPL("Data Management is described - see WorkItems of type 'Data Management'"));
				return "FI";				
			}
			myNotes.add(new INote.NOTIMPL("Data Management is not described - create WorkItem(s) of type 'Data Management'"));
			return "LI";
		}
	}

	class SP2_4 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.4-1 - Plan for Project Resources";
		}
		public String getInternalValue() {
			// Two outcomes only: at least one project resources item gives FI, none gives NI.
			int tasks = myReport.calculateQuery("type:projectResources");
			
			if (tasks>0) {
				myNotes.add(new INote.IMPL("Project Resources are described - see WorkItems of type 'Project Resources'"));
				return "FI";				
			}
			myNotes.add(new INote.NOTIMPL("Project Resources are not described - create WorkItem(s) of type 'Project Resources'"));
			return "NI";
		}
	}
	
	class SP2_5 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.5-1 - Plan for Needed Knowledge and Skills";
		}
		public String getInternalValue() {
			// The same two-way test, on knowledge and skills items.
			int tasks = myReport.calculateQuery("type:knowledgeSkills");
			
			if (tasks>0) {
				myNotes.add(new INote.IMPL("Knowledge and Skills are described - see WorkItems of type 'Knowledge and Skills'"));
				return "FI";				
			}
			myNotes.add(new INote.NOTIMPL("Knowledge and Skills are not described - create WorkItem(s) of type 'Knowledge and Skills'"));
			return "NI";
		}
	}
	
	class SP2_6 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.6-1 - Plan Stakeholder Involvement";
		}
		public String getInternalValue() {
			String result;
			// The user count sets the starting rating to PI or NI. A stakeholder item count above
			// zero then lifts it to PI, so the result is NI only when both counts are zero and is
			// never LI or FI. Both checks always run and each adds one note.
			int users = myReport.calculateProjectUsers();
			if (users>0) {
				myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
				result = "PI";
			}
			else {
				myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
				result = "NI";
			}
			int tasks = myReport.calculateQuery("type:stakeholderInvolvement");
			if (tasks>0) {
				myNotes.add(new INote.IMPL("Stakeholder Involvement is described - see WorkItems of type 'Stakeholder Involvement'"));
				result = "PI";
			}
			else {
				myNotes.add(new INote.NOTIMPL("Stakeholder Involvement is not described - create WorkItem(s) of type 'Stakeholder Involvement'"));
			}
			
			return result;
		}
	}

	class SP2_7 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "SP 2.7-1 - Establish the Project Plan";
		}
		public String getInternalValue() {
			// This note is added whatever rating follows.
			myNotes.add(new INote.UNDEFINED("Use LivePlan to see and manage the Project Plan"));
			
            // This unfiltered count is the total that the estimated count is compared against.
            final int all = myReport.calculateQuery(null);
            final int quoter = all * 25;
            // Counts are scaled to avoid division: the estimated count times 100 is compared with
            // multiples of the total times 25, so each step below is a 25 percent band. With 40
            // items quoter is 1000; 15 estimated items give 1500, which is not below 1000 but is
            // below 2000, so the rating is PI.
            final int tasks = myReport.calculateQuery("HAS_VALUE:initialEstimate") * 100;		
			// A project without work items has no estimations, so it is rated NI.
			if (all == 0 || tasks < quoter) {
				// Reached below 25 percent or with no items at all. Without the zero-total check,
				// an empty project would compare 0 against 0 at every step and end at FI.
				myNotes.add(new INote.NOTIMPL("Too few estimations are set - use field 'Initial Estimate' to set estimations"));
				return "NI";
			}
			if (tasks < quoter * 2) {
				myNotes.add(new INote.NOTIMPL("25-50% of WorkItems have estimations set - use field 'Initial Estimate' to set estimations"));
				return "PI";
			}
			// From 50 up to below 75 percent gives LI; 75 percent or more, including every item
			// estimated, falls through to FI.
			if (tasks < quoter * 3) {
				myNotes.add(new INote.IMPL("50-75% of WorkItems have estimations set - use field 'Initial Estimate' to set estimations"));
				return "LI";
			}
			myNotes.add(new INote.IMPL("Estimations are set for majority of the WorkItems - see field 'Initial Estimate' of WorkItems"));
			return "FI";
		}
	}
	
}
