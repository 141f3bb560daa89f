/*
 * Supplies the goals of one process area, each built with the same CMMIReport; getGoals creates
 * the list once while myGoals is null and reuses it on later calls.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class MAN_PP extends AbstractKeyProcessArea implements IKeyProcessArea {
    public MAN_PP(CMMIReport aReport) {
        super(aReport);
    }

    public String getDescription() {
        return "MAN PP (Project Planning)";
    }

    public List getGoals() {
        // Insertion order fixes the goal order, with GG_AchieveSpecificGoals third.
        if (myGoals == null) {
            myGoals = new ArrayList();
            myGoals.add(new PP_EstablishEstimates(myReport));
            myGoals.add(new PP_DevelopProjectPlan(myReport));
            myGoals.add(new GG_AchieveSpecificGoals(myReport));
            myGoals.add(new PP_InstitutionalizeManagedProcess(myReport));
        }
        return myGoals;
    }

}
