package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

/**
 * Creates sum gauge
 *
 */
public class FieldSumGaugeCreator extends FieldStatisticGaugeCreator {
    public String getValueType() {
        return "field-sum";
    }

    protected Calculator createCalculator() {
        return new Calculator() {
            // The sum is accumulated as a float, so a result of 0.1 + 0.2 keeps float precision
            // before the caller widens it to double. With no values added, the result is 0.
            private float sum = 0;

            public void addValue(Number value) {
                if (value != null)
                    sum += value.floatValue();
            }

            public Number getResult() {
                return sum;
            }
        };
    }
}
