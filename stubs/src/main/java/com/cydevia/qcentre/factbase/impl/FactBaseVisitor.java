// Stand-in for the fact-base library (not served by any registry): visitor of a fact base's elements.
package com.cydevia.qcentre.factbase.impl;

import com.cydevia.qcentre.factbase.IFactElement;

public class FactBaseVisitor {

	/**
	 * Called for each fact; true goes on into its children.
	 */
	public boolean visit(IFactElement element) {
		return true;
	}
}
