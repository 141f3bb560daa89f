/*
 * Groups the configuration management goals into a process area whose getGoals builds the goal
 * list once, passing the shared myReport to each goal.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class SUP_CM extends AbstractKeyProcessArea implements IKeyProcessArea {
   public SUP_CM(CMMIReport report) {
      super(report);
   }

   @Override
public String getDescription() {
      return "SUP CM (Configuration Management)";
   }

   @Override
public List getGoals() {
      // Built only while myGoals is null. The list holds three specific goals, then
      // GG_AchieveSpecificGoals, then the managed-process goal.
      if (myGoals == null) {
         myGoals = new ArrayList<>();

         myGoals.add(new CM_EstablishBaselines(myReport));
         myGoals.add(new CM_TrackAndControlChanges(myReport));
         myGoals.add(new CM_EstablishIntegrity(myReport));
         myGoals.add(new GG_AchieveSpecificGoals(myReport));
         myGoals.add(new CM_InstitutionalizeManagedProcess(myReport));
      }

      return myGoals;
   }
}
