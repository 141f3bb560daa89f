/*
 * Generic goal for the configuration-management area, with ten practices. Most return fixed
 * ratings with advice notes; GP2_1 picks its note from the project user count, and GP2_2 and GP2_5
 * derive their rating from work-item queries through the shared report. Three practices return N/A
 * and are excluded, which leaves seven rated ones with a maximum of 21 points. With both queries
 * matching, the score is 10 of 21, and 47.6 rounds to 48; with neither it is 7 of 21, which rounds
 * to 33.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class CM_InstitutionalizeManagedProcess extends AbstractGoal implements IGoal {
    
    public CM_InstitutionalizeManagedProcess(final CMMIReport report) {
        
        super(report);
    }
    
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getDescription()
     */
    public String getDescription() {
        
        return "GG 2 - Institutionalize a Managed Process";
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getPractices()
     */
    public List getPractices() {
        
        // Unlike the other goals, this list is rebuilt on every call, so each call yields new
        // practice objects whose values and notes are evaluated afresh, and reading them repeats
        // the GP2_2 and GP2_5 queries. AbstractGoal.getValue caches the goal score from the first
        // list and does not recompute it.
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
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.1 (CO1) - Establish an Organizational Policy";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
          
            myNotes.add(new INote.UNDEFINED("Use Cydevia/Apache/SVN ACLs to define Access Permissions to specific folders"));
            myNotes.add(new INote.UNDEFINED("General Organizational Policies are typically established outside of a tool"));

            // Uses the user count fetched when the report was constructed; the rating is PI either
            // way, and only the note differs.
            if (myReport.calculateProjectUsers() > 0) {
                myNotes.add(new INote.IMPL("Users and Roles are defined for the project"));
            } else {
                myNotes.add(new INote.NOTIMPL("No Users are explicitely assigned for the project - use Administration perspective to create users and assign them to the project"));                                
            }
            return "PI";
        }
    }

    class GP2_2 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.2 (AB1) - Plan the Process";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            // Holds the single rating chosen below; each branch adds exactly one note.
            String result;
            // Counts the project's work items of type configurationManagement; any match gives LI,
            // while none, or a failed query that returns 0, gives NI.
            int cms = myReport.calculateQuery("type:configurationManagement");
            if (cms > 0) {
                myNotes.add(new INote.IMPL("Configuration Management plan is described - see WorkItems of type 'Configuration Management'"));
                result = "LI";
            } else {
                myNotes.add(new INote.NOTIMPL("Configuration Management plan is not described - create WorkItem(s) of type 'Configuration Management'"));
                result = "NI";
            }
            return result;
        }
    }

    class GP2_3 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.3 (AB2) - Provide Resources";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            // Fixed LI: one note states what is covered, the other what cannot be detected
            // automatically.
            myNotes.add(new INote.IMPL("Cydevia and Subversion provide all technical resources for Configuration Management"));
            myNotes.add(new INote.UNDEFINED("Cydevia could not detect whether enough human, budget or any other resources are allocated for the Configuration Management"));
            return "LI";
        }
    }

    class GP2_4 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.4 (AB3) - Assign Responsibility";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            
            myNotes.add(new INote.UNDEFINED("Use ACLs to define access rights to the Configuration Management items"));            
            // Fixed PI, worth 1 of the 21 possible points.
            return "PI";
        }
    }
    
    class GP2_5 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.5 (AB4) - Train People";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            String result;

            // Requires work items of type training that also carry the category CM; a match raises
            // the rating only to PI, so this practice adds at most 1 point.
            int reqs = myReport.calculateQuery("type:training AND categories.id:CM");
            if (reqs > 0) {
                myNotes.add(new INote.IMPL("Training is documented - see WorkItems of type 'Training' with category 'CM'"));
                result = "PI";
            } else {
                myNotes.add(new INote.NOTIMPL("Training is not documented - create WorkItem(s) of type 'Training' with category 'CM'"));
                result = "NI";
            }
            return result;
        }
    }
    
    class GP2_6 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.6 (DI 1) - Manage Configurations";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            // N/A practices are excluded from the goal score, not counted as NI.
            return "N/A";
        }
    }
    
    class GP2_7 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.7 (DI 2) - Identify and Involve Relevant Stakeholders";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            
            myNotes.add(new INote.UNDEFINED("Use ACLs to define access rights to Identify and Involve Relevant Stakeholders"));            
            return "PI";
        }
    }

    class GP2_8 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.8 (DI 3) - Monitor and Control the Process";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            
            myNotes.add(new INote.UNDEFINED("Use Commit reports to identify activities in the Configuration Management System"));            
            myNotes.add(new INote.UNDEFINED("Use Repository Broswer to check revisions of Configuration Items"));            
            // Fixed LI, backed only by advice notes, contributing 2 of the 21 possible points.
            return "LI";
        }
    }

    class GP2_9 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.9 (VE 1) - Objectively Evaluate Adherence";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            
            // Like GP2_6 and GP2_10, this N/A keeps the practice out of both the count and the
            // 21-point maximum.
            return "N/A";
        }
    }
    
    class GP2_10 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 2.10 (VE 2) - Review Status with Higher Level Management";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            
            return "N/A";
        }
    }
}
