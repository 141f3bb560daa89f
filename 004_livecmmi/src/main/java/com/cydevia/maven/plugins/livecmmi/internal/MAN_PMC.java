/*
 * Groups the goals of one process area under a single shared CMMIReport; the goal list is built on
 * the first getGoals call and the same list is returned afterwards.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class MAN_PMC extends AbstractKeyProcessArea implements IKeyProcessArea {
    public MAN_PMC(CMMIReport aReport) {
        super(aReport);
    }

    public String getDescription() {
        return "MAN PMC (Project Monitoring and Control)";
    }

    public List getGoals() {
        // The order of addition is the order returned, with GG_AchieveSpecificGoals placed third.
        if (myGoals == null) {
            myGoals = new ArrayList();
            myGoals.add(new PMC_MonitorProjectAgainstPlan(myReport));
            myGoals.add(new PMC_ManageCorrectiveActionsToClosure(myReport));
            myGoals.add(new GG_AchieveSpecificGoals(myReport));
            myGoals.add(new PMC_InstitutionalizeManagedProcess(myReport));
        }
        return myGoals;
    }
}
