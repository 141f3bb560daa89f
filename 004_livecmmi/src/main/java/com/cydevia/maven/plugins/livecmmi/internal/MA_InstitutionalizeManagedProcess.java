/*
 * Rates ten generic practices of one goal for measurement and analysis, using CMMIReport project
 * user counts and work item queries, some filtered by category MA. Each getInternalValue appends
 * notes to its practice's list and returns a rating string. GP2_8, GP2_9 and GP2_10 return "N/A"
 * and add no notes. getPractices builds new practice objects on every call.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * GG 2 - Institutionalize a Managed Process
 * 
 */
public class MA_InstitutionalizeManagedProcess extends AbstractGoal implements IGoal {
    public MA_InstitutionalizeManagedProcess(CMMIReport aReport) {
        super(aReport);
    }

    public String getDescription() {
        return "GG 2 - Institutionalize a Managed Process";
    }

    /**
     * There is no null check here, so myPractices is replaced on each call; the order of addition
     * is the order reported.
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

    /**
     * GP 2.1 (CO1) - Establish an Organizational Policy
     * 
     */
    class GP2_1 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.1 (CO1) - Establish an Organizational Policy";
        }

        /**
         * The rating is "PI" in both branches; the user count only decides whether an IMPL or a
         * NOTIMPL note follows the fixed UNDEFINED note.
         */
        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED(
                    "Organizational Policies are typically established outside of a tool"));
            if (myReport.calculateProjectUsers() > 0) {
                myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
            } else {
                myNotes.add(new INote.NOTIMPL(
                        "No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
            }
            return "PI";
        }
    }

    /**
     * GP 2.2 (AB1) - Plan the Process
     * 
     */
    class GP2_2 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.2 (AB1) - Plan the Process";
        }

        /**
         * Fixed "LI" with a single advisory note; no report lookup.
         */
        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED(
                    "Use Scheduler to Plan the Process"));
            return "LI";
        }
    }

    /**
     * GP 2.3 (AB2) - Provide Resources
     * 
     */
    class GP2_3 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.3 (AB2) - Provide Resources";
        }

        /**
         * Two UNDEFINED notes and a fixed "LI"; nothing is measured.
         */
        public String getInternalValue() {
            myNotes
                    .add(new INote.UNDEFINED(
                            "Cydevia provides resources for Measurements and Analysis - customers may extend default configuration with own metrics, reports"));
            myNotes
                    .add(new INote.UNDEFINED(
                            "Cydevia could not detect whether enough human, budget or any other resources are allocated for the Project Planning"));
            return "LI";
        }
    }

    /**
     * GP 2.4 (AB3) - Assign Responsibility
     * 
     */
    class GP2_4 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.4 (AB3) - Assign Responsibility";
        }

        /**
         * A positive project user count gives "LI" with an IMPL note. Zero or fewer falls through
         * to "NI" with a NOTIMPL note. The early return keeps the NOTIMPL note out of the positive
         * case.
         */
        public String getInternalValue() {
            if (myReport.calculateProjectUsers() > 0) {
                myNotes.add(new INote.IMPL(
                        "Users and Roles are defined to manage Measurements and Analysis"));
                return "LI";
            }
            myNotes.add(new INote.NOTIMPL(
                    "No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
            return "NI";
        }
    }

    /**
     * GP 2.5 (AB4) - Train People
     * 
     */
    class GP2_5 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.5 (AB4) - Train People";
        }

        /**
         * Counts work items of type training in category MA: any positive count rates "PI" and
         * zero or less rates "NI". Found training still tops out at "PI", not "LI".
         */
        public String getInternalValue() {
            int reqs = myReport.calculateQuery("type:training AND categories.id:MA");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL(
                        "Training is documented - see WorkItems of type 'Training' with category 'MA'"));
                return "PI";
            } else {
                myNotes.add(new INote.NOTIMPL(
                        "Training is not documented - create WorkItem(s) of type 'Training' with category 'MA'"));
                return "NI";
            }
        }
    }

    /**
     * GP 2.6 (DI 1) - Manage Configurations
     * 
     */
    class GP2_6 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.6 (DI 1) - Manage Configurations";
        }

        /**
         * Same pattern as GP2_5, but the query has no category filter and a positive count rates
         * "LI".
         */
        public String getInternalValue() {
            int reqs = myReport.calculateQuery("type:measurementConfiguration");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL(
                        "Measurement Configuration is documented - see WorkItems of type 'Measurement Configuration'"));
                return "LI";
            } else {
                myNotes.add(new INote.NOTIMPL(
                        "Measurement Configuration is not documented - create WorkItem(s) of type 'Measurement Configuration'"));
                return "NI";
            }
        }
    }

    /**
     * GP 2.7 (DI 2) - Identify and Involve Relevant Stakeholders
     * 
     */
    class GP2_7 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.7 (DI 2) - Identify and Involve Relevant Stakeholders";
        }

        /**
         * Three tiers are checked in order. Stakeholder items in category MA give "LI" with an
         * IMPL and an UNDEFINED note; failing that, project users give "PI"; with neither, the
         * result is "NI". Example: a query count of 0 with 3 users yields "PI" with an IMPL note
         * and a NOTIMPL note.
         */
        public String getInternalValue() {
            int reqs = myReport.calculateQuery("type:stakeholders AND categories.id:MA");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL(
                        "Relevant Stakeholders are identified - see WorkItems of type 'Stakeholders' and category 'MA'"));
                myNotes
                        .add(new INote.UNDEFINED(
                                "Cydevia could not semantically check if Stakeholders are properly identified and whether they are involved as expected"));
                return "LI";
            } else if (myReport.calculateProjectUsers() > 0) {
                myNotes.add(new INote.IMPL(
                        "Users and Roles are defined to manage Measurements and Analysis"));
                myNotes.add(new INote.NOTIMPL(
                        "No explicit description of stakeholders for Measurements and Analysis is defined - create WorkItem(s) of type 'Stakeholders' with category 'MA'"));
                return "PI";
            } else {
                myNotes.add(new INote.NOTIMPL(
                        "No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
                return "NI";
            }
        }
    }

    /**
     * GP 2.8 (DI 3) - Monitor and Control the Process
     * 
     */
    class GP2_8 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.8 (DI 3) - Monitor and Control the Process";
        }

        /**
         * Returns "N/A" and adds no notes; GP2_9 and GP2_10 behave the same way.
         */
        public String getInternalValue() {
            return "N/A";
        }
    }

    /**
     * GP 2.9 (VE 1) - Objectively Evaluate Adherence
     * 
     */
    class GP2_9 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.9 (VE 1) - Objectively Evaluate Adherence";
        }

        public String getInternalValue() {
            return "N/A";
        }
    }

    /**
     * GP 2.10 (VE 2) - Review Status with Higher Level Management
     * 
     */
    class GP2_10 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "GP 2.10 (VE 2) - Review Status with Higher Level Management";
        }

        public String getInternalValue() {
            return "N/A";
        }
    }

}
