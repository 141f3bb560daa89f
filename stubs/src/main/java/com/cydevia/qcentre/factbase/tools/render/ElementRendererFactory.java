// Stand-in for the fact-base library (not served by any registry): finds the renderer of an element.
package com.cydevia.qcentre.factbase.tools.render;

import com.cydevia.qcentre.factbase.IBaseElement;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ElementRendererFactory {

	private static final Map<String, IElementRenderer> RENDERERS = Collections
			.synchronizedMap(new HashMap<String, IElementRenderer>());

	private static final IElementRenderer DEFAULT = new BasicElementRenderer();

	/**
	 * key is an element type, or "@" and a provider; a later renderer replaces an earlier one.
	 */
	public static void registerRenderer(String key, IElementRenderer renderer) {
		RENDERERS.put(key, renderer);
	}

	/**
	 * The renderer of the element's type, else of "@" and its provider, else the basic one.
	 */
	public static IElementRenderer getElementRenderer(IBaseElement element) {
		IElementRenderer renderer = RENDERERS.get(element.getType());
		if (renderer == null) {
			renderer = RENDERERS.get("@" + element.getProvider());
		}
		return renderer != null ? renderer : DEFAULT;
	}
}
