/*
 * Placeholder for generic goal 1. Its single practice returns the text "see above", and getValue
 * is overridden to return -1 without looking at the practices. Process areas that average with
 * AbstractKeyProcessArea skip negative goal values, so this goal appears in an area's goal list
 * without changing the area's score.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class GG_AchieveSpecificGoals extends AbstractGoal implements IGoal {
    
    public GG_AchieveSpecificGoals(final CMMIReport report) {
        
        super(report);
    }
    
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getDescription()
     */
    public String getDescription() {
        
        return "GG 1 - Achieve Specific Goals";
    }
    
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getPractices()
     */
    public List getPractices() {
        
        if (myPractices == null) {
            myPractices = new ArrayList();
            myPractices.add(new GP1_1());
        }
        return myPractices;
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getValue()
     */
    public int getValue() {
        
        // Replaces the cached practice scoring from AbstractGoal with the constant that areas
        // exclude.
        return -1;
    }
    
    class GP1_1 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "GP 1.1 - Perform Base Practice";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {

            // Not one of FI/LI/PI/NI, so even the inherited scoring would leave this practice out.
            return "see above";
        }
        
        public String getInternalNote() {
            
            return "";
        }
    }
}
