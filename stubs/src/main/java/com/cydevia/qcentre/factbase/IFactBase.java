// Stand-in for the fact-base library (not served by any registry): a fact base, one tree of elements.
package com.cydevia.qcentre.factbase;

import java.util.Date;

public interface IFactBase {

	String getId();

	String getArtifactId();

	String getTag();

	void setLastModificationTime(Date time);

	/**
	 * The structure element of type "root" that holds every other element.
	 */
	IStructureElement getRootElement();

	/**
	 * The first element in the tree, root included, whose id equals the given one, or null.
	 */
	IBaseElement findElement(String id);

	/**
	 * Same as getRootElement().find(typePath).
	 */
	IBaseElement[] find(String typePath);

	/**
	 * Same as getRootElement().listFacts().
	 */
	IFactElement[] listFacts();

	/**
	 * Copies an element of another fact base to the same place here, keeping its id: its
	 * ancestors are imported first, without their children, and the other root stands for this
	 * root. An element already here with that id is returned as it is.
	 */
	IBaseElement importElement(IBaseElement element, boolean deep);
}
