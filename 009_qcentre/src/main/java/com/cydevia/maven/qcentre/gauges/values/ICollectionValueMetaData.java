package com.cydevia.maven.qcentre.gauges.values;

import com.cydevia.subterra.base.location.ILocation;

/**
 * Describes a value backed by a collection found at a repository path.
 */
public interface ICollectionValueMetaData extends IValueMetaData {

	/**
	 * @return repository path
	 */
	ILocation getRepositoryPath();
	
	/**
	 * basicInfo or workitem
	 */
	String getPrototype();

	/**
	 * Collection id on the path
	 */
	String getCollectionId();
}
