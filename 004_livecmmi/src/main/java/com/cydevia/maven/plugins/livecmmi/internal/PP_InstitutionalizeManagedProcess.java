/*
 * Rates the ten generic practices of the "Institutionalize a Managed Process" goal. Each inner
 * practice reads the enclosing goal's myReport, adds notes to myNotes and returns a rating string.
 * Most practices return a fixed rating and only choose or add notes. Only GP2_4, GP2_5 and GP2_7
 * have ratings that depend on report counts.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class PP_InstitutionalizeManagedProcess extends AbstractGoal
		implements IGoal {

	public PP_InstitutionalizeManagedProcess(CMMIReport report) {
		super(report);
	}

	public String getDescription() {
		return "GG 2 - Institutionalize a Managed Process";
	}

	@Override
	public List getPractices() {
		// There is no null check here. Every call builds a new list of new practice objects and
		// replaces myPractices, so each caller gets fresh instances.
		myPractices = new ArrayList();
		
		myPractices.add(new GP2_1());
		myPractices.add(new GP2_2());
		myPractices.add(new GP2_3());
		myPractices.add(new GP2_4());
		myPractices.add(new GP2_5());
		myPractices.add(new GP2_6());
		myPractices.add(new GP2_7());
		myPractices.add(new GP2_8());
		myPractices.add(new GP2_9());
		myPractices.add(new GP2_10());
		
		return myPractices;
	}

	class GP2_1 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.1 (CO1) - Establish an Organizational Policy";
		}
		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Organizational Policies are typically established outside of a tool"));
			// The user count only chooses which note is added; the rating is PI whether or not
			// users exist.
			int users = myReport.calculateProjectUsers();
			if (users>0)
				myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
			else
				myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
			
			return "PI";
		}
	}
	
	class GP2_2 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.2 (AB1) - Plan the Process";
		}
		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use LivePlan to maintain the plan"));
			// As in GP2_1, the query only picks the note; the rating is always LI.
			int tasks = myReport.calculateQuery("type:planningProcess");
			if (tasks>0)
				myNotes.add(new INote.IMPL("Planning of the Process is established - see " +
						"WorkItems of type 'Planning Process'"));
			else
				myNotes.add(new INote.NOTIMPL("Planning of the Process is not described - create " +
						"WorkItem(s) of type 'Planning Process'"));
			return "LI";
		}
	}

	class GP2_3 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.3 (AB2) - Provide Resources";
		}
		public String getInternalValue() {
			// No report query is made, and the rating is always LI.
			myNotes.add(new INote.IMPL("Cydevia provides all technical resources for Project Planning"));
			myNotes.add(new INote.UNDEFINED("Cydevia could not detect whether enough human, budget or any other resources are allocated for the Project Planning"));
			return "LI";
		}
	}

	class GP2_4 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.4 (AB3) - Assign Responsibility";
		}
		public String getInternalValue() {
			// There are three tiers. Any item with an assignee gives LI; failing that, at least
			// one project user gives PI; with neither, the initial NI stands.
			int tasks = myReport.calculateQuery("HAS_VALUE:assignee.id");

			String result = "NI";
			if (tasks>0) {
				myNotes.add(new INote.IMPL("Assignees are defined - see field 'Assignee' of WorkItem"));
				result = "LI";
			}
			else {
				// Users are counted only when no item has an assignee, and only in that case is
				// the hint about the Assignee field added.
				int users = myReport.calculateProjectUsers();
				
				if (users>0) {
					myNotes.add(new INote.IMPL("Users and Roles are defined in the project"));
					result = "PI";
				}
				else {
					myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
				}
				myNotes.add(new INote.UNDEFINED("Use 'Assignee' field to assign plan items"));
			}
			
			return result;
		}
	}

	class GP2_5 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.5 (AB4) - Train People";
		}
		public String getInternalValue() {
			// Only training items in category PP count: one or more gives PI, none gives NI.
			int reqs = myReport.calculateQuery("type:training AND categories.id:PP");
			if (reqs>0) {
				myNotes.add(new INote.IMPL("Training is documented - see WorkItems of type 'Training' with category 'PP'"));
				return "PI";
			}
			myNotes.add(new INote.NOTIMPL("Training is not documented - create WorkItem(s) of type 'Training' with category 'PP'"));
			return "NI";
		}
	}

	class GP2_6 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.6 (DI 1) - Manage Configurations";
		}
		public String getInternalValue() {
			// The rating is a fixed LI, with no query.
			myNotes.add(new INote.IMPL("Cydevia keeps all Plan items under Configuration Management"));
			return "LI";
		}
	}

	class GP2_7 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.7 (DI 2) - Identify and Involve Relevant Stakeholders";
		}
		public String getInternalValue() {
			// The checks run in order. Stakeholder items in category PP give LI at once, without
			// counting users. Otherwise project users give PI, and no users gives NI.
			int reqs = myReport.calculateQuery("type:stakeholders AND categories.id:PP");
			if (reqs>0) {
				myNotes.add(new INote.IMPL("Relevant Stakeholders are identified - see WorkItems of type 'Stakeholders' and category 'PP'"));
				myNotes.add(new INote.UNDEFINED("Cydevia could not semantically check if Stakeholders are properly identified and whether they are involved as expected"));
				return "LI";
			}

			int users = myReport.calculateProjectUsers();
			if (users>0) {
				myNotes.add(new INote.IMPL("Users and Roles are defined to manage Plan"));
				myNotes.add(new INote.NOTIMPL("No explicit description of stakeholders for Project Planning is defined - create " +
						"WorkItem(s) of type 'Stakeholders' with category 'PP'"));
				return "PI";
			}
			myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
			return "NI";
		}
	}
	
	class GP2_8 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.8 (DI 3) - Monitor and Control the Process";
		}
		public String getInternalValue() {
			// The rating is a fixed LI; this note is the only other output.
			myNotes.add(new INote.UNDEFINED("Cydevia provides metrics and audits as well as " +
					"LivePlan to Monitor and Control the Process"));
			return "LI";
		}
	}

	class GP2_9 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.9 (VE 1) - Objectively Evaluate Adherence";
		}
		public String getInternalValue() {
			// Returns N/A and adds no note.
			return "N/A";
		}
	}

	class GP2_10 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.10 (VE 2) - Review Status with Higher Level Management";
		}
		public String getInternalValue() {
			// The rating is a fixed PI; this note is the only other output.
			myNotes.add(new INote.UNDEFINED("Use " +
					"Project Dashboard to review Status with Higher Level Management " +
					"on a regular basis"));
			return "PI";
		}
	}
}
