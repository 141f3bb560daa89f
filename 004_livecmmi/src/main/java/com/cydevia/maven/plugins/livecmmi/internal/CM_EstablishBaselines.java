/*
 * Configuration-management goal with three practices whose ratings are fixed rather than queried:
 * FI, LI and LI. The goal therefore scores 7 of 9 points, and 100*7/9 = 77.8 rounds to 78. Each
 * practice records its explanatory notes when it is first evaluated, and the goal holds these
 * practices in a list built once.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class CM_EstablishBaselines extends AbstractGoal {
    
    public CM_EstablishBaselines(final CMMIReport report) {
        
        super(report);
    }
    
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getDescription()
     */
    public String getDescription() {
        
        return "SG 1 - Establish Baselines";
    }
    
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getPractices()
     */
    public List getPractices() {
        
        // Built once, so each practice object, with its cached value and notes, is reused across
        // calls.
        if (myPractices == null) {
            myPractices = new ArrayList();
            myPractices.add(new SP1_1());
            myPractices.add(new SP1_2());
            myPractices.add(new SP1_3());
        }
        return myPractices;
    }
    
    /**
     * Inner non-static practice class; it reads no report data and returns a constant rating.
     */
    class SP1_1 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "SP 1.1-1 - Identify Configuration Items";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            
            // Notes are appended during evaluation; AbstractPractice caches the value, so this
            // runs once per practice object and the notes are not duplicated.
            myNotes.add(new INote.IMPL("Cydevia provides infrastructure to keep all items under Configuration Management"));
            myNotes.add(new INote.UNDEFINED("Keep everything in Cydevia/Subversion or Live Documents to ensure FI practice"));
            return "FI";
        }
    }
    
    class SP1_2 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "SP 1.2-1 - Establish a Configuration Management System";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {
            
            myNotes.add(new INote.IMPL("Subversion is used as Configuration Management System"));
            // Fixed LI, worth 2 of the goal's 9 possible points.
            return "LI";
        }
    }
    
    class SP1_3 extends AbstractPractice implements IPractice {
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.IPractice#getDescription()
         */
        public String getDescription() {
            
            return "SP 1.3-1 - Create or Release Baselines";
        }
        
        /**
         * @see com.cydevia.maven.plugins.livecmmi.internal.AbstractPractice#getInternalValue()
         */
        public String getInternalValue() {

            // Both notes are advice of the undefined kind; the rating stays LI no matter what the
            // project contains.
            myNotes.add(new INote.UNDEFINED("Use Subversion Tags to define baselines in Configuratgion Management System"));
            myNotes.add(new INote.UNDEFINED("Use Cydevia Baselines"));
            return "LI";
        }
    }
}
