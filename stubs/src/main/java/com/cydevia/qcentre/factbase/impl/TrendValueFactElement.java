// Stand-in for the fact-base library (not served by any registry): a fact with a value for each tag.
package com.cydevia.qcentre.factbase.impl;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;

import java.util.LinkedHashMap;
import java.util.Map;

public class TrendValueFactElement extends ValueFactElement implements ITrendValueFactElement {

	private final Map<String, Object> trendValues = new LinkedHashMap<String, Object>();

	public TrendValueFactElement(String id, String provider, String type, String tag, IBaseElement parent) {
		super(id, provider, type, tag, parent);
	}

	protected BaseElement copy(String newId, IBaseElement newParent) {
		TrendValueFactElement copy = new TrendValueFactElement(newId, getProvider(), getType(), getTag(), newParent);
		copy.setValue(getValue());
		copy.trendValues.putAll(trendValues);
		return copy;
	}

	public Map getTrendValues() {
		return trendValues;
	}

	public void merge(IValueFactElement fact) {
		trendValues.put(fact.getFactBase().getTag(), fact.getValue());
	}
}
