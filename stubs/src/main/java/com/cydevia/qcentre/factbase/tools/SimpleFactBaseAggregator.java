// Stand-in for the fact-base library (not served by any registry): gathers fact bases into a group's.
package com.cydevia.qcentre.factbase.tools;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IStructureElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.impl.BaseElement;

public class SimpleFactBaseAggregator {

	/**
	 * The first "scope" property found from the element up to the root, followed by "/", e.g.
	 * "project/P1/"; "" when there is none.
	 */
	public static String getScope(IBaseElement element) {
		for (IBaseElement e = element; e != null; e = e.getParent()) {
			Object scope = e.getPropertyValue("scope");
			if (scope != null) {
				return scope + "/";
			}
		}
		return "";
	}

	/**
	 * The child of parent of type "entity" that stands for sourceRoot, made when missing: its id is
	 * the artifact id of sourceRoot's fact base when sourceRoot is a root, else sourceRoot's id. It
	 * takes sourceRoot's properties; clean drops its children first.
	 */
	public static IStructureElement ensureEntityElement(IBaseElement sourceRoot, IBaseElement parent, boolean clean) {
		String id = sourceRoot.getParent() == null ? sourceRoot.getFactBase().getArtifactId() : sourceRoot.getId();
		IStructureElement entity = null;
		for (IBaseElement child : parent.getChildren()) {
			if (child instanceof IStructureElement && "entity".equals(child.getType()) && id.equals(child.getId())) {
				entity = (IStructureElement) child;
			}
		}
		if (entity == null) {
			entity = FactBaseFactory.getInstance().createStructureElement(id, sourceRoot.getProvider(), "entity",
					parent.getTag(), parent);
		} else if (clean) {
			((BaseElement) entity).removeChildren();
		}
		entity.addProperties(sourceRoot.getProperties());
		return entity;
	}

	/**
	 * Copies element and its descendants into the entity of its fact base under parent, in place
	 * of what the entity held, each id prefixed with the entity's id and "/" (e.g. "P1/Total").
	 */
	public static void importEntity(IBaseElement element, IBaseElement parent) {
		IStructureElement entity = ensureEntityElement(element.getFactBase().getRootElement(), parent, true);
		element.clone(entity, entity.getId() + "/", true);
	}
}
