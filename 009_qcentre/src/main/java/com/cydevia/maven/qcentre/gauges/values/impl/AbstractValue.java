/*
 * Common base for gauge values, holding the relation target, metadata, timestamp and score fields
 * that subclasses share. Subclasses supply getAsString and their own payload. The target is fixed
 * at construction, while metadata, timestamp and score are set afterwards through setters. A value
 * therefore starts with no metadata, no timestamp and no score until those setters are called.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;

import java.util.Date;

public abstract class AbstractValue implements IValue {

	private final IValue target;
	private IValueMetaData metaData = null;
	private Date timestamp;
	
	protected AbstractValue() {
		this(null);
	}

	protected AbstractValue(IValue target) {
		this.target = target;  
	}
	
	public IValue getTarget()  {
		return target ;
	}	
	
	public void setMetaData(IValueMetaData metaData) {
		this.metaData = metaData;
	}
	
	public IValueMetaData getMetaData() {
		return metaData;
	}

	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}
	
	public Date getTimestamp() {
		return timestamp;
	}
	
	public String toString() {
		String longName = getClass().getName(); 
	    int idx = longName.lastIndexOf('.');
	    // Keeps only the simple class name, so an IntValue holding 5 prints as IntValue(5).
	    String name = idx < 0 ? longName : longName.substring(idx+1);
	    return name + "(" + getAsString() + ")";
	}
	
	private boolean hasScore = false;
	private double score = 0.0;
	private String scoreCategory = null;
	
	@Override
	public boolean hasScore() {
		return hasScore;
	}
	
	public void setHasScore(boolean hasScore) {
		this.hasScore = hasScore;
	}
	
	public double getScore() {
		return score;
	}
	
	public void setScore(double score) {
		this.score = score;
	}
	
	public String getScoreCategory() {
		return scoreCategory;
	}
	
	public void setScoreCategory(String category) {
		scoreCategory = category;
	}
	
}
