// Stand-in for the fact-base library (not served by any registry): a fact base and its root.
package com.cydevia.qcentre.factbase.impl;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.IStructureElement;

import java.util.Date;

public class FactBase implements IFactBase {

	private final String id;
	private final String artifactId;
	private final String tag;
	private final StructureElement root;
	private Date lastModificationTime;

	/**
	 * The root is a structure element of id "default" and type "root" that carries the tag.
	 */
	public FactBase(String id, String artifactId, String tag) {
		this.id = id;
		this.artifactId = artifactId;
		this.tag = tag;
		this.root = new StructureElement("default", null, "root", tag, null, this);
	}

	public String getId() {
		return id;
	}

	public String getArtifactId() {
		return artifactId;
	}

	public String getTag() {
		return tag;
	}

	public void setLastModificationTime(Date time) {
		lastModificationTime = time;
	}

	public IStructureElement getRootElement() {
		return root;
	}

	public IBaseElement findElement(String elementId) {
		return root.findElement(elementId);
	}

	public IBaseElement[] find(String typePath) {
		return root.find(typePath);
	}

	public IFactElement[] listFacts() {
		return root.listFacts();
	}

	public IBaseElement importElement(IBaseElement element, boolean deep) {
		if (element.getParent() == null) {
			return root;
		}
		IBaseElement found = findElement(element.getId());
		if (found != null) {
			return found;
		}
		return element.clone(importElement(element.getParent(), false), null, deep);
	}
}
