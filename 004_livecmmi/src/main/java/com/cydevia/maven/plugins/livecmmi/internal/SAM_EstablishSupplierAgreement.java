/*
 * Rates the three specific practices of establishing supplier agreements. Each practice asks the
 * report whether any work item of one type exists: acquisition types, suppliers, or supplier
 * agreements. getPractices creates the practices once and caches them in myPractices. Every
 * practice is all-or-nothing: a positive count returns FI with an IMPL note, otherwise NI with a
 * NOTIMPL note that names the work-item type to create.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class SAM_EstablishSupplierAgreement extends AbstractGoal {
    public SAM_EstablishSupplierAgreement(CMMIReport report) {
        super(report);
    }

    public String getDescription() {
        return "SG 1 - Establish Supplier Agreement";
    }


    public List getPractices() {
        // Built on the first call only; later calls return the same list and practice instances,
        // and so the notes they have already collected.
        if (myPractices == null) {
            myPractices = new ArrayList();
            myPractices.add(new SP1_1());
            myPractices.add(new SP1_2());
            myPractices.add(new SP1_3());
        }
        return myPractices;
    }

    class SP1_1 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "SP 1.1-1 - Determine Acquisition Type";
        }

        public String getInternalValue() {
            // One matching item suffices; the count is not checked against any expected number, so
            // 1 and 50 both give FI.
            int reqs = myReport.calculateQuery("type:acquisitionTypes");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Acquisition Types are defined - see WorkItems of type 'Acquisition Types'"));
                return "FI";
            } else {
                myNotes.add(new INote.NOTIMPL("Acquisition Types are not defined - create WorkItem(s) of type 'Acquisition Types'"));
                return "NI";
            }
        }
    }

    class SP1_2 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "SP 1.2-1 - Select Suppliers";
        }

        public String getInternalValue() {
            // Same all-or-nothing test as SP1_1, applied to the suppliers type.
            int reqs = myReport.calculateQuery("type:suppliers");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Suppliers are defined - see WorkItems of type 'Suppliers'"));
                return "FI";
            } else {
                myNotes.add(new INote.NOTIMPL("Suppliers are not defined - create WorkItem(s) of type 'Suppliers'"));
                return "NI";
            }
        }
    }


    class SP1_3 extends AbstractPractice implements IPractice {

        public String getDescription() {
            return "SP 1.3-1 - Establish Supplier Agreements";
        }

        public String getInternalValue() {
            // Same test again for the supplierAgreement type; zero or less gives NI.
            int reqs = myReport.calculateQuery("type:supplierAgreement");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Supplier Agreements are established - see WorkItems of type 'Supplier Agreement'"));
                return "FI";
            } else {
                myNotes.add(new INote.NOTIMPL("Supplier Agreements are not established - create WorkItem(s) of type 'Supplier Agreement'"));
                return "NI";
            }
        }
    }


}
