/*
 * Rates four practices of a goal about measurement results; each getInternalValue appends notes
 * and returns a rating string. Two practices query CMMIReport for work items of a given type, and
 * two return a fixed rating. The practice list is built on the first call and cached in
 * myPractices.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.ArrayList;
import java.util.List;

/**
 * SG 2 - Provide Measurement Results
 * 
 */
public class MA_ProvideMeasurementResults extends AbstractGoal {
    public MA_ProvideMeasurementResults(CMMIReport aReport) {
        super(aReport);
    }

    public String getDescription() {
        return "SG 2 - Provide Measurement Results";
    }

    public List getPractices() {
        // Guarded by the null check, so later calls return the same practice objects.
        if (myPractices == null) {
            myPractices = new ArrayList();
            myPractices.add(new SP2_1());
            myPractices.add(new SP2_2());
            myPractices.add(new SP2_3());
            myPractices.add(new SP2_4());
        }
        return myPractices;
    }

    /**
     * SP 2.1-1 Collect Measurement Data
     * 
     */
    class SP2_1 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "SP 2.1-1 Collect Measurement Data";
        }

        /**
         * Fixed "LI" with one advisory note; no query.
         */
        public String getInternalValue() {
            myNotes
                    .add(new INote.UNDEFINED(
                            "Dashboard, Metrics, Reports are used to collect Measurement Data"));
            return "LI";
        }
    }

    /**
     * SP 2.2-1 - Analyze Measurement Data
     * 
     */
    class SP2_2 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "SP 2.2-1 - Analyze Measurement Data";
        }

        /**
         * A positive count for type analyzeMeasurementData gives "FI" with an IMPL note; otherwise
         * "NI" with a NOTIMPL note, with no rating in between.
         */
        public String getInternalValue() {
            int reqs = myReport.calculateQuery("type:analyzeMeasurementData");
            if (reqs > 0) {
                myNotes
                        .add(new INote.IMPL(
                                "Analyze Measurement Data is defined - see WorkItems of type 'Analyze Measurement Data'"));
                return "FI";
            } else {
                myNotes
                        .add(new INote.NOTIMPL(
                                "Analyze Measurement Data is not defined - create WorkItem(s) of type 'Analyze Measurement Data'"));
                return "NI";
            }
        }
    }

    /**
     * SP 2.3-1 - Store Data and Result
     * 
     */
    class SP2_3 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "SP 2.3-1 - Store Data and Result";
        }

        /**
         * Returns "FI" unconditionally with an UNDEFINED note, the only "FI" in this goal that
         * needs no report query.
         */
        public String getInternalValue() {
            myNotes
                    .add(new INote.UNDEFINED(
                            "Builds, Metrics, Reports save collected Data and Results - see Cydevia Help for more details"));
            return "FI";
        }
    }

    /**
     * SP 2.4-1 Communicate Results
     * 
     */
    class SP2_4 extends AbstractPractice implements IPractice {
        public String getDescription() {
            return "SP 2.4-1 Communicate Results";
        }

        /**
         * The UNDEFINED note is added before the query, so it comes first in either branch. A
         * positive communicateResults count gives "FI"; otherwise the rating is "PI" rather than
         * "NI", with a NOTIMPL note. Example: count 0 gives notes UNDEFINED then NOTIMPL, and
         * "PI".
         */
        public String getInternalValue() {
            myNotes
                    .add(new INote.UNDEFINED(
                            "Use Dashboard, Metrics, Reports to Communicate Results"));
            int reqs = myReport.calculateQuery("type:communicateResults");
            if (reqs > 0) {
                myNotes
                        .add(new INote.IMPL(
                                "Communicate Results process is defined - see WorkItems of type 'Communicate Results'"));
                return "FI";
            } else {
                myNotes
                        .add(new INote.NOTIMPL(
                                "Communicate Results process is not explicitely defined - create WorkItem(s) of type 'Communicate Results'"));
                return "PI";
            }
        }
    }
}
