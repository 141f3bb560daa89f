package com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges;

public class FieldAverageGaugeCreator extends FieldStatisticGaugeCreator {
	
	public String getValueType() {
		return "field-average";
	}
	
	@Override
	protected Calculator createCalculator() {
		// Null values still count toward the divisor, e.g. 2, null, 4 averages 6/3 = 2.0. With no
		// values the result is 0/0, which is NaN.
		return new Calculator() {
			
			double sum = 0.0;
			int count = 0;
			
			@Override
			public Number getResult() {
				return sum / count; 
			}

			@Override
			public void addValue(Number value) {
				if (value != null) {
					sum += value.doubleValue();
				}
				++count;
			}
			
		};
	}
}
