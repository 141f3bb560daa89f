// Stand-in for the fact-base library (not served by any registry): a fact with a value for each tag.
package com.cydevia.qcentre.factbase;

import java.util.Map;

public interface ITrendValueFactElement extends IValueFactElement {

	/**
	 * The live map from tag to value, in the order the tags were first put; null values are kept.
	 */
	Map getTrendValues();

	/**
	 * Puts the fact's value under the tag of the fact's fact base.
	 */
	void merge(IValueFactElement fact);
}
