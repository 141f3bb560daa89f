/*
 * Placeholder value that prints as "--". The category constructors mark it as scored, with a NaN
 * score and the given category. The other constructors leave it unscored.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;

public class EmptyValue extends AbstractValue implements IValue {

	public EmptyValue()
	{
	}
	
	public EmptyValue(IValueMetaData metaData)
	{
		setMetaData(metaData);
	}
	
	public EmptyValue(String scoreCategory) {
		this(scoreCategory, null);
	}

	public EmptyValue(String categoryName, IValueMetaData metaData) {
		this.setHasScore(true);
		this.setScoreCategory(categoryName);
		this.setScore(Double.NaN);
		setMetaData(metaData);
	}

	public String getAsString() {
		return "--";
	}
	
	public boolean isEmpty() {
		return true;
	}
}
