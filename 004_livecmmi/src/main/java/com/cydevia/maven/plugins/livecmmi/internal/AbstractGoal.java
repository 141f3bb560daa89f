/*
 * Base goal that turns its practices' rating strings into a percentage score, computed once and
 * cached; subclasses supply the practice list through getPractices.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.List;

public abstract class AbstractGoal implements IGoal {
    protected final CMMIReport myReport;
    private boolean isAlreadyCalculated = false;
    private int myCachedValue = 0;

    protected List myPractices;

    /**
     * Standard Constructor
     * 
     * @param report
     */
    protected AbstractGoal(final CMMIReport report) {

        myReport = report;
    }

    /**
     * @see com.cydevia.maven.plugins.livecmmi.internal.IGoal#getValue()
     */
    public int getValue() {

        if (isAlreadyCalculated) {
            return myCachedValue;
        }
        // getPractices must assign myPractices before it returns, because the loop below reads the
        // field and not the returned list; a null list gives 0 and nothing is cached.
        if (getPractices() == null) {
            return 0;
        }
        int amountOfPractices = 0; // amount of practices
        int implementationRating = 0; // rating points, 3 per practice at most

        // FI, LI, PI and NI score 3, 2, 1 and 0 points; any other string, such as N/A or an
        // evaluation error text, is left out of the count.
        for (int i = 0; i < myPractices.size(); i++) {
            final IPractice practice = (IPractice) myPractices.get(i);
            final String value = practice.getValue();

            if ("FI".equals(value)) {
                amountOfPractices++;
                implementationRating += 3;
            } else if ("LI".equals(value)) {
                amountOfPractices++;
                implementationRating += 2;
            } else if ("PI".equals(value)) {
                amountOfPractices++;
                implementationRating++;
            } else if ("NI".equals(value)) {
                amountOfPractices++;
            }
            // else: ignore
        }
        // Example: FI, LI and NI give 5 points of a possible 9, and 100*5/9 = 55.6 rounds to 56;
        // with no rated practices the result is -1, which averaging callers skip.
        myCachedValue = (amountOfPractices > 0) ? Math.round(100f * implementationRating / (amountOfPractices * 3))
                : -1;
        isAlreadyCalculated = true;
        return myCachedValue;
    }
}
