// Stand-in for the fact-base library (not served by any registry): a fact with one value.
package com.cydevia.qcentre.factbase;

public interface IValueFactElement extends IFactElement {

	Object getValue();

	void setValue(Object value);
}
