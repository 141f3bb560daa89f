/*
 * Writes an HTML fragment of nested tables for a tree of factbase elements to a PrintWriter. start
 * opens a styled outer table and end closes it and flushes, so the two must bracket all other
 * output. startSection and endSection open and close a labelled nested table and must be called in
 * pairs. renderElement recurses over the tree: a titled element with children becomes a section
 * that contains each child, while every other element becomes a single label and content row.
 */
package com.cydevia.maven.qcentre.report;

import com.cydevia.maven.qcentre.factbase.renderers.DistributionFormatter;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;
import com.cydevia.qcentre.factbase.tools.render.IElementRenderer;

import java.io.PrintWriter;

public class TableReporter {

	public void start() {
		writer
				.println("<style>td {FONT-SIZE: 9px; FONT-FAMILY: Verdana,Geneva,Arial,Helvetica;}table.table_section {margin:3px;border:1px solid blue;}table.table_section th {FONT-SIZE: 9px; FONT-FAMILY: Verdana,Geneva,Arial,Helvetica;padding:2px;background:lightblue;font-weight:bold;text-align:left;}</style>");

		writer
				.println("<table class='table_section' cellspacing='0' cellpadding='0' border='0' width='100%'>");
		writer.println("<tr><td>");
	}

	public void end() {
		writer.println("</td></tr>");
		writer.println("</table>");
		writer.println("</body></html>");
		writer.flush();
	}
	
	public void startSection(String label, IBaseElement factBase) {
		writer
				.println("<table class='table_section' border='0' width='100%' cellspacing='0' cellpadding='0'>");
		writer.println("<tr>");
		writer.println("<th width='50%'>"+label+"</th>");
		writer.print("<th width='50%'>");
		// With a null element the second header cell stays empty.
		if (factBase != null) {
			IElementRenderer renderer = ElementRendererFactory.getElementRenderer(factBase);
			writer.print(renderer.getHTMLContentLabel(factBase));
		}
		writer.println("</th>");
		writer.println("</tr>");
		writer.println("<tr>");
		writer.println("<td colspan='2'>");
	}

	public void endSection() {
		writer.println("</td></tr>");
		writer.println("</table>");
	}

	public void renderElement(IBaseElement factBaseElement, boolean title) {
		IElementRenderer renderer = ElementRendererFactory.getElementRenderer(factBaseElement);
		String label = renderer.getHTMLHeaderLabel(factBaseElement);
		// The id is prefixed only when it differs from the renderer label, so id "LOC" with label
		// "Lines" gives "LOC : Lines", while a label equal to the id shows just the id.
		if (!factBaseElement.getId().equals(label)) {
			label = factBaseElement.getId()+" : "+label;
		}
		renderElement(label, factBaseElement, title);
	}
	
	public void renderElement(String label, IBaseElement factBaseElement, boolean title) {
		// A null element still gets its label row, with "N/A" as the content.
		if (factBaseElement == null) {
			writer.println("<table width='100%'> ");
			writer.println("<tr>");
			writer.println("<td width='50%'>" + label + "</td>");
			writer.println("<td width='50%'>N/A</td>");
			writer.println("</tr>");
			writer.println("</table>");
			return;
		}
		// The distribution kind counts only when the id contains neither "UNRESOLVED-BY-" nor
		// "ITEMS-BY", so id "ITEMS-BY-TYPE" keeps its normal renderer.
		boolean renderAsDistribution = "distribution".equals(factBaseElement
				.getPropertyValue("kind"))
				&& factBaseElement.getId().indexOf("UNRESOLVED-BY-") == -1
				&& factBaseElement.getId().indexOf("ITEMS-BY")==-1;
		boolean renderAsTarget =  false;
		// Exactly one child whose type ends in "target" makes the element a single row instead of
		// a section.
		if (factBaseElement.getChildren ().length ==1) {
			IBaseElement firstChild = factBaseElement.getChildren ()[0];
			if (firstChild.getType().endsWith("target")) {
				renderAsTarget = true;
			}
		}
		IElementRenderer renderer = ElementRendererFactory
				.getElementRenderer(factBaseElement);
		if (renderAsDistribution) {
			renderer = new DistributionFormatter();
		}
		// Untitled, distribution and target elements always collapse to one row, and only a titled
		// element with children opens a nested section.
		if (!title || renderAsDistribution || renderAsTarget) {
			writer.println("<table width='100%'> ");
			writer.println("<tr>");
			writer.println("<td width='50%'>" + label + "</td>");
			writer.println("<td width='50%'>"
					+ renderer.getHTMLContentLabel(factBaseElement) + "</td>");
			writer.println("</tr>");
			writer.println("</table>");
		} else {
			IBaseElement[] children = factBaseElement.getChildren();
			if (children.length <= 0) {
				writer.println("<table width='100%'> ");
				writer.println("<tr>");
				writer.println("<td width='50%'>" + label + "</td>");
				writer.println("<td width='50%'>"
						+ renderer.getHTMLContentLabel(factBaseElement)
						+ "</td>");
				writer.println("</tr>");
				writer.println("</table>");
			} else {
				startSection(label,factBaseElement);
				for (int i = 0; i < children.length; i++) {
					// Children are rendered as titled, so grandchildren nest again and the depth
					// of the tables follows the depth of the tree.
					renderElement(children[i], true);
				}
				endSection();
			}

		}
	}

	/**
	 * Set once by the constructor and shared by every method, so all output goes to the same
	 * writer in call order.
	 */
	PrintWriter writer;

	public TableReporter(PrintWriter writer) {
		this.writer = writer;
	}
}
