/*
 * Describes one goal as a title plus a fixed list of three practices. The list is built lazily on
 * the first getPractices call and kept in myPractices for later calls. None of the three practices
 * queries the report or adds notes; each reports only a description and the value "N/A".
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class PMC_ManageCorrectiveActionsToClosure extends AbstractGoal{
    
    public PMC_ManageCorrectiveActionsToClosure(CMMIReport report) {
        super(report);
    }
    
    public String getDescription() {
        return "SG 2 - Manage Corrective Actions to Closure";
    }

    /**
     * Creates the list only while myPractices is null, so repeated calls return the same instances
     * in the order 2.1, 2.2, 2.3.
     */
    public List getPractices() {
        if (myPractices == null) {
            myPractices = new ArrayList();
            myPractices.add(new SP2_1());
            myPractices.add(new SP2_2());
            myPractices.add(new SP2_3());
        }
        return myPractices;
    }

    class SP2_1 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "SP 2.1-1 Analyze Issues";
        }

        public String getInternalValue() {
            return "N/A";
        }
    }
    
    class SP2_2 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "SP 2.2-1 Take Corrective Actions";
        }

        public String getInternalValue() {
            return "N/A";
        }
    }
    
    class SP2_3 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "SP 2.3-1 - Manage Corrective Action";
        }

        public String getInternalValue() {
            return "N/A";
        }
    }
}
