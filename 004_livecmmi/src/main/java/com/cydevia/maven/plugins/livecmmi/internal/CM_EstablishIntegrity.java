/*
 * Configuration-management goal with two practices: SP3_1 reports LI with a note, and SP3_2
 * returns N/A, which AbstractGoal does not count. The goal therefore scores 2 of 3 possible
 * points, and 100*2/3 = 66.7 rounds to 67.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class CM_EstablishIntegrity extends AbstractGoal {
    
    public CM_EstablishIntegrity(final CMMIReport report) {
        
        super(report);
    }
    
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getDescription()
     */
    public String getDescription() {
        
        return "SG 3 - Establish Integrity";
    }
    
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getPractices()
     */
    public List getPractices() {
        
        // Created once, so later calls return the same practice objects and their cached values.
        if (myPractices == null) {
            myPractices = new ArrayList();
            myPractices.add(new SP3_1());
            myPractices.add(new SP3_2());
        }
        return myPractices;
    }
    
    class SP3_1 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "SP 3.1-1 - Establish Configuration Management Records";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {

            // Fixed LI with a single implemented-type note; no report query is made.
            myNotes.add(new INote.IMPL("Cydevia keeps all Configuration Management Records in Subversion - with corresponding history, authorization, etc."));
            return "LI";
        }
    }
    
    class SP3_2 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "SP 3.2-1 - Perform Configuration Audits";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            
            // N/A is outside FI/LI/PI/NI, so this practice adds nothing to either the count or the
            // points.
            return "N/A";
        }
    }
}
