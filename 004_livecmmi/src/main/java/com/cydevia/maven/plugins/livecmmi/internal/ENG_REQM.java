/*
 * Requirements-management process area whose score is the AbstractKeyProcessArea average over
 * three goals, built once and sharing the report. The middle goal, GG_AchieveSpecificGoals,
 * reports -1 and is therefore left out of that average.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class ENG_REQM extends AbstractKeyProcessArea implements IKeyProcessArea {
    
    public ENG_REQM(final CMMIReport report) {
        
        super(report);
    }
    
    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IKeyProcessArea#getDescription()
     */
    public String getDescription() {
        
        return "ENG REQM (Requirements Management)";
    }
    
    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.internal.IKeyProcessArea#getGoals()
     */
    public List getGoals() {
        
        if (myGoals == null) {
            myGoals = new ArrayList();
            myGoals.add(new REQM_ManageRequirements(this.myReport));
            myGoals.add(new GG_AchieveSpecificGoals(this.myReport));
            myGoals.add(new REQM_InstitutionalizeManagedProcess(this.myReport));
        }
        return myGoals;
    }
    
}
