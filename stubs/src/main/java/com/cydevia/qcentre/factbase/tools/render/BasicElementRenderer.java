// Stand-in for the fact-base library (not served by any registry): the default way an element is shown.
package com.cydevia.qcentre.factbase.tools.render;

import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IValueFactElement;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BasicElementRenderer implements IElementRenderer {

	public static void setLabelProperty(IBaseElement element, String label) {
		element.setProperty("label", label);
	}

	/**
	 * The "label" property, else the id.
	 */
	public String getPlainTextHeaderLabel(IBaseElement element) {
		Object label = element.getPropertyValue("label");
		return label != null ? label.toString() : element.getId();
	}

	/**
	 * A value fact's value: numbers with at most two decimals, dates as yyyy-MM-dd HH:mm; "" for
	 * no value and for other elements.
	 */
	public String getPlainTextContentLabel(IBaseElement element) {
		Object value = element instanceof IValueFactElement ? ((IValueFactElement) element).getValue() : null;
		if (value instanceof Number) {
			NumberFormat format = NumberFormat.getInstance();
			format.setMaximumFractionDigits(2);
			return format.format(value);
		} else if (value instanceof Date) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) value);
		}
		return value == null ? "" : value.toString();
	}

	/**
	 * The plain text header label, as it is.
	 */
	public String getHTMLHeaderLabel(IBaseElement element) {
		return getPlainTextHeaderLabel(element);
	}

	/**
	 * The plain text content label, as it is: a subclass may give HTML there.
	 */
	public String getHTMLContentLabel(IBaseElement element) {
		return getPlainTextContentLabel(element);
	}

	/**
	 * The "url" property, or null.
	 */
	public String getURL(IBaseElement element) {
		Object url = element.getPropertyValue("url");
		return url == null ? null : url.toString();
	}
}
