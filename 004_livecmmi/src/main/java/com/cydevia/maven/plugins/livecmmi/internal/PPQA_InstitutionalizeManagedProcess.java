/*
 * Rates ten generic practices of one goal, mostly by counting work items and project users through
 * the report. Unlike the lazily cached lists in the other goals, getPractices builds a new list of
 * fresh practice instances on every call and replaces myPractices. Each practice's
 * getInternalValue adds notes to myNotes and returns "NI", "PI" or "LI"; none here returns "FI".
 * Several practices repeat the same test case count query, and three of them also consult the
 * project user count.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class PPQA_InstitutionalizeManagedProcess extends AbstractGoal implements IGoal {
	
	public PPQA_InstitutionalizeManagedProcess(CMMIReport report) {
		super(report);
	}
	
	public String getDescription() {
		return "GG 2 - Institutionalize a Managed Process";
	}

	/**
	 * There is no null check: each call discards the previous list, so practice objects from an
	 * earlier call are not reused.
	 */
	public List getPractices() {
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
			// Any user count above zero gives "PI"; this practice never reaches "LI".
			if (myReport.calculateProjectUsers()>0) {
				myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
				return "PI";
			}
			myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
			return "NI";
		}
	}
	
	class GP2_2 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.2 (AB1) - Plan the Process";
		}

		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use LivePlan to maintain the plan"));
			
			// testsEstimated uses the same type filter narrowed to test cases whose
			// initialEstimate has a value, and the two counts are compared below.
			int tests = myReport.calculateQuery("type:testCase");
			int testsEstimated = myReport.calculateQuery("type:testCase AND HAS_VALUE:initialEstimate");
			
			if (tests>0) {
				// Doubling avoids division, so strictly more than half must be estimated. With 10
				// test cases, 6 estimated gives 12 > 10 and "LI", while exactly 5 gives 10 > 10,
				// which is false, and "PI".
				if (testsEstimated*2 > tests) {
					myNotes.add(new INote.IMPL("More than 50% TestCases are estimated - see Initial Estimate for the WorkItems of type 'TestCase'"));
					return "LI";
				}
				myNotes.add(new INote.NOTIMPL("Less than 50% TestCases are estimated, to get adequate planning use Initial Estimate field of the WorkItems of type 'TestCase'"));
				return "PI";
			}
			// Reached only when the test case count is zero, giving "NI" regardless of estimates.
			myNotes.add(new INote.NOTIMPL("No TestCases defined - create WorkItem(s) of type 'TestCase'"));
			return "NI";
		}
	}
	
	class GP2_3 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.3 (AB2) - Provide Resources";
		}

		/**
		 * Like GP2_8, GP2_9 and GP2_10, this ignores project data: it always adds the same two
		 * notes and returns "LI".
		 */
		public String getInternalValue() {
			myNotes.add(new INote.IMPL("Cydevia provides all technical resources for Process and Product Quality Assurance"));
			myNotes.add(new INote.UNDEFINED("Cydevia could not detect whether enough human, budget or any other resources are allocated for the Process and Product Quality Assurance"));
			return "LI";
		}
	}
	
	class GP2_4 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.4 (AB3) - Assign Responsibility";
		}

		public String getInternalValue() {
			String res;
			int tests = myReport.calculateQuery("type:testCase");
			int testsAssigned = myReport.calculateQuery("type:testCase AND HAS_VALUE:assignee.id");
			
			// Uses the same strict-majority test as GP2_2, here on test cases with an assignee id.
			// tests > 0 is checked first, so a project without test cases goes to the else branch.
			if (tests>0 && ((testsAssigned*2) > tests)) {
				res = "LI";
				myNotes.add(new INote.IMPL("More than 50% TestCases are assigned - see Assignee field for the WorkItems of type 'TestCase'"));
			}
			else {
				if (tests>0) {
					res = "PI";
					myNotes.add(new INote.NOTIMPL("Less than 50% TestCases are assigned - use 'Assignee' field to assign WorkItems of type 'TestCase'"));
				}
				else {
					res = "NI";
					myNotes.add(new INote.NOTIMPL("TestCases are not defined - create WorkItem(s) of type 'TestCase'"));
				}
				// The user note is added only when the majority test fails, as an extra hint; it
				// never changes res.
				if (myReport.calculateProjectUsers()>0) {
					myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
				}
				else {
					myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
				}
			}
			return res;
		}
	}
	
	class GP2_5 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.5 (AB4) - Train People";
		}

		public String getInternalValue() {
			
			// Only training work items carrying the PPQA category count; one is enough for "PI".
			int reqs = myReport.calculateQuery("type:training AND categories.id:PPQA");
			if (reqs>0) {
				myNotes.add(new INote.IMPL("Training is documented - see WorkItems of type 'Training' with category 'PPQA'"));
				return "PI";
			}
			myNotes.add(new INote.NOTIMPL("Training is not documented - create WorkItem(s) of type 'Training' with category 'PPQA'"));
			return "NI";
		}
	}
	
	class GP2_6 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.6 (DI 1) - Manage Configurations";
		}

		public String getInternalValue() {
			
			int tests = myReport.calculateQuery("type:testCase");
			// Any test case at all gives "LI"; the configuration management note is fixed text,
			// not derived from data.
			if (tests>0) {
				myNotes.add(new INote.IMPL("Cydevia keeps all TestCases and other WorkItems under Configuration Management"));
				return "LI";
			}
			myNotes.add(new INote.NOTIMPL("No TestCases defined - create WorkItem(s) of type 'TestCase'"));
			return "NI";
		}
	}
	
	class GP2_7 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.7 (DI 2) - Identify and Involve Relevant Stakeholders";
		}

		public String getInternalValue() {
			
			// Checks run in order with early returns: stakeholder items with category PPQA give
			// "LI", otherwise project users give "PI", otherwise "NI". A project that has such
			// stakeholder items never reaches the user check.
			int reqs = myReport.calculateQuery("type:stakeholders AND categories.id:PPQA");
			if (reqs>0) {
				myNotes.add(new INote.IMPL("Relevant Stakeholders are identified - see WorkItems of type 'Stakeholders' and category 'PPQA'"));
				return "LI";
			}
			if (myReport.calculateProjectUsers()>0) {
				myNotes.add(new INote.IMPL("Users and Roles are defined for Process and Product Quality Assurance"));
				myNotes.add(new INote.NOTIMPL("No explicit description of stakeholders for Measurements and Analysis is defined - create WorkItem(s) of type 'Stakeholders' with category 'PPQA'"));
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
			myNotes.add(new INote.UNDEFINED("Use Test Metrics, Dashboards and Reports"));
			myNotes.add(new INote.UNDEFINED("Cydevia provides metrics and audits as well as LivePlan to Monitor and Control the Process"));
			return "LI";
		}
	}
	
	class GP2_9 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.9 (VE 1) - Objectively Evaluate Adherence";
		}

		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("See Noncompliance, TestCase WorkItems to evaluate Adherence"));
			return "PI";
		}
	}
	
	class GP2_10 extends AbstractPractice implements IPractice {
		public String getDescription() {
			return "GP 2.10 (VE 2) - Review Status with Higher Level Management";
		}

		/**
		 * Always "PI"; the note is the only output besides the value.
		 */
		public String getInternalValue() {
			myNotes.add(new INote.UNDEFINED("Use Project Dashboard to review Status with Higher Level Management"));
			
			return "PI";
		}
	}
}
