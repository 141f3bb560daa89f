// Stand-in for the maker's utility library (not served by any registry): DOM helpers over JAXP.
package com.cydevia.core.util.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DOMHelper {

	public static Document createDocument() throws ParserConfigurationException {
		return newBuilder().newDocument();
	}

	/**
	 * Parses and closes the stream. A given encoding overrides the document's own; null lets the
	 * parser detect it.
	 */
	public static Document parseDocument(InputStream in, String encoding) throws IOException, ParserConfigurationException, SAXException {
		try {
			InputSource source = new InputSource(in);
			source.setEncoding(encoding);
			return newBuilder().parse(source);
		} finally {
			in.close();
		}
	}

	public static Element parseElement(String xml) throws IOException, ParserConfigurationException, SAXException {
		return newBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
	}

	/**
	 * The element as text without an XML declaration; parseElement reads it back.
	 */
	public static String writeElement(Element element) throws TransformerException {
		StringWriter writer = new StringWriter();
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(element), new StreamResult(writer));
		return writer.toString();
	}

	/**
	 * Writes the document as UTF-8 and leaves the stream open.
	 */
	public static void writeDocument(Document document, OutputStream out) throws IOException, TransformerException {
		write(document, new StreamResult(out), "UTF-8");
		out.flush();
	}

	/**
	 * Writes the node declaring the given encoding, and leaves the writer open.
	 */
	public static void writeNode(Node node, Writer writer, String encoding) throws TransformerException {
		write(node, new StreamResult(writer), encoding);
	}

	/**
	 * The first child element of parent with that name, or null; a null parent gives null.
	 */
	public static Element getContainedElement(Element parent, String name) {
		List<Element> elements = getContainedElements(parent, name);
		return elements.isEmpty() ? null : elements.get(0);
	}

	/**
	 * The child elements of parent with that name, in document order; never null.
	 */
	public static List<Element> getContainedElements(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		for (Node child = parent == null ? null : parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && (name == null || name.equals(child.getNodeName()))) {
				result.add((Element) child);
			}
		}
		return result;
	}

	/**
	 * All child elements of parent, in document order.
	 */
	public static List<Element> getContainedElements(Element parent) {
		return getContainedElements(parent, null);
	}

	/**
	 * The element's text and CDATA children joined, untrimmed; a null element gives null.
	 */
	public static String getContainedText(Element element) {
		if (element == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}

	/**
	 * The attribute's value, or null when the element has no such attribute.
	 */
	public static String getAttributeValue(Element element, String name) {
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	private static void write(Node node, Result result, String encoding) throws TransformerException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
		transformer.transform(new DOMSource(node), result);
	}
}
