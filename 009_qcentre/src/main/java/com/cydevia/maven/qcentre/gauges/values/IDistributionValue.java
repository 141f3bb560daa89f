/*
 * One entry of a distribution: its key, wrapped value, percentage span and position.
 */
package com.cydevia.maven.qcentre.gauges.values;

public interface IDistributionValue extends IValue {

	String getKey();
	
	IValue getValue();
	
	int getStartPercent();
	
	int getSizePercent();
	
	void setStartPercent(int percent);

	void setSizePercent(int percent);

	int getIndex();

	void setIndex(int index);
}
