// Stand-in for the fact-base library (not served by any registry): how an element is shown.
package com.cydevia.qcentre.factbase.tools.render;

import com.cydevia.qcentre.factbase.IBaseElement;

public interface IElementRenderer {

	String getPlainTextHeaderLabel(IBaseElement element);

	String getPlainTextContentLabel(IBaseElement element);

	String getHTMLHeaderLabel(IBaseElement element);

	String getHTMLContentLabel(IBaseElement element);

	/**
	 * The link of the element, or null.
	 */
	String getURL(IBaseElement element);
}
