/*
 * Metadata for a distribution: a label, an optional description, a map from entry key to that
 * entry's metadata, and a key order. All constructors pass through to the four-argument one, with
 * null for any part they omit.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.IDistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DistributionValueMetaData extends ValueMetaData implements
		IDistributionValueMetaData {

	private final Map<String, IValueMetaData> valuesMetaData;
	private final List<String> keys;
	
	public DistributionValueMetaData(String label, Map<String, IValueMetaData> valuesMetaData) {
		this(label, null, valuesMetaData, null );

	}

	public DistributionValueMetaData(String label, String description,	Map<String, IValueMetaData> valuesMetaData) {
		this(label, description, valuesMetaData, null);
	}
	
	public DistributionValueMetaData(String label, Map<String, IValueMetaData> valuesMetaData, List<String> keys) {
		this(label, null, valuesMetaData, keys);
	}
	
	public DistributionValueMetaData(String label, String description,	Map<String, IValueMetaData> valuesMetaData, List<String> keys) {
		super(label, description);
		this.valuesMetaData = valuesMetaData;
		if (keys != null) {
			this.keys = keys;
		} else {
			// Without an explicit list, keys come from the map's key set in its iteration order.
			// An explicit list is kept as given, even if it names keys the map lacks, and
			// getValueMetaData returns null for those keys.
			this.keys = new ArrayList<String>( valuesMetaData.keySet() );
		}
	}

	public IValueMetaData getValueMetaData(String key) {
		return valuesMetaData.get(key);
	}

	public List<String> getKeys() {
		return keys;
	}

	public String getLink() 
	{
		return null;
	}
}
