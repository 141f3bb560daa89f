// Stand-in for the fact-base library (not served by any registry): what every kind of element shares.
package com.cydevia.qcentre.factbase.impl;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseElement implements IBaseElement {

	private final String id;
	private final String provider;
	private final String type;
	private final String tag;
	private final BaseElement parent;
	private final IFactBase factBase;
	private final List<BaseElement> children = new ArrayList<BaseElement>();
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

	/**
	 * Appends the new element as the last child of parent, in parent's fact base. The root alone
	 * has no parent and names its fact base.
	 */
	protected BaseElement(String id, String provider, String type, String tag, IBaseElement parent, IFactBase factBase) {
		this.id = id;
		this.provider = provider;
		this.type = type;
		this.tag = tag;
		this.parent = (BaseElement) parent;
		this.factBase = parent == null ? factBase : parent.getFactBase();
		if (parent != null) {
			this.parent.children.add(this);
		}
	}

	/**
	 * A new element of the same kind, type, provider and tag, holding the same values, under the
	 * given parent.
	 */
	protected abstract BaseElement copy(String newId, IBaseElement newParent);

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getProvider() {
		return provider;
	}

	public String getTag() {
		return tag;
	}

	public IFactBase getFactBase() {
		return factBase;
	}

	public IBaseElement getParent() {
		return parent;
	}

	public IBaseElement[] getChildren() {
		return children.toArray(new IBaseElement[children.size()]);
	}

	/**
	 * Detaches every child, as when an aggregated entity is imported anew.
	 */
	public void removeChildren() {
		children.clear();
	}

	public Object getPropertyValue(String name) {
		return properties.get(name);
	}

	public Object getPropertyValue(String name, Object dflt) {
		Object value = properties.get(name);
		return value == null ? dflt : value;
	}

	public void setProperty(String name, Object value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	public Map getProperties() {
		return new LinkedHashMap<String, Object>(properties);
	}

	public void addProperties(Map properties) {
		this.properties.putAll(properties);
	}

	public IBaseElement clone(IBaseElement newParent, String idPrefix, boolean deep) {
		BaseElement copy = copy(idPrefix == null ? id : idPrefix + id, newParent);
		copy.properties.putAll(properties);
		if (deep) {
			for (BaseElement child : children) {
				child.clone(copy, idPrefix, true);
			}
		}
		return copy;
	}

	/**
	 * This element or the first of its descendants, in pre-order, whose id is the given one.
	 */
	BaseElement findElement(String elementId) {
		if (elementId.equals(id)) {
			return this;
		}
		for (BaseElement child : children) {
			BaseElement found = child.findElement(elementId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public IBaseElement[] find(String typePath) {
		List<IBaseElement> found = new ArrayList<IBaseElement>();
		find(typePath.split("/"), 0, found);
		return found.toArray(new IBaseElement[found.size()]);
	}

	private void find(String[] types, int level, List<IBaseElement> found) {
		for (BaseElement child : children) {
			if (types[level].equals("*") || types[level].equals(child.type)) {
				if (level == types.length - 1) {
					found.add(child);
				} else {
					child.find(types, level + 1, found);
				}
			}
		}
	}

	public IFactElement[] listFacts() {
		List<IFactElement> facts = new ArrayList<IFactElement>();
		for (BaseElement child : children) {
			if (child instanceof IFactElement) {
				facts.add((IFactElement) child);
			}
		}
		return facts.toArray(new IFactElement[facts.size()]);
	}

	public void accept(FactBaseVisitor visitor) {
		if (!(this instanceof IFactElement) || visitor.visit((IFactElement) this)) {
			// Over a copy of the children, so that the visitor may add elements.
			for (IBaseElement child : getChildren()) {
				child.accept(visitor);
			}
		}
	}
}
