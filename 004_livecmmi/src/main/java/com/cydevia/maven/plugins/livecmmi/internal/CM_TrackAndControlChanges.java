/*
 * Configuration-management goal for change tracking, with two practices: SP2_1 rates
 * change-request use from two work-item queries, and SP2_2 is a fixed LI. The goal scores FI+LI as
 * 5 of 6 points (83), PI+LI as 3 of 6 (50), and NI+LI as 2 of 6 (33).
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class CM_TrackAndControlChanges extends AbstractGoal {

  public CM_TrackAndControlChanges(final CMMIReport report) {
    super(report);
  }

  /**
   * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getDescription()
   */
  public String getDescription() {
    return "SG 2 - Track and Control Changes";
  }

  /**
   * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getPractices()
   */
  public List getPractices() {
    if (myPractices == null) {
        myPractices = new ArrayList();
        myPractices.add(new SP2_1());
        myPractices.add(new SP2_2());
    }
    return myPractices;
  }

  class SP2_1 extends AbstractPractice implements IPractice {
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
     */
    public String getDescription() {

      return "SP 2.1-1 - Track Change Requests";
    }

    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
     */
    public String getInternalValue() {
      String result;

      // Three outcomes: no change requests gives NI; some, but none with linked work items, gives
      // PI; at least one linked gives FI.
      int crUsed = myReport.calculateQuery("type:changerequest");
      if (crUsed > 0) {
        myNotes.add(new INote.IMPL(
        "Change Requests are defeined - see WorkItems of type 'Change Request'"));
        // Runs only when change requests exist, narrowing the same query to those with a value in
        // linkedWorkItems.
        int crsLinked = myReport.calculateQuery("type:changerequest AND HAS_VALUE:linkedWorkItems");
        if (crsLinked > 0) {
          myNotes.add(new INote.IMPL("Change Requests are linked'"));
          result = "FI";
        } else {
          myNotes.add(new INote.NOTIMPL("Change Requests are not linked'"));
          result = "PI";
        }
        // This advice note is added in both the linked and the unlinked case, after the rating
        // note.
        myNotes.add(new INote.UNDEFINED("Ensure that the Change Requests are linked down to Test Cases'"));
      } else {
        myNotes.add(new INote.NOTIMPL("Change requests are not defeined - create WorkItem(s) of type 'Change Request'"));
        result = "NI";
      }

      return result;
    }
  }

  class SP2_2 extends AbstractPractice implements IPractice {
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
     */
    public String getDescription() {

      return "SP 2.2-1 - Control Configuration Items";
    }

    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
     */
    public String getInternalValue() {
      
      myNotes.add(new INote.IMPL("All Configuration Items are kept under Version Control System (Subversion)"));
      return "LI";
    }
  }
}
