/*
 * Builds an XML line-chart document for trend facts and writes it in UTF-8 to a PrintWriter. The
 * two shorter render overloads fold the title and axis names into an attribute map. The main
 * overload copies that map onto the chart element after its fixed defaults, so callers can
 * override any default. The tags become the category axis, and each fact becomes a dataset with
 * one value per tag taken from its trend values map; a fixed animation styles block is appended
 * last. The web service client is used only to resolve artifact labels for series names.
 */
package com.cydevia.maven.qcentre.report;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class TrendChartReporter {
	/**
	 * Datasets take colours by index modulo the eight entries, so the ninth fact reuses the first
	 * colour.
	 */
	String[] colors = new String[] { "000000", "00AE000", "00AE0AA", "AAA0E00",
			"0000FF", "00FFFF", "FFFF00", "A00000" };

	private final WSClientHelper.IWSClient client;	
	
    public TrendChartReporter(WSClientHelper.IWSClient client) {
		this.client = client;
	}

	public void render(ITrendValueFactElement[] facts, String tags[],
			String title, String xaxis, String yaxis, PrintWriter writer)  {
		render(facts, tags, title, xaxis, yaxis, null, writer);
	}

	public void render(ITrendValueFactElement[] facts, String tags[],
			String title, String xaxis, String yaxis, Map properties,
			PrintWriter writer)  {
		// Copying into a new map keeps the caller's properties unchanged by the puts below.
		Map attrs = new HashMap();
		if (properties != null) {
			attrs.putAll(properties);
		}
		// The explicit axis names and title replace any same-named keys passed in properties.
		attrs.put("xAxisName", xaxis);
		attrs.put("yAxisName", yaxis);
		attrs.put("caption", title);
		render(facts, tags, attrs, writer);
	}

	public void render(ITrendValueFactElement[] facts, String tags[],
			Map properties, PrintWriter writer)  {
		Document doc; 
		try {
			doc = DOMHelper.createDocument();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		Element chartElm = doc.createElement("chart");
		doc.appendChild(chartElm);

		chartElm.setAttribute("connectNullData", "1");
		chartElm.setAttribute("showValues", "0");
		chartElm.setAttribute("numVDivLines", "10");
		chartElm.setAttribute("drawAnchors", "1");
		chartElm.setAttribute("divLineAlpha", "30");
		chartElm.setAttribute("alternateHGridAlpha", "20");
		chartElm.setAttribute("setAdaptiveYMin", "1");
		chartElm.setAttribute("yAxisMinValue", "0");
		chartElm.setAttribute("labelDisplay", "rotate");
		chartElm.setAttribute("slantLabels", "1");
		chartElm.setAttribute("lineThickness", "2");
		chartElm.setAttribute("pallete", "4");
		// Properties are applied after the defaults, so a key such as "showValues" with value "1"
		// replaces the default "0".
		if (properties != null) {
			Iterator iter = properties.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				chartElm.setAttribute(entry.getKey().toString(), entry.getValue()
						.toString());
			}
		}
		Element categoriesElm = doc.createElement("categories");
		chartElm.appendChild(categoriesElm);
		for (int i = 0; i < tags.length; i++) {
			Element catElm = doc.createElement("category");
			categoriesElm.appendChild(catElm);
			catElm.setAttribute("name", tags[i]);
		}

		for (int i = 0; i < facts.length; i++) {
			ITrendValueFactElement fact = facts[i];
			Element datasetElm = doc.createElement("dataset");
			chartElm.appendChild(datasetElm);
			String artifactlabel=null;
			// Only the presence of a key matters, and any non-null value enables the flag.
			boolean useArtifactsLabel = properties != null && properties.get("use.artifact.label") != null;
			boolean appendArtifactsLabel = properties != null && properties.get("append.artifact.label") != null;
			if (useArtifactsLabel|| appendArtifactsLabel) {	
				 // This makes one web service lookup per fact, and only when either flag is set.
				 artifactlabel =ReporterHelper.getFactbaseArtifactLabel(client,fact.getFactBase().getArtifactId());
			}
			
			String label;
			if (useArtifactsLabel) {
				label = artifactlabel;
			} else {
				label =ElementRendererFactory.getElementRenderer(fact).getPlainTextHeaderLabel(fact);
			}
			if (appendArtifactsLabel) {
				// Title "Open" with artifact label "Core" gives "Open (Core)". With both flags set
				// the label repeats, as in "Core (Core)", and a null artifact label shows as
				// "null".
				label += " (" +artifactlabel+ ")";
			}
				
			datasetElm.setAttribute("seriesname", label);
			datasetElm.setAttribute("color", colors[i%colors.length]);
			// Values are emitted in tag order to line up with the categories, and a tag missing
			// from the trend map gives the value "null".
			for (int j = 0; j < tags.length; j++) {
				Element setElm = doc.createElement("set");
				setElm.setAttribute("value", fact.getTrendValues().get(tags[j])
						+ "");
				datasetElm.appendChild(setElm);
			}
		}

		Element styles = null;
		try {
			styles = DOMHelper.parseElement("<styles>"
					+ "<definition>"
					+ "<style name=\"XScaleAnim\" type=\"ANIMATION\" duration=\"0.5\" start=\"0\" param=\"_xScale\"/>"
					+ "<style name=\"YScaleAnim\" type=\"ANIMATION\" duration=\"0.5\" start=\"0\" param=\"_yscale\"/>"
					+ "<style name=\"XAnim\" type=\"ANIMATION\" duration=\"0.5\" start=\"0\" param=\"_yscale\"/>"
					+ "<style name=\"AlphaAnim\" type=\"ANIMATION\" duration=\"0.5\" start=\"0\" param=\"_alpha\"/>"
					+ "</definition>"
					+ "<application>"
					+ "<apply toObject=\"CANVAS\" styles=\"XScaleAnim, YScaleAnim,AlphaAnim\"/>"
					+ "<apply toObject=\"DIVLINES\" styles=\"XScaleAnim,AlphaAnim\"/>"
					+ "<apply toObject=\"VDIVLINES\" styles=\"YScaleAnim,AlphaAnim\"/>"
					+ "<apply toObject=\"HGRID\" styles=\"YScaleAnim,AlphaAnim\"/>"
					+ "</application>" + "</styles>");
		} catch (Exception e1) {
			throw new RuntimeException(e1);
		}
		// The styles element belongs to a separately parsed document, so it must be imported into
		// this one before it can be appended.
		Element stylesImp = (Element) doc.importNode(styles, true);
		chartElm.appendChild( stylesImp);
		try {
			DOMHelper.writeNode(doc, writer, "UTF-8");
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
		writer.flush();

	}

}
