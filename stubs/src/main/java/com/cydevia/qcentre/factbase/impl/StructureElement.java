// Stand-in for the fact-base library (not served by any registry): a grouping element.
package com.cydevia.qcentre.factbase.impl;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IStructureElement;

public class StructureElement extends BaseElement implements IStructureElement {

	public StructureElement(String id, String provider, String type, String tag, IBaseElement parent, IFactBase factBase) {
		super(id, provider, type, tag, parent, factBase);
	}

	protected BaseElement copy(String newId, IBaseElement newParent) {
		return new StructureElement(newId, getProvider(), getType(), getTag(), newParent, null);
	}
}
