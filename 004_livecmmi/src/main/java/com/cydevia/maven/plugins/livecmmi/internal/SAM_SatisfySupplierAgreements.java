/*
 * Rates the four specific practices for satisfying supplier agreements, each tied to one work item
 * type counted through myReport.calculateQuery. A count above zero gives that practice's positive
 * rating and an IMPL note. A count of zero gives "NI" and a NOTIMPL note naming the type to
 * create. getPractices builds the practice list once and hands it out again on later calls.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class SAM_SatisfySupplierAgreements extends AbstractGoal {
   public SAM_SatisfySupplierAgreements(CMMIReport report) {
      super(report);
   }

   @Override
public String getDescription() {
      return "SG 2 - Satisfy Supplier Agreements";
   }

   @Override
public List getPractices() {
      // Built only while myPractices is null, so later calls return the same list and the same
      // practice instances.
      if (myPractices == null) {
         myPractices = new ArrayList<>();

         myPractices.add(new SP2_1());
         myPractices.add(new SP2_2());
         myPractices.add(new SP2_3());
         myPractices.add(new SP2_4());
      }

      return myPractices;
   }

   class SP2_1 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "SP 2.1-1 - Review COTS Products";
      }

      @Override
    public String getInternalValue() {
        int reqs = myReport.calculateQuery("type:reviewCOTS");
        if (reqs > 0) {
            myNotes.add (new INote.IMPL("Review COTS Products is performed - see WorkItems of type 'Review COTS Products'"));
            // A single reviewCOTS item is enough: a count of 1 gives "FI".
            return "FI";
        } else {
            myNotes.add (new INote.NOTIMPL("Review Supplier Agreement(s) is not performed - create WorkItem(s) of type 'Review COTS Products'"));
            return "NI";
        }
      }
   }

   class SP2_2 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "SP 2.2-1 - Execute the Supplier Agreement";
      }

      @Override
    public String getInternalValue() {

                // Unlike the other three practices, a match here rates only "PI". The UNDEFINED
                // note is appended after the note from either branch.
                int reqs = myReport.calculateQuery("type:executeSupplierAgreement");
                String result;
                if (reqs > 0) {
            		myNotes.add (new INote.IMPL("Execute the Supplier Agreement(s) is documented - see WorkItems of type 'Execute Supplier Agreement'"));
            		result = "PI";
                } else {
                    myNotes.add (new INote.NOTIMPL("Execute the Supplier Agreement(s) is not documented - create WorkItem(s) of type 'Execute Supplier Agreement'"));
                    result = "NI";
                }
           		myNotes.add (new INote.UNDEFINED("Execution of Supplier Agreement could not be semantically checked by a tool"));
                return result;
      }
   }

   class SP2_3 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "SP 2.3-1 - Accept the Acquired Product";
      }

      @Override
    public String getInternalValue() {
            // Counts acceptAcquiredProduct items, and any match rates "FI".
            int reqs = myReport.calculateQuery("type:acceptAcquiredProduct");
            if (reqs > 0) {
                myNotes.add (new INote.IMPL("Acceptance of the Acquired Product(s) is documented - see WorkItems of type 'Accept the Acquired Product'"));
                return "FI";
            } else {
                myNotes.add (new INote.NOTIMPL("Acceptance of the Acquired Product(s) is not documented - create WorkItem(s) of type 'Accept the Acquired Product'"));
                return "NI";
            }
        }
   }

   class SP2_4 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "SP 2.4-1 - Transition Products";
      }

      @Override
    public String getInternalValue() {
                // Counts transitionProducts items and follows the same "FI" or "NI" split as
                // SP2_1.
                int reqs = myReport.calculateQuery("type:transitionProducts");
                if (reqs > 0) {
                    myNotes.add (new INote.IMPL("Transition Products are defined - see WorkItems of type 'Transition Products'"));
                    return "FI";
                } else {
                    myNotes.add (new INote.NOTIMPL("Transition Products are not defined - create WorkItem(s) of type 'Transition Products'"));
                    return "NI";
                }
      }
   }
}
