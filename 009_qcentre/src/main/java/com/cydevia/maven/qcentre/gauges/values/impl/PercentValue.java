/*
 * A fraction stored as a two-entry Distribution. The pos entry holds the fraction and the neg
 * entry holds one minus it, so the inherited percents are computed from a total of 1.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.INumberValue;
import com.cydevia.maven.qcentre.gauges.values.IValue;

import java.math.BigDecimal;

public class PercentValue extends Distribution {

	public final static String KEY_POSITIVE = "pos";
	public final static String KEY_NEGATIVE = "neg";
	
	private final double numberValue;

	public PercentValue(double positive) {
		this(positive, (IValue)null);
		
	}
	
	public PercentValue(double positive, String scoreCategory) {
		this(positive, (IValue)null);
		// The score is the raw fraction, for example 0.75, not 75.
		this.setScore(positive);
		this.setHasScore(true);
		this.setScoreCategory(scoreCategory);
	}
	
	public PercentValue(double positive, IValue target){
		super(new IDistributionValue[] { new DistributionValue(new DoubleValue(positive), null, KEY_POSITIVE),
				new DistributionValue(new DoubleValue(1-positive), null, KEY_NEGATIVE) }, target);
		numberValue = positive;
	}
	
	public double getNumberValue() {
		return numberValue;
	}

	/**
	 * Truncates the decimal form toward zero, e.g. 0.456 gives 45 and 0.29 gives 29.
	 */
	public int getPercent() {
		return BigDecimal.valueOf(getNumberValue()).movePointRight(2).intValue();
	}
	
	public IDistributionValue getPositivePercent() {
		return distributionValues[0];
	}
	
	public IDistributionValue getNegativePercent() {
		return distributionValues[1];
	}
	
	public String getAsString() {
		IDistributionValue[] values = getValues();
		double positiveValue = ((INumberValue)(values[0].getValue())).getNumberValue();
		// BigDecimal.valueOf starts from the shortest decimal form of the double, so 0.29 yields
		// 29, whereas 0.29 * 100 in double arithmetic truncates to 28. neg is the remainder up to
		// 100.
		int pos = BigDecimal.valueOf(positiveValue).movePointRight(2).intValue();
		int neg = 100-pos;
		return "[" + pos + ";" + neg + "]";
	}
}
