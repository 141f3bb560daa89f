/*
 * Lists the goals of one process area, sharing one CMMIReport; the list is built lazily on the
 * first getGoals call and cached in the inherited myGoals.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class MAN_SAM extends AbstractKeyProcessArea implements IKeyProcessArea {
    public MAN_SAM(CMMIReport aReport) {
        super(aReport);
    }

    public String getDescription() {
        return "MAN SAM (Supplier Agreement Management)";
    }

    public List getGoals() {
        // The two area-specific goals come first, then GG_AchieveSpecificGoals, then the
        // institutionalize goal.
        if (myGoals == null) {
            myGoals = new ArrayList();
            myGoals.add(new SAM_EstablishSupplierAgreement(myReport));
            myGoals.add(new SAM_SatisfySupplierAgreements(myReport));
            myGoals.add(new GG_AchieveSpecificGoals(myReport));
            myGoals.add(new SAM_InstitutionalizeManagedProcess(myReport));
        }
        return myGoals;
    }

}
