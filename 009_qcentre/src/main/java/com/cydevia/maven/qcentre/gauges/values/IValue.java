package com.cydevia.maven.qcentre.gauges.values;

import java.util.Date;

/**
 * Wraps any gauge value.
 */
public interface IValue {

	/**
	 * Gets string representation for this value.
	 */
	String getAsString();

	/**
	 * If this value represents n:1 relation to the other value then 
	 * it contains target of the relation. 
	 * @return the other value
	 */
	IValue getTarget();
	
	/**
	 * Returns metadata stored along the data.
	 * @return metadata for this value 
	 */
	IValueMetaData getMetaData();
	
	/**
	 * Returns timestamp for this value (calculated date).
	 * @return date of the value creation
	 */
	Date getTimestamp();

	/**
	 * Some sensor values can have score
	 */
	boolean hasScore();
	
	/**
	 * Sensor value can have a score ({@link #hasScore()})
	 * @return score for value
	 */
	double getScore();
	
	/**
	 * Category "name" of the value score
	 */
	String getScoreCategory();
}
