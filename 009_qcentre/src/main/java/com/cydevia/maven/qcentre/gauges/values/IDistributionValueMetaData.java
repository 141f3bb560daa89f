/*
 * Metadata for a distribution: its ordered keys and per-key metadata.
 */
package com.cydevia.maven.qcentre.gauges.values;

import java.util.List;

public interface IDistributionValueMetaData extends IValueMetaData {

	public List<String> getKeys();
	
	public IValueMetaData getValueMetaData(String key);
}
