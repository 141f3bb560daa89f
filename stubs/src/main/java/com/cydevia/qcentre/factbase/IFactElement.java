// Stand-in for the fact-base library (not served by any registry): an element that holds a fact.
package com.cydevia.qcentre.factbase;

public interface IFactElement extends IBaseElement {

	/**
	 * The nearest ancestor that is a structure element.
	 */
	IBaseElement getStructuralParent();
}
