/*
 * Base process area whose value is the rounded mean of its goals' non-negative values, computed
 * once and cached; subclasses supply goals through getGoals, which must also assign myGoals.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import java.util.List;

public abstract class AbstractKeyProcessArea implements IKeyProcessArea {
    protected List myGoals;
    protected final CMMIReport myReport;
    private boolean isAlreadyCalculated = false;
    private int myCachedValue = 0;

    /**
     * Standard Constructor
     * 
     * @param report
     */
    protected AbstractKeyProcessArea(final CMMIReport report) {

        myReport = report;
    }

    /**
     * (non-Javadoc)
     * 
     * @see com.cydevia.maven.plugins.livecmmi.internal.IKeyProcessArea#getValue()
     */
    public int getValue() {

        if (isAlreadyCalculated) {
            return myCachedValue;
        }
        if (getGoals() == null) {
            return 0;
        }
        int sumPercentage = 0;
        int amountOfGoals = 0;
        // Goals reporting a negative value are excluded. Example: goal values 78, -1 and 48
        // average to 126/2 = 63.
        for (int i = 0; i < myGoals.size(); i++) {
            final IGoal goal = (IGoal) myGoals.get(i);
            final int value = goal.getValue();
            if (value >= 0) {
                sumPercentage += value;
                amountOfGoals++;
            }
        }
        // If no goal was counted, 0f/0 is NaN and Math.round returns 0, which is then cached.
        myCachedValue = Math.round((float) sumPercentage / amountOfGoals);
        isAlreadyCalculated = true;

        return myCachedValue;
    }
}
