/*
 * Rates the five specific practices of requirements management from requirement work items counted
 * through the shared report. getPractices creates the practice objects once and caches them in
 * myPractices, so repeated calls return the same instances along with their accumulated notes.
 * Each getInternalValue starts from a requirement count and, when it is positive, runs narrower
 * queries on acceptance state, links, the suspect flag or field completion to choose a rating
 * code. Along the way it appends IMPL, NOTIMPL or UNDEFINED notes to myNotes. A requirement count
 * of zero gives NI in SP 1.1, 1.2, 1.3 and 1.5.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class REQM_ManageRequirements extends AbstractGoal implements IGoal {
    public REQM_ManageRequirements(CMMIReport report) {
        super(report);
    }

    public String getDescription() {
        return "SG 1 Manage Requirements";
    }

    public List getPractices() {
        // Lazy initialisation: the list is built only while myPractices is null.
        if (myPractices == null) {
            myPractices = new ArrayList();
            myPractices.add(new SP1_1());
            myPractices.add(new SP1_2());
            myPractices.add(new SP1_3());
            myPractices.add(new SP1_4());
            myPractices.add(new SP1_5());
        }
        return myPractices;
    }

    class SP1_1 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "SP 1.1-1 - Obtain an Understanding of Requirements";
        }

        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED("User Management allows definition of permissions for REQM"));
            myNotes.add(new INote.UNDEFINED("Workflow definition allows REQM specific definition"));

            // The rating ladder is: no requirements gives NI; none accepted or rejected gives PI;
            // some but not all decided gives LI; all decided gives FI or LI depending on field
            // completion.
            int reqs = myReport.calculateQuery("type:requirement");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Requirements are defined for the project"));

                // Counts requirements whose Accepted field is either accepted or rejected, so
                // rejected ones also count as decided. With 10 requirements, 0 decided returns PI,
                // 4 decided falls through to the final LI, and 10 decided goes on to the field
                // check.
                int acceptreqs = myReport.calculateQuery("type:requirement AND (accepted:accepted OR accepted:rejected)");
                if (acceptreqs == 0) {
                    myNotes.add(new INote.NOTIMPL( "Acceptance process is not established - no requirements were accepted or rejected by Owner (Owner of the Requirement should set custom field 'Accepted' set to 'Accepted' or 'Rejected')"));
                    return "PI";
                }

                // Strict equality with the requirement count; any shortfall, even one undecided
                // requirement, skips the field check.
                if(acceptreqs == reqs) {
                    myNotes.add(new INote.IMPL("All requirements were passed owner acceptance check - were accepted or rejected by Owner (Owner of the Requirement set custom field 'Accepted'"));


                    String[] fields = new String[] {"severity", "priority", "status", "typology"};
                    // The helper's result is compared with reqs, so FI needs it to equal the full
                    // requirement count. With 10 requirements and 7 complete the result is LI. The
                    // same fields array is attached to whichever note is added.
                    int initializedWithAllFields = checkFieldCompletion(myReport, "type:requirement", fields);
                    if (initializedWithAllFields == reqs) {
                        myNotes.add(new INote.IMPL("All requirements are fully specified (all fields are properly initialized).", fields));
                        return "FI";
                    } else {
                        myNotes.add(new INote.NOTIMPL("Not all requirements are fully specified (some fields are not properly initialized).", fields));
                        return "LI";
                    }
                } else {
                    // This branch only adds a note; control then reaches the trailing return,
                    // which gives LI.
                    myNotes.add(new INote.NOTIMPL("Acceptance process is not fully implemented - not all Requirements were signed by the Owner (Owner of the Requirement should set custom field 'Accepted' set to 'Accepted' or 'Rejected')"));
                }

            } else {
                myNotes.add(new INote.NOTIMPL( "No requirements defined - create WorkItem(s) of type 'Requirement'"));
                return "NI";
            }
            return "LI";
        }
    }


    class SP1_2 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "SP 1.2-2 - Obtain Commitment to Requirements";
        }

        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED("Use Requirements Tree and Traceability Matrix to perform impact analysis"));

            int reqs = myReport.calculateQuery("type:requirement");
            if (reqs > 0) {

                // Unlike SP1_1, only accepted counts here. One accepted requirement is enough for
                // FI, and none gives LI because requirements still exist.
                int acceptreqs = myReport.calculateQuery("type:requirement AND accepted:accepted");
                if (acceptreqs == 0) {
                    myNotes.add(new INote.NOTIMPL("No Accepted requirements - no requirements have field 'Accepted' set to 'Accepted'"));
                    return "LI";
                } else {
                    myNotes.add(new INote.IMPL("The project has accepted requirements"));
                    return "FI";
                }

            } else {
                myNotes.add(new INote.NOTIMPL("No requirements defined - create WorkItem(s) of type 'Requirement'"));
                return "NI";
            }
        }
    }

    class SP1_3 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "SP 1.3-1 - Manage Requirements Changes";
        }

        public String getInternalValue() {
            // Existence of any requirement alone gives FI.
            int reqs = myReport.calculateQuery("type:requirement");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Change of Requirements is fully supported by Cydevia"));
                return "FI";
            } else {
                myNotes.add(new INote.NOTIMPL("No requirements defined - create WorkItem(s) of type 'Requirement'"));
                return "NI";
            }
        }
    }

    class SP1_4 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "SP 1.4-2 - Maintain Bidirectional Traceability of Requirements";
        }

        public String getInternalValue() {
            // A single query covers both existence and linking, so requirements without links
            // count as nothing. One linked requirement is enough for FI.
            int reqs = myReport.calculateQuery("type:requirement AND HAS_VALUE:linkedWorkItems");

            String result;
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Links from Requirements are established - use Tree view, Traceability Matrix, Requirement preview to maintain bidirectional traceability"));
                result = "FI";
            } else {
                myNotes.add(new INote.NOTIMPL("No Requirements or links from Requirements defined.  Traceability is not possible. Create WorkItem(s) of type 'Requirement' and define WorkItem links from the Requirements."));
                result = "NI";
            }
            // Added after either branch, so every outcome ends with this note.
            myNotes.add(new INote.UNDEFINED("Cydevia checks if Requirements are linked and allow bidirectional traceability, however it doesn't check if all elements of the Application Life Cycle are linked to the requirements"));
            return result;
        }
    }

    class SP1_5 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "SP 1.5-1 - Identify Inconsistencies between Project Work and Requirements";
        }

        public String getInternalValue() {
            myNotes.add(new INote.UNDEFINED("Cydevia allows usage of 'Suspect' flag on modification of linked WorkItems. Set flag 'Auto suspect' to mark link as suspected on item modification, if required"));

            int reqs = myReport.calculateQuery("type:requirement");
            String result;
            if (reqs > 0) {

                // Finding any suspect requirement raises the rating to LI, and none gives PI. In
                // both cases a closing UNDEFINED note follows.
                int suspectreqs = myReport.calculateQuery("type:requirement AND suspect:true");
                if (suspectreqs > 0) {
                    myNotes.add(new INote.IMPL("Suspect links are identified"));
                    result = "LI";
                } else {
                    myNotes.add(new INote.UNDEFINED("Suspect links are not found - inconcistencies are not identified."));
                    result = "PI";
                }
                myNotes.add(new INote.UNDEFINED("Identification of inconsistencies/impact analysis require human interaction"));

            } else {
                myNotes.add(new INote.NOTIMPL("No Requirements defined, identification of inconsistencies is not possible - create WorkItem(s) of type 'Requirement'"));
                result = "NI";
            }
            return result;
        }
    }

}
