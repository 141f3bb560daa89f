// Stand-in for the fact-base library (not served by any registry): makes fact bases and their elements.
package com.cydevia.qcentre.factbase.assemble;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IStructureElement;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.impl.FactBase;
import com.cydevia.qcentre.factbase.impl.StructureElement;
import com.cydevia.qcentre.factbase.impl.TrendValueFactElement;
import com.cydevia.qcentre.factbase.impl.ValueFactElement;

/**
 * Each element made here is appended as the last child of its parent.
 */
public class FactBaseFactory {

	private static final FactBaseFactory INSTANCE = new FactBaseFactory();

	public static FactBaseFactory getInstance() {
		return INSTANCE;
	}

	public IFactBase createFactBase(String id, String artifactId, String tag) {
		return new FactBase(id, artifactId, tag);
	}

	public IStructureElement createStructureElement(String id, String provider, String type, String tag, IBaseElement parent) {
		return new StructureElement(id, provider, type, tag, parent, null);
	}

	public IValueFactElement createValueFactElement(String id, String provider, String type, String tag, IBaseElement parent) {
		return new ValueFactElement(id, provider, type, tag, parent);
	}

	public ITrendValueFactElement createTrendValueFactElement(String id, String provider, String type, String tag, IBaseElement parent) {
		return new TrendValueFactElement(id, provider, type, tag, parent);
	}
}
