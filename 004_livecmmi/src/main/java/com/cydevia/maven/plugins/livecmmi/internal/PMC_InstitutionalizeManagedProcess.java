/*
 * Rates ten generic practices of one goal for project monitoring and control. It draws on
 * CMMIReport project user counts and on work item queries, filtered by category PMC or by work
 * item type. Each getInternalValue appends notes to its practice's list and returns a rating
 * string; only GP2_9 returns "N/A" with no notes. getPractices creates a new list of new practice
 * objects on every call, overwriting myPractices.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * GG 2 - Institutionalize a Managed Process
 * 
 */
public class PMC_InstitutionalizeManagedProcess extends AbstractGoal implements IGoal {
    public PMC_InstitutionalizeManagedProcess(CMMIReport aReport) {
        super(aReport);
    }

    public String getDescription() {
        return "GG 2 - Institutionalize a Managed Process";
    }

    /**
     * No null guard, so a caller holding an earlier list keeps the older practice objects; the
     * order of addition is the report order.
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
         * Returns "PI" whichever branch runs; calculateProjectUsers only decides whether the
         * second note is IMPL or NOTIMPL. Example: 0 users gives notes UNDEFINED then NOTIMPL, and
         * still "PI".
         */
        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED(
                    "Organizational Policies are typically established outside of "
                            + "a tool"));
            if (myReport.calculateProjectUsers() > 0) {
                myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
                return "PI";
            } else {
                myNotes
                        .add(new INote.NOTIMPL(
                                "No Users are explicitely assigned for the project - use "
                                        + "Administration perspective to create users and assign them to the project"));
                return "PI";
            }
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
         * Fixed "LI" with one advisory note; no report lookup.
         */
        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED("Use Scheduler to "
                    + "maintain plan for the Project Monitoring And Control"));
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
         * Adds an IMPL note and then an UNDEFINED note, and rates a fixed "LI" without querying.
         */
        public String getInternalValue() {
            myNotes
                    .add(new INote.IMPL(
                            "Cydevia provides all technical resources for Project Monitoring and Control"));
            myNotes
                    .add(new INote.UNDEFINED(
                            "Cydevia could not detect whether enough human, budget or any other resources are allocated for the Project Monitoring and Control"));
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
         * HAS_VALUE:assignee.id limits the count to monitorProjectPlanning items that have an
         * assignee, so unassigned items do not count; any positive count returns "LI" at once.
         * Otherwise the user count picks "PI" or "NI", and a closing UNDEFINED advisory note
         * follows the IMPL or NOTIMPL note. Example: 0 assigned items and 2 users gives IMPL then
         * UNDEFINED, and "PI".
         */
        public String getInternalValue() {
            int tasks = myReport
                    .calculateQuery("type:monitorProjectPlanning AND HAS_VALUE:assignee.id");
            if (tasks > 0) {
                myNotes
                        .add(new INote.IMPL(
                                "Assignees are defined - see field 'Assignee' of WorkItem of type 'Monitor Project Planning'"));
                return "LI";
            } else {
                // Holds the rating chosen below so the shared advisory note is added once, after
                // either branch, before returning.
                String result = null;
                // Reached only when no assigned items exist; zero and negative user counts both
                // land in the NOTIMPL branch.
                if (myReport.calculateProjectUsers() > 0) {
                    myNotes.add(new INote.IMPL(
                            "Users and Roles are defined in the project"));
                    result = "PI";
                } else {
                    // else - not implemented
                    myNotes
                            .add(new INote.NOTIMPL(
                                    "No Users are explicitely assigned for the project - "
                                            + "use Administration perspective to create users and assign them to the project"));
                    result = "NI";
                }
                myNotes
                        .add(new INote.UNDEFINED(
                                "Use Assignee field to assign responsible people to WorkItems of type 'Monitor Project Planning'"));
                return result;
            }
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
         * A positive count of training items in category PMC rates "PI"; zero or less rates "NI".
         * Found training still tops out at "PI".
         */
        public String getInternalValue() {
            int reqs = myReport
                    .calculateQuery("type:training AND categories.id:PMC");
            if (reqs > 0) {
                myNotes
                        .add(new INote.IMPL(
                                "Training is documented - see WorkItems of type 'Training' with category 'PMC'"));
                return "PI";
            } else {
                myNotes
                        .add(new INote.NOTIMPL(
                                "Training is not documented - create WorkItem(s) of type 'Training' with category 'PMC'"));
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
         * Fixed "LI" with an IMPL note followed by an UNDEFINED note; nothing is queried.
         */
        public String getInternalValue() {
            myNotes
                    .add(new INote.IMPL(
                            "Cydevia keeps all Project Monitoring and Control items under Configuration Management"));
            myNotes.add(new INote.UNDEFINED(
                    "Use Baselines for Monitoring and Control"));
            return "LI";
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
         * Three tiers are checked in order. Stakeholder items in category PMC give "LI" with an
         * IMPL and an UNDEFINED note. Failing that, project users give "PI" with an IMPL and a
         * NOTIMPL note. With neither, the result is "NI" with one NOTIMPL note.
         */
        public String getInternalValue() {
            int reqs = myReport
                    .calculateQuery("type:stakeholders AND categories.id:PMC");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL(
                        "Relevant Stakeholders are identified - see WorkItems of type "
                                + "'Stakeholders' and category 'PMC'"));
                myNotes
                        .add(new INote.UNDEFINED(
                                "Cydevia could not semantically check if Stakeholders are properly identified and whether "
                                        + "they are involved as expected"));
                return "LI";
            } else if (myReport.calculateProjectUsers() > 0) {
                myNotes.add(new INote.IMPL(
                        "Users and Roles are defined to manage Monitoring and Control"));
                myNotes
                        .add(new INote.NOTIMPL(
                                "No explicit description of stakeholders for Project Monitoring and Control "
                                        + "is defined - create WorkItem(s) of type 'Stakeholders' with "
                                        + "category 'PMC'"));
                return "PI";
            } else {
                myNotes
                        .add(new INote.NOTIMPL(
                                "No Users are explicitely assigned for the project - use "
                                        + "Administration perspective to create users and assign them to the project"));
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
         * The query only chooses between an IMPL and a NOTIMPL note. The UNDEFINED note is
         * appended in both cases, and the rating is "LI" either way. Example: 0 items gives
         * NOTIMPL then UNDEFINED, and "LI".
         */
        public String getInternalValue() {
            int items = myReport.calculateQuery("type:monitorPlanMonitoring");
            if (items > 0) {
                myNotes
                        .add(new INote.IMPL(
                                "Monitor and Control the Process is descrbed - see "
                                        + "WorkItems of type 'Monitoring Process of Project Monitoring and Control'"));
            } else {
                myNotes
                        .add(new INote.NOTIMPL(
                                "Monitor and Control the Process is not descrbed - create WorkItem(s) of type "
                                        + "'Monitoring Process of Project Monitoring and Control'"));
            }
            myNotes
                    .add(new INote.UNDEFINED(
                            "Cydevia provides metrics and audits as well as LivePlan to Monitor and Control the Process"));
            return "LI";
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

        /**
         * Returns "N/A" and adds no notes.
         */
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

        /**
         * Fixed "PI" with one advisory note, whereas GP2_10 in MA_InstitutionalizeManagedProcess
         * returns "N/A" with no notes.
         */
        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED(
                    "Use Project Dashboard to review Status with Higher Level Management on a regular basis"));
            return "PI";
        }
    }

}
