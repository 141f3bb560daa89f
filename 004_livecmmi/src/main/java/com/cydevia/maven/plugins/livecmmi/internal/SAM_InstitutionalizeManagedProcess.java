/*
 * Rates the ten generic practices of the managed-process goal for supplier agreement management.
 * Each practice is an inner class whose getInternalValue returns a rating string and appends notes
 * to myNotes. getPractices collects all ten in order. The practices that check anything draw their
 * evidence from myReport, either as work item counts from calculateQuery or as the project user
 * count from calculateProjectUsers. The others return a fixed rating, and GP2_8 to GP2_10 return
 * "N/A" without adding any notes.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class SAM_InstitutionalizeManagedProcess extends AbstractGoal implements IGoal {
   public SAM_InstitutionalizeManagedProcess(CMMIReport report) {
      super(report);
   }

   @Override
public String getDescription() {
      return "GG 2 - Institutionalize a Managed Process";
   }

   @Override
public List getPractices() {
      // Each call builds a new list with new practice instances and stores it in myPractices,
      // replacing whatever list was held before.
      myPractices = new ArrayList<>();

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
      @Override
    public String getDescription() {
         return "GP 2.1 (CO1) - Establish an Organizational Policy";
      }

      @Override
    public String getInternalValue() {
                         
         // The UNDEFINED note is added on every call, before the user check.
         myNotes.add(new INote.UNDEFINED("Organizational Policies are typically established outside of a tool"));

        int users = myReport.calculateProjectUsers();
        if (users > 0 ) {
            myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
        } else {
            myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use " +
                    "Administration perspective to create users and assign them to the project"));
        }
        
        // The rating is "PI" whether or not users exist, so calculateProjectUsers only decides
        // whether the IMPL or the NOTIMPL note follows.
        return "PI";
      }
   }

   class GP2_2 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.2 (AB1) - Plan the Process";
      }

      @Override
    public String getInternalValue() {
              
        myNotes.add(new INote.UNDEFINED("Use LivePlan to maintain the plan"));

        // Counts work items whose type is any of the seven supplier-agreement types. For example,
        // a single supplierAgreement item gives 1, so the rating is "LI" with an IMPL note, while
        // zero items gives "PI" with a NOTIMPL note.
        int tasks = myReport.calculateQuery("(type:acquisitionTypes OR type:suppliers OR type:supplierAgreement OR type:reviewCOTS OR type:executeSupplierAgreement OR type:acceptAcquiredProduct OR type:transitionProducts)");

        if (tasks > 0) {
            myNotes.add(new INote.IMPL("Planning of the Process is established - see WorkItems of types 'Acquisition Types', 'Suppliers', 'Supplier Agreement', 'Review COTS Products', 'Execute Supplier Agreement', 'Accept the Acquired Product', 'Transition Products'"));
            return "LI";
        } else {
            myNotes.add (new INote.NOTIMPL("Planning of the Process is not establish - create WorkItem(s) of type 'Acquisition Types', 'Suppliers', 'Supplier Agreement', 'Review COTS Products', 'Execute Supplier Agreement', 'Accept the Acquired Product', 'Transition Products'"));

            return "PI";
        }
      }
   }

   class GP2_3 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.3 (AB2) - Provide Resources";
      }

      @Override
    public String getInternalValue() {

            // No query is made: the rating is always "LI", with one IMPL and one UNDEFINED note.
            myNotes.add(new INote.IMPL("Cydevia provides all technical resources for Supplier Agreement Management"));
            myNotes.add(new INote.UNDEFINED("Cydevia could not detect whether enough human, budget or any other resources are allocated for the Supplier Agreement Management"));

            return "LI";
      }
   }

   class GP2_4 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.4 (AB3) - Assign Responsibility";
      }

      @Override
    public String getInternalValue() {

               String result;
               // Uses the same seven types as GP2_2, narrowed to items whose assignee.id has a
               // value. There are three outcomes: any such item gives "LI"; none, but at least one
               // project user, gives "PI"; no users gives "NI".
               int tasks = myReport.calculateQuery("(type:acquisitionTypes OR type:suppliers OR type:supplierAgreement OR type:reviewCOTS OR type:executeSupplierAgreement OR type:acceptAcquiredProduct OR type:transitionProducts) AND HAS_VALUE:assignee.id");
               if ( tasks > 0 ) {
            		myNotes.add (new INote.IMPL("Assignees are defined"));
            		result = "LI";
               } else {
                   int users = myReport.calculateProjectUsers();
                   if (users > 0 ) {
                       myNotes.add(new INote.IMPL("Users and Roles are defined in the project"));
                       result = "PI";
                   } else {
                       myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use " +
                              "Administration perspective to create users and assign them to the project"));
                      result = "NI";
                   }
                  // Appended after the users-based note in both fallback branches, but not when
                  // assigned items exist.
                  myNotes.add (new INote.UNDEFINED("Use Assignee field to assign SAM items"));
               }

              return result;
      }
   }

   class GP2_5 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.5 (AB4) - Train People";
      }

      @Override
    public String getInternalValue() {

            // Counts Training items in category SAM. The best rating reachable here is "PI", and
            // zero items gives "NI".
            int reqs = myReport.calculateQuery("type:training AND categories.id:SAM");
            if ( reqs > 0 ) {
                myNotes.add (new INote.IMPL("Training is documented - see WorkItems of type 'Training' with category 'SAM'"));
                return "PI";
            } else {
                myNotes.add (new INote.NOTIMPL("Training is not documented - create WorkItem(s) of type 'Training' with category 'SAM'"));
                return "NI";
            }
      }
   }

   class GP2_6 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.6 (DI 1) - Manage Configurations";
      }

      @Override
    public String getInternalValue() {
               // Fixed "LI" rating, with no query.
               myNotes.add(new INote.IMPL("Cydevia keeps all Supplier Agreement Management WorkItems under Configuration Management"));
               return "LI";
      }
   }

   class GP2_7 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.7 (DI 2) - Identify and Involve Relevant Stakeholders";
      }

      @Override
    public String getInternalValue() {

              // Stakeholders items in category SAM give "LI". Without them, the project user count
              // decides between "PI" (at least one user, with one IMPL and one NOTIMPL note) and
              // "NI".
              int reqs = myReport.calculateQuery("type:stakeholders AND categories.id:SAM");
              if (reqs > 0) {
                  myNotes.add (new INote.IMPL("Relevant Stakeholders are identified - see WorkItems of type 'Stakeholders' and category 'SAM'"));
                  myNotes.add (new INote.UNDEFINED("Cydevia could not semantically check if Stakeholders are properly identified and whether they are involved as expected"));
                  return "LI";
              } else {
            	  int users = myReport.calculateProjectUsers();
                  if (users > 0) {
                	  myNotes.add (new INote.IMPL("Users and Roles are defined to manage Supplier Agreement Management"));
                	  myNotes.add (new INote.NOTIMPL("No explicit description of stakeholders for Project Monitoring and Control is defined - create WorkItem(s) of type 'Stakeholders' with category 'SAM'"));
                	  return "PI";
                  } else {
                	  myNotes.add (new INote.NOTIMPL("No Users are explicitely assigned for the project - use " +
                			  "Administration perspective to create users and assign them to the project"));
                	  return "NI";
                  }
              }
      }
   }

   class GP2_8 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.8 (DI 3) - Monitor and Control the Process";
      }

      @Override
    public String getInternalValue() {
        // GP2_8, GP2_9 and GP2_10 each return "N/A" and add nothing to myNotes.
        return "N/A";
      }
   }

   class GP2_9 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.9 (VE 1) - Objectively Evaluate Adherence";
      }

      @Override
    public String getInternalValue() {
        return "N/A";
      }
   }

   class GP2_10 extends AbstractPractice implements IPractice {
      @Override
    public String getDescription() {
         return "GP 2.10 (VE 2) - Review Status with Higher Level Management";
      }

      @Override
    public String getInternalValue() {
        return "N/A";
      }
   }
}
