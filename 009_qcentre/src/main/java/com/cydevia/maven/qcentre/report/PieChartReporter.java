/*
 * Builds an XML chart document whose chart root carries a caption and fixed display attributes,
 * with one set element per fact holding its value and a label. The label comes from the renderer
 * of the fact's structural parent. The document is then written in UTF-8 to the given writer,
 * which is flushed.
 */
package com.cydevia.maven.qcentre.report;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;

import java.io.PrintWriter;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PieChartReporter {
    public void render(IValueFactElement[] facts, String title, PrintWriter writer)  {
        
        Document doc; 
        try {
            doc = DOMHelper.createDocument();
        } catch (ParserConfigurationException e) {
            // Rethrown unchecked because render declares no checked exceptions.
            throw new RuntimeException(e);
        }
        Element chartElm = doc.createElement("chart");
        doc.appendChild(chartElm); 
        chartElm.setAttribute("caption", title);
        chartElm.setAttribute("palette", "4");
        chartElm.setAttribute("enableRotation", "1");
        chartElm.setAttribute("enableSmartLabels", "1");
        chartElm.setAttribute("showBorder", "1");
        chartElm.setAttribute("startingAngle", "70");
        for (int i=0; i<facts.length; i++) {
            IValueFactElement fact = facts[i];
            Element setElm = doc.createElement("set");
            // Concatenating with an empty string turns the value into text, and a null reference
            // becomes "null".
            setElm.setAttribute("value",fact.getValue()+"");
            // The label describes the fact's structural parent rather than the fact itself, using
            // that parent's own renderer.
            setElm.setAttribute("label", ElementRendererFactory.getElementRenderer(fact.getStructuralParent()).getPlainTextHeaderLabel(fact.getStructuralParent ()) +"");
            chartElm.appendChild(setElm);
        }
        try {
            DOMHelper.writeNode(doc, writer, "UTF-8");
        } catch (TransformerException e) {
            throw new RuntimeException(e);
        }
        writer.flush();

    }
}
