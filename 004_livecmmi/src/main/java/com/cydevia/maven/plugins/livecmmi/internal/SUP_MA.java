/*
 * Groups the measurement and analysis goals into a process area whose getGoals builds the goal
 * list once, passing the shared myReport to each goal.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class SUP_MA extends AbstractKeyProcessArea implements IKeyProcessArea {
   public SUP_MA(CMMIReport report) {
      super(report);
   }

   @Override
public String getDescription() {
      return "SUP MA (Measurement and Analysis)";
   }

   @Override
public List getGoals() {
      // Built only while myGoals is null. The list holds two specific goals, then
      // GG_AchieveSpecificGoals, then the managed-process goal.
      if (myGoals == null) {
         myGoals = new ArrayList<>();

         myGoals.add(new MA_AlignMeasurementAndAnalysisActivities(myReport));
         myGoals.add(new MA_ProvideMeasurementResults(myReport));
         myGoals.add(new GG_AchieveSpecificGoals(myReport));
         myGoals.add(new MA_InstitutionalizeManagedProcess(myReport));
      }

      return myGoals;
   }
}
