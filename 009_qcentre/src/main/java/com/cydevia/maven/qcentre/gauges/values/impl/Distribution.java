/*
 * Gauge value made of an ordered array of entries whose wrapped values are numbers. The
 * constructor sums those numbers and writes each entry's start percent, size percent and index
 * into the entries themselves. The factory methods wrap plain ints as IntValue entries, with or
 * without keys. Lookup by key, emptiness, equality and the string form all read that same array.
 * setMetaData pushes per-key metadata from a distribution metadata down to the matching entries'
 * inner values.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IDistribution;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.INumberValue;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;

import java.util.Arrays;
import java.util.List;

public class Distribution extends AbstractValue implements IDistribution {

	protected IDistributionValue[] distributionValues;
	
	public Distribution(IDistributionValue[] distributionValueFactors) {
		this(distributionValueFactors, null);
	}

	public static Distribution createIntDistribution(int[] values) {
		IDistributionValue[] distVals = new IDistributionValue[values.length];
		for (int i=0; i<distVals.length; i++) {
			distVals[i] = new DistributionValue(new IntValue(values[i])); 
		}
		return new Distribution(distVals);
	}
	
	public static Distribution createIntDistribution(int valueA, int valueB) {
		return createIntDistribution(new int[]{valueA, valueB});
	}
	
	public static Distribution createIntDistribution(String keyA, int valueA, String keyB, int valueB) {
		return createIntDistribution(new String[]{keyA, keyB}, new int[]{valueA, valueB});
	}
	
	public static Distribution createIntDistribution(String[] keys, int[] values) {
		IDistributionValue[] distVals = new IDistributionValue[values.length];
		for (int i=0; i<distVals.length; i++) {
			// keys must have at least values.length elements; any extra keys are ignored.
			distVals[i] = new DistributionValue(new IntValue(values[i]), null, keys[i]); 
		}
		return new Distribution(distVals);
	}
	
	public Distribution(IDistributionValue[] distributionValueFactors, IValue target) {
		super(target);
		// The given array is stored as is, and its entries are changed in place below.
		this.distributionValues = distributionValueFactors;
		double sum = 0;
		for (int i=0; i<distributionValueFactors.length; i++) {
			// Every entry's inner value must be an INumberValue, or this cast throws
			// ClassCastException.
			sum += ((INumberValue)distributionValueFactors[i].getValue()).getNumberValue();
		}
		int startPercent=0;
		double exactStartPercent = 0;
		for (int i=0; i<distributionValueFactors.length; i++) {
			double distributionValueSize = ((INumberValue)distributionValueFactors[i].getValue()).getNumberValue();
			double exactSizePercent = 0;
			// A zero total, such as an empty array or all-zero values, gives every entry a size of
			// zero.
			if( sum!= 0  )
			{
				exactSizePercent = 100 * distributionValueSize / sum;
			}
			else
			{
				exactSizePercent = 0;
			}
			
			this.distributionValues[i].setStartPercent(startPercent);
			
			// rounding the running total keeps the sizes summing up to 100
			exactStartPercent += exactSizePercent;
			// For example, with values 1, 1, 1 each exact share is 33.33. The running totals round
			// to 33, 67 and 100, so the sizes are 33, 34 and 33 and the starts are 0, 33 and 67.
			int nextStartPercent = (int) Math.round( exactStartPercent );
			this.distributionValues[i].setSizePercent( nextStartPercent - startPercent);
			this.distributionValues[i].setIndex(i);
			startPercent = nextStartPercent;
		}	
	}

	public String getAsString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		IDistributionValue[] values = getValues();
		for (int i=0; i<values.length; i++) {
			if (i!=0) {
				buffer.append(';');
			}
			IDistributionValue value = values[i];
			buffer.append(value.getAsString());
		}
		buffer.append("]");
		return buffer.toString();
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof Distribution)) {
			return false;
		}
		Distribution other = (Distribution) obj;
		// Entries are compared pairwise by their own equals, which for DistributionValue looks
		// only at value and key, so percents and indexes do not matter.
		return Arrays.equals(other.getValues(), distributionValues);
	}

	public int hashCode() {
		return Arrays.hashCode(distributionValues);
	}

	public IDistributionValue[] getValues() {
		return distributionValues;
	}
	
	@Override
	public int getValuesNumber() {
		return distributionValues.length;
	}
	
	public IDistributionValue getValue(String key) {
		// Linear search that returns the first entry with the key, or null if none has it; a null
		// key throws NullPointerException.
		for( int i=0; i<distributionValues.length; i++) {
			IDistributionValue value = distributionValues[i];
			if (key.equals( value.getKey() )) 
			{
				return value;
			}
		}
		return null;
	}
	
	public boolean isEmpty() {
		for (int i=0; i<distributionValues.length; i++) {
			IDistributionValue value = distributionValues[i];
			// Only computed sizes count, so a distribution whose values sum to zero is empty even
			// when it has entries.
			if (value.getSizePercent()>0) {return false;}
		}
		return true;
	}

	
	public void setMetaData(IValueMetaData metaData) {
		super.setMetaData(metaData);
		if (metaData instanceof IDistributionValueMetaData) {
			IDistributionValueMetaData distrMeta = (IDistributionValueMetaData) metaData;
			List<String> keys = distrMeta.getKeys();
			// Keys follow the metadata's order, and keys with no matching entry are skipped.
			for (String key : keys) {
				IValueMetaData keyMeta = distrMeta.getValueMetaData(key);
				if( getValue( key ) != null)
				{
					final IDistributionValue keyDistValue = getValue(key);
					// The inner value must extend AbstractValue, because IValue itself has no
					// setMetaData.
					AbstractValue keyValue = (AbstractValue) keyDistValue.getValue();
					if  (keyValue != null) {
						keyValue.setMetaData(keyMeta);
					}
				}
			}
		}
	}
}
