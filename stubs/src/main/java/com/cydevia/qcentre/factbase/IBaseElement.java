// Stand-in for the fact-base library (not served by any registry): an element of a fact base.
package com.cydevia.qcentre.factbase;

import com.cydevia.qcentre.factbase.impl.FactBaseVisitor;

import java.util.Map;

public interface IBaseElement {

	String getId();

	String getType();

	String getProvider();

	String getTag();

	IFactBase getFactBase();

	IBaseElement getParent();

	/**
	 * The children in the order they were added, as a new array.
	 */
	IBaseElement[] getChildren();

	Object getPropertyValue(String name);

	/**
	 * The property's value, or dflt when it is not set.
	 */
	Object getPropertyValue(String name, Object dflt);

	/**
	 * Setting null removes the property.
	 */
	void setProperty(String name, Object value);

	void removeProperty(String name);

	/**
	 * A copy of the properties, in the order they were set.
	 */
	Map getProperties();

	void addProperties(Map properties);

	/**
	 * Appends a copy of this element (kind, type, provider, tag, properties and values) to
	 * newParent, under the id idPrefix + id (id alone when idPrefix is null). When deep, the
	 * descendants are copied too, each with the same prefix.
	 */
	IBaseElement clone(IBaseElement newParent, String idPrefix, boolean deep);

	/**
	 * The elements below this one whose types match the '/'-separated path, one segment a level;
	 * "*" matches any type. For example "entity/NOF".
	 */
	IBaseElement[] find(String typePath);

	/**
	 * The children that are facts.
	 */
	IFactElement[] listFacts();

	/**
	 * Walks this element and its descendants in pre-order. A fact's children are visited only
	 * when visit returned true for it.
	 */
	void accept(FactBaseVisitor visitor);
}
