// Stand-in for the fact-base library (not served by any registry): fact bases to XML and back.
package com.cydevia.qcentre.factbase.serialization;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The XML form: a "factbase" element (id, artifactId, tag) holding the root element. Each element
 * is "structure", "fact" or "trend" (id, provider, type, tag), and holds in this order its
 * "property" elements (name), its "value" when it has one, a trend's "point" elements (tag), then
 * its child elements. A value's text is typed by its "class": null, string, integer, long, float,
 * double (NaN and Infinity too), boolean, date (milliseconds), or the type id of the registered
 * serializer that took it. Other objects are written as strings. Absent attributes stand for null.
 */
public class FactBaseSerializationTool {

	private static final FactBaseSerializationTool INSTANCE = new FactBaseSerializationTool();

	private static final List<ISerializationTools> TOOLS = new CopyOnWriteArrayList<ISerializationTools>();

	private static final List<String> CLASSES = Arrays.asList("string", "integer", "long", "float", "double", "boolean");

	public static FactBaseSerializationTool getInstance() {
		return INSTANCE;
	}

	/**
	 * Values the tool matches are written through it, ahead of the built-in classes; the first
	 * tool registered wins.
	 */
	public static void registerSerializator(ISerializationTools tool) {
		TOOLS.add(tool);
	}

	public Document serialize(IFactBase factBase) {
		Document doc;
		try {
			doc = DOMHelper.createDocument();
		} catch (ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
		Element el = doc.createElement("factbase");
		setAttribute(el, "id", factBase.getId());
		setAttribute(el, "artifactId", factBase.getArtifactId());
		setAttribute(el, "tag", factBase.getTag());
		doc.appendChild(el);
		write(el, factBase.getRootElement());
		return doc;
	}

	private static void setAttribute(Element el, String name, String value) {
		if (value != null) {
			el.setAttribute(name, value);
		}
	}

	private void write(Element parent, IBaseElement element) {
		Element el = parent.getOwnerDocument().createElement(element instanceof ITrendValueFactElement ? "trend"
				: element instanceof IValueFactElement ? "fact" : "structure");
		setAttribute(el, "id", element.getId());
		setAttribute(el, "provider", element.getProvider());
		setAttribute(el, "type", element.getType());
		setAttribute(el, "tag", element.getTag());
		parent.appendChild(el);
		for (Object o : element.getProperties().entrySet()) {
			Map.Entry property = (Map.Entry) o;
			writeValue(el, "property", "name", (String) property.getKey(), property.getValue());
		}
		if (element instanceof IValueFactElement && ((IValueFactElement) element).getValue() != null) {
			writeValue(el, "value", null, null, ((IValueFactElement) element).getValue());
		}
		if (element instanceof ITrendValueFactElement) {
			for (Object o : ((ITrendValueFactElement) element).getTrendValues().entrySet()) {
				Map.Entry point = (Map.Entry) o;
				writeValue(el, "point", "tag", (String) point.getKey(), point.getValue());
			}
		}
		for (IBaseElement child : element.getChildren()) {
			write(el, child);
		}
	}

	private void writeValue(Element parent, String name, String keyName, String key, Object value) {
		Element el = parent.getOwnerDocument().createElement(name);
		if (keyName != null) {
			setAttribute(el, keyName, key);
		}
		String type = "null";
		String text = null;
		if (value != null) {
			for (ISerializationTools tool : TOOLS) {
				if (tool.matchValue(value)) {
					type = String.valueOf(tool.getTypeId());
					text = tool.serialize(value);
					break;
				}
			}
			if (text == null) {
				type = value instanceof Date ? "date" : value.getClass().getSimpleName().toLowerCase();
				text = value instanceof Date ? Long.toString(((Date) value).getTime()) : value.toString();
				if (!type.equals("date") && !CLASSES.contains(type)) {
					type = "string";
				}
			}
			el.setTextContent(text);
		}
		el.setAttribute("class", type);
		parent.appendChild(el);
	}

	public IFactBase load(Document doc) {
		Element el = doc.getDocumentElement();
		IFactBase factBase = FactBaseFactory.getInstance().createFactBase(DOMHelper.getAttributeValue(el, "id"),
				DOMHelper.getAttributeValue(el, "artifactId"), DOMHelper.getAttributeValue(el, "tag"));
		for (Element child : DOMHelper.getContainedElements(el)) {
			read(child, factBase.getRootElement());
		}
		return factBase;
	}

	/**
	 * Reads the properties, values and children of el into element.
	 */
	private void read(Element el, IBaseElement element) {
		FactBaseFactory factory = FactBaseFactory.getInstance();
		for (Element child : DOMHelper.getContainedElements(el)) {
			String name = child.getTagName();
			if (name.equals("property")) {
				element.setProperty(DOMHelper.getAttributeValue(child, "name"), readValue(child));
			} else if (name.equals("value")) {
				((IValueFactElement) element).setValue(readValue(child));
			} else if (name.equals("point")) {
				((ITrendValueFactElement) element).getTrendValues().put(DOMHelper.getAttributeValue(child, "tag"), readValue(child));
			} else {
				String id = DOMHelper.getAttributeValue(child, "id");
				String provider = DOMHelper.getAttributeValue(child, "provider");
				String type = DOMHelper.getAttributeValue(child, "type");
				String tag = DOMHelper.getAttributeValue(child, "tag");
				read(child, name.equals("trend") ? factory.createTrendValueFactElement(id, provider, type, tag, element)
						: name.equals("fact") ? factory.createValueFactElement(id, provider, type, tag, element)
								: factory.createStructureElement(id, provider, type, tag, element));
			}
		}
	}

	private Object readValue(Element el) {
		String type = el.getAttribute("class");
		String text = el.getTextContent();
		switch (type) {
		case "null":
			return null;
		case "string":
			return text;
		case "integer":
			return Integer.valueOf(text);
		case "long":
			return Long.valueOf(text);
		case "float":
			return Float.valueOf(text);
		case "double":
			return Double.valueOf(text);
		case "boolean":
			return Boolean.valueOf(text);
		case "date":
			return new Date(Long.parseLong(text));
		default:
			for (ISerializationTools tool : TOOLS) {
				if (type.equals(String.valueOf(tool.getTypeId()))) {
					return tool.deserialize(text);
				}
			}
			return text;
		}
	}
}
