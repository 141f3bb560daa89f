/*
 * Groups the process and product quality assurance goals into a process area whose getGoals builds
 * the goal list once, passing the shared myReport to each goal.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

public class SUP_PPQA extends AbstractKeyProcessArea implements IKeyProcessArea {
   public SUP_PPQA(CMMIReport report) {
      super(report);
   }

   @Override
public String getDescription() {
      return "SUP PPQA (Process and Product Quality Assurance)";
   }

   @Override
public List getGoals() {
      // Built only while myGoals is null. The list holds two specific goals, then
      // GG_AchieveSpecificGoals, then the managed-process goal.
      if (myGoals == null) {
         myGoals = new ArrayList<>();

         myGoals.add(new PPQA_ObjectivelyEvaluateProcessesAndWorkProducts(myReport));
         myGoals.add(new PPQA_ProvideObjectiveInsight(myReport));
         myGoals.add(new GG_AchieveSpecificGoals(myReport));
         myGoals.add(new PPQA_InstitutionalizeManagedProcess(myReport));
      }

      return myGoals;
   }
}
