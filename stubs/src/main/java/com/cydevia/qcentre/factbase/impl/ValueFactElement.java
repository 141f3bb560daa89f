// Stand-in for the fact-base library (not served by any registry): a fact with one value.
package com.cydevia.qcentre.factbase.impl;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IStructureElement;
import com.cydevia.qcentre.factbase.IValueFactElement;

public class ValueFactElement extends BaseElement implements IValueFactElement {

	private Object value;

	public ValueFactElement(String id, String provider, String type, String tag, IBaseElement parent) {
		super(id, provider, type, tag, parent, null);
	}

	protected BaseElement copy(String newId, IBaseElement newParent) {
		ValueFactElement copy = new ValueFactElement(newId, getProvider(), getType(), getTag(), newParent);
		copy.value = value;
		return copy;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public IBaseElement getStructuralParent() {
		IBaseElement parent = getParent();
		while (parent != null && !(parent instanceof IStructureElement)) {
			parent = parent.getParent();
		}
		return parent;
	}
}
