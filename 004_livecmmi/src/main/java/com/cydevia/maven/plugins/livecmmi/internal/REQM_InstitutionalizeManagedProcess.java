/*
 * Rates ten generic practices for one goal, using what the shared report shows about the project.
 * getPractices builds the inner practice objects in order, from GP 2.1 to GP 2.10. Each
 * getInternalValue reads myReport, either the project user count or a work-item query, appends
 * explanatory notes to myNotes and returns a short rating code. The same user-count test appears
 * in GP 2.1, 2.4, 2.7 and 2.9, so a project with no assigned users is marked down in all of them
 * together. Practices that cannot be judged from project data return fixed codes with UNDEFINED
 * notes.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class REQM_InstitutionalizeManagedProcess extends AbstractGoal implements IGoal {
    public REQM_InstitutionalizeManagedProcess(CMMIReport report) {
        super(report);
    }

    public String getDescription() {
        return "GG 2 - Institutionalize a Managed Process";
    }


    /**
     * Unlike the other goals, this rebuilds the list on every call with no null check and
     * overwrites myPractices. Each call therefore hands out fresh practice objects, and notes
     * gathered on earlier instances can no longer be reached through this list. List order follows
     * the GP numbering.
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

        /**
         * The result is always PI. The user count only decides whether an IMPL or a NOTIMPL note
         * follows the fixed UNDEFINED note; it never changes the returned code.
         */
        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED("Organizational Policies are typically established outside of a tool"));
            if(myReport.calculateProjectUsers()>0) {
                myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
            } else {
                myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
            }
            return "PI";
        }
    }

    class GP2_2 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.2 (AB1) - Plan the Process";
        }

        /**
         * Nothing is queried: this practice always reports N/A with one guidance note.
         */
        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED("Use Workitems of type 'Task' to plan requirements process"));
            return "N/A";
        }
    }

    class GP2_3 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.3 (AB2) - Provide Resources";
        }

        /**
         * Fixed result LI with one IMPL and one UNDEFINED note, regardless of any project data.
         */
        public String getInternalValue() {
            myNotes.add(new INote.IMPL("Cydevia provides all technical resources for Requirement Management"));
            myNotes.add(new INote.UNDEFINED("Cydevia could not detect whether enough human, budget or any other resources are allocated for the Requirement Management"));
            return "LI";
        }
    }


    class GP2_4 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.4 (AB3) - Assign Responsibility";
        }

        public String getInternalValue() {
            // Only the user count decides here: any positive count gives LI, and zero or less
            // gives NI with a NOTIMPL note.
            if (myReport.calculateProjectUsers() > 0) {
                myNotes.add(new INote.IMPL("Users and Roles are defined to manage Requirements"));
                return "LI";
            } else {
                myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
                return "NI";
            }
        }
    }

    class GP2_5 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.5 (AB4) - Train People";
        }

        public String getInternalValue() {
            // Counts work items that match both the training type and the REQM category. A single
            // match is enough, and PI is the highest code this practice can return.
            int reqs = myReport.calculateQuery("type:training AND categories.id:REQM");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Training is documented - see WorkItems of type 'Training' with category 'REQM'"));
                return "PI";
            } else {
                myNotes.add(new INote.NOTIMPL("Training is not documented - create WorkItem(s) of type 'Training' with category 'REQM'"));
                return "NI";
            }
        }
    }

    class GP2_6 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.6 (DI 1) - Manage Configurations";
        }

        public String getInternalValue() {
            // Any requirement at all yields FI. The query only counts requirement items and does
            // not inspect configuration data itself.
            int reqs = myReport.calculateQuery("type:requirement");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Cydevia keeps all Requirements under Configuration Management"));
                return "FI";
            } else {
                myNotes.add(new INote.NOTIMPL("No requirements defined - create WorkItem(s) of type 'Requirement'"));
                return "NI";
            }
        }
    }


    class GP2_7 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.7 (DI 2) - Identify and Involve Relevant Stakeholders";
        }

        public String getInternalValue() {
            // There are three outcomes, tried in this order: stakeholder items found gives LI;
            // otherwise assigned users give PI with one IMPL and one NOTIMPL note; otherwise NI.
            // For example, zero stakeholder items and 3 users gives PI.
            int reqs = myReport.calculateQuery("type:stakeholders AND categories.id:REQM");

            String result;
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Relevant Stakeholders are identified - see WorkItems of type 'Stakeholders' and category 'REQM'"));
                myNotes.add(new INote.UNDEFINED("Cydevia could not semantically check if Stakeholders are properly identified and whether they are involved as expected"));
                result = "LI";
            } else {
                // The user count is read only when the stakeholder query returns zero or less.
                if(myReport.calculateProjectUsers()>0) {
                    myNotes.add(new INote.IMPL("Users and Roles are defined to manage Requirements"));
                    myNotes.add(new INote.NOTIMPL("No explicit description of stakeholders for Requirement Management is defined - create WorkItem(s) of type 'Stakeholders' with category 'REQM'"));
                    result= "PI";
                } else {
                    myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
                    result = "NI";
                }
            }
            return result;
        }
    }

    class GP2_8 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.8 (DI 3) - Monitor and Control the Process";
        }

        public String getInternalValue() {
            // Fixed LI with no data check; the single note is UNDEFINED, not IMPL.
            myNotes.add(new INote.UNDEFINED("Cydevia provides LivePlan, metrics and audits for Requirement Management - see Dashboards, Metrics, Reports"));
            return "LI";
        }
    }

    class GP2_9 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.9 (VE 1) - Objectively Evaluate Adherence";
        }

        public String getInternalValue() {
            String result;
            // Same user-count test as GP2_4, but a positive count is capped at PI instead of LI.
            if (myReport.calculateProjectUsers() > 0) {
                myNotes.add(new INote.IMPL("Users and Roles are defined to manage Requirements"));
                result = "PI";
            } else {
                myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));
                result = "NI";
            }
            return result;
        }
    }


    class GP2_10 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "GP 2.10 (VE 2) - Review Status with Higher Level Management";
        }

        public String getInternalValue() {
            // Fixed PI with one guidance note; no project data is read.
            myNotes.add(new INote.UNDEFINED("Use Project Dashboard to review Status with Higher Level Management on a regular basis"));
            return "PI";
        }
    }


}
