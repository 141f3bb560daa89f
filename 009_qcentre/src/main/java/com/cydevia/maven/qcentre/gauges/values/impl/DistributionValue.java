/*
 * One keyed entry of a Distribution, wrapping an inner value whose string form it reuses. The
 * percent and index fields read zero until the Distribution constructor fills them in.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.IValue;

import java.util.Objects;

public class DistributionValue extends AbstractValue implements IDistributionValue {

	protected IValue value;
	protected String key;
	protected int startPercent; 
	protected int sizePercent;
	protected int index;
	
	public DistributionValue(IValue value) {
		this(value, null);
	}

	public DistributionValue(IValue value, IValue target) {
		this(value, target, null);
	}
	
	public DistributionValue(IValue value, IValue target, String key) {
		super(target);
		this.value = value;
		// key may be null, as the shorter constructors pass it; Distribution.getValue never
		// matches such an entry.
		this.key = key;
	}

	public String getKey() {
		return key;
	}
	
	public String getAsString() {
		return value.getAsString();
	}

	public IValue getValue() {
		return value;
	}
	
	public int getStartPercent() {
		return startPercent;
	}

	public int getSizePercent() {
		return sizePercent;
	}
	
	public void setStartPercent(int startPercent) {
		this.startPercent = startPercent;
	}
	
	public void setSizePercent(int sizePercent) {
		this.sizePercent = sizePercent;
	}
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Two entries are equal when their values and keys are, whatever their percents and index.
	 */
	public boolean equals(Object obj) {
		return obj instanceof DistributionValue && Objects.equals(((DistributionValue) obj).value, value)
				&& Objects.equals(((DistributionValue) obj).key, key);
	}

	public int hashCode() {
		// Hashes the same two fields that equals compares, which keeps the two methods consistent.
		return Objects.hash(value, key);
	}
	
}
