/*
 * Value metadata that also names a repository location, a prototype and a collection id. The
 * copying constructor takes all three from another instance and uses that instance's label only
 * when no new label is given.
 */
package com.cydevia.maven.qcentre.gauges.values.impl;

import com.cydevia.maven.qcentre.gauges.values.ICollectionValueMetaData;
import com.cydevia.subterra.base.location.ILocation;

public class CollectionValueMetaData extends ValueMetaData implements
		ICollectionValueMetaData {
	
	private String collectionId;
	private ILocation repoPath;
	private String prototype;
	
	public CollectionValueMetaData(String label, ICollectionValueMetaData wrapped) {
		this(label != null ? label : wrapped.getLabel(), wrapped.getCollectionId(), wrapped.getPrototype(), wrapped.getRepositoryPath() );   
	}

	public CollectionValueMetaData(String label, String collectionId, String prototype, ILocation repoPath) {
		// The description is always null here, so the wrapping constructor does not carry the
		// wrapped description over.
		super(label, null);
		this.collectionId = collectionId;
		this.prototype = prototype;
		this.repoPath = repoPath;
	}

	public String getCollectionId() {
		return collectionId;
	}
	
	public ILocation getRepositoryPath() {
		return repoPath;
	}

	public String getPrototype() {
		return prototype;
	}
}
