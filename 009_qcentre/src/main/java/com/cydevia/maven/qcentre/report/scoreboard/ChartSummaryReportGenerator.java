/*
 * Builds an XML DOM chart description that plots each report value fact's score against three
 * fixed bands. execute creates the document, createChart fills it, and any exception is wrapped in
 * ReportsException. createGraphElement must run first, because it makes the chart root the
 * document element that every other node hangs under. Inside that root, one categories element
 * gets one category per fact, and four datasets each get one set per fact, in the same fact order.
 * This keeps every dataset index-aligned with the categories.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.qcentre.util.ReportsException;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ChartSummaryReportGenerator {

	protected static final String TAG_CHART = "chart";

	protected static final String TAG_DATASET = "dataset";

	protected static final String TAG_CATEGORIES = "categories";

	protected static final String TAG_CATEGORY = "category";

	protected static final String TAG_SET = "set";

	protected static final String ATTR_XAXIS_NAME = "xAxisName";

	protected static final String ATTR_YAXIS_NAME = "yAxisName";

	protected static final String ATTR_YAXIS_MIN_VALUE = "yaxisminvalue";

	protected static final String ATTR_ROTATE_NAMES = "rotateNames";

	protected static final String ATTR_COLOR = "color";

	protected static final String ATTR_LABEL = "label";

	protected static final String ATTR_SERIESNAME = "seriesname";

	protected static final String ATTR_VALUE = "value";

	/**
	 * Supplies the facts through getReportValueFacts, read once per createChart call. Also
	 * provides the static score lookup used for each set.
	 */
	protected ScoreModel scoreRuleHelper;

	public ChartSummaryReportGenerator(ScoreModel scoreRuleHelper) {
		this.scoreRuleHelper = scoreRuleHelper;
	}

	/**
	 * Wraps every exception, runtime ones included, so a bad fact or a DOM error reaches the
	 * caller only as ReportsException.
	 */
	public Document execute() throws ReportsException {
		try {
			Document doc = DOMHelper.createDocument();
			createChart(doc);
			return doc;
		} catch (Exception e) {
			throw new ReportsException(e);
		}
	}

	/**
	 * All four dataset elements are created and appended before the loop, so the datasets appear
	 * in the chart in the order green, yellow, red, current. For example, three facts give three
	 * category elements and three set elements in each of the four datasets.
	 */
	protected void createChart(Document doc) {
		Element elGraph = createGraphElement(doc);
		Element elCategories = doc.createElement(TAG_CATEGORIES);
		elCategories.setAttribute("font", "Arial");
		elCategories.setAttribute("fontSize", "11");
		elCategories.setAttribute("fontColor", "000000");
		elCategories.setAttribute("radarBorderColor", "000000");
		elGraph.appendChild(elCategories);
		// Green
		Element elGreenBaseDataset = doc.createElement(TAG_DATASET);
		// The band datasets hold constants, not scores: every category gets 1.0 in green, 0.75 in
		// yellow and 0.25 in red. These sit inside the chart's 0 to 1 y-axis range.
		elGreenBaseDataset.setAttribute(ATTR_COLOR, "BFD19C");
		elGreenBaseDataset.setAttribute("anchorAlpha", "0");
		elGreenBaseDataset.setAttribute("alpha", "100");
		elGraph.appendChild(elGreenBaseDataset);
		// Yellow
		Element elYellowBaseDataset = doc.createElement(TAG_DATASET);
		elYellowBaseDataset.setAttribute(ATTR_COLOR, "F9FD82");
		elYellowBaseDataset.setAttribute("anchorAlpha", "0");
		elYellowBaseDataset.setAttribute("alpha", "100");
		elGraph.appendChild(elYellowBaseDataset);
		// Red
		Element elRedBaseDataset = doc.createElement(TAG_DATASET);
		elRedBaseDataset.setAttribute(ATTR_COLOR, "E78A95");
		elRedBaseDataset.setAttribute("anchorAlpha", "0");
		elRedBaseDataset.setAttribute("alpha", "100");
		elGraph.appendChild(elRedBaseDataset);

		// This dataset carries the actual scores and the anchor styling for each point.
		Element elCurrentDataset = doc.createElement(TAG_DATASET);
		elCurrentDataset.setAttribute("alpha", "0");
		elCurrentDataset.setAttribute("anchorBgColor", "000000");
		elCurrentDataset.setAttribute("anchorBorderColor", "000000");
		elCurrentDataset.setAttribute("anchorRadius", "4");
		elCurrentDataset.setAttribute("anchorSides", "8");
		elCurrentDataset.setAttribute("lineThickness", "1");
		elCurrentDataset.setAttribute("lineAlpha", "100");
		elGraph.appendChild(elCurrentDataset);

		// Copies the facts into a list before building. Each element is cast to IValueFactElement
		// here, so a fact of another type fails with ClassCastException, which execute wraps.
		Collection items = new ArrayList();
		Iterator reportIter = scoreRuleHelper
				.getReportValueFacts().iterator();
		while (reportIter.hasNext()) {
			IValueFactElement reportInfo = (IValueFactElement) reportIter
					.next();
			items.add(reportInfo);
		}

		reportIter = items.iterator();
		while (reportIter.hasNext()) {

			IValueFactElement reportInfo = (IValueFactElement) reportIter
					.next();

			// The category label is the renderer's plain-text header label for the fact, so the
			// order and text of labels follow the fact collection.
			String reportName = ElementRendererFactory.getElementRenderer(
					reportInfo).getPlainTextHeaderLabel(reportInfo);

			Element elCategory = doc.createElement(TAG_CATEGORY);
			elCategory.setAttribute(ATTR_LABEL, reportName);
			elCategories.appendChild(elCategory);

			Element elGreenBase = doc.createElement(TAG_SET);
			elGreenBase.setAttribute(ATTR_VALUE, "1.0");
			elGreenBaseDataset.appendChild(elGreenBase);

			Element elYellowBase = doc.createElement(TAG_SET);
			elYellowBase.setAttribute(ATTR_VALUE, "0.75");
			elYellowBaseDataset.appendChild(elYellowBase);

			Element elRedBase = doc.createElement(TAG_SET);
			elRedBase.setAttribute(ATTR_VALUE, "0.25");
			elRedBaseDataset.appendChild(elRedBase);

			Element elCurrent = doc.createElement(TAG_SET);
			// A negative score produces a set with no value attribute, but the set is still
			// appended so later points stay aligned with their categories. For example, 0.6 gives
			// value="0.6", while -1 gives an empty set.
			double score = ScoreModel.getValueFactElementScore(reportInfo);
			if (score >= 0) {
				elCurrent
						.setAttribute(ATTR_VALUE, Double.toString(score));
			}
			elCurrentDataset.appendChild(elCurrent);
		}

	}

	/**
	 * Appends the root directly to the document, so it can be called only once per document, since
	 * a DOM document allows a single document element. yAxisMinValue 0 and yAxisMaxValue 1 bound
	 * the band and score values.
	 */
	protected Element createGraphElement(Document doc) {
		Element elGraph = doc.createElement(TAG_CHART);
		doc.appendChild(elGraph);
		elGraph.setAttribute("anchorRadius", "3");
		elGraph.setAttribute("baseFont", "Verdana");
		elGraph.setAttribute("baseFontSize", "11");
		elGraph.setAttribute("baseFontColor", "000000");
		elGraph.setAttribute("bgColor", "FFFFFF");
		elGraph.setAttribute("caption", " ");
		elGraph.setAttribute("decimalSeparator", ".");
		elGraph.setAttribute("divlinecolor", "AAC6FF");
		elGraph.setAttribute("divLineThickness", "1");
		elGraph.setAttribute("divLineAlpha", "100");
		elGraph.setAttribute("lineThickness", "2");
		elGraph.setAttribute("lineColor", "acbee3");
		elGraph.setAttribute("lineAlpha", "100");
		elGraph.setAttribute("numdivlines", "4");
		elGraph.setAttribute("outCnvBaseFont", "Arial");
		elGraph.setAttribute("outCnvBaseFontColor", "000000");
		elGraph.setAttribute("radarBorderThickness", "1");
		elGraph.setAttribute("radarFillColor", "C8DBFF");
		elGraph.setAttribute("radarFillAlpha", "20");
		elGraph.setAttribute("radarInLineAlpha", "20");
		elGraph.setAttribute("radarRadius", "125");
		elGraph.setAttribute("showAnchors", "1");
		elGraph.setAttribute("showBorder", "0");
		elGraph.setAttribute("showDivLineValue", "0");
		elGraph.setAttribute("showLabels", "1");
		elGraph.setAttribute("showValues", "0");
		elGraph.setAttribute("showLimits", "0");
		elGraph.setAttribute("showLegend", "1");
		elGraph.setAttribute("yAxisMinValue", "0");
		elGraph.setAttribute("yAxisMaxValue", "1");
		return elGraph;
	}

}
