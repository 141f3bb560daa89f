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
            // The sum is accumulated as a double. With no values added, the result is 0.
            private double sum = 0;

            public void addValue(Number value) {
                if (value != null)
                    sum += value.doubleValue();
            }

            public Number getResult() {
                return sum;
            }
        };
    }
}
