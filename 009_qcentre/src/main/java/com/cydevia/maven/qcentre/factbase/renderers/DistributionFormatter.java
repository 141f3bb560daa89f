/*
 * Renders a fact element's children as one horizontal HTML bar, one table cell per child. Each
 * cell's width is that child's share of the sum of all the children's numeric values. The first
 * pass computes the sum. The second pass emits the cells, coloured by child index, with labels,
 * links and tooltips taken from each child's registered renderer.
 */
package com.cydevia.maven.qcentre.factbase.renderers;

import com.cydevia.core.util.RangeColorer;
import com.cydevia.maven.qcentre.report.scoreboard.GroupEntitiesQualityPart;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.tools.render.BasicElementRenderer;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;
import com.cydevia.qcentre.factbase.tools.render.IElementRenderer;

public class DistributionFormatter extends BasicElementRenderer
{

    public String getPlainTextContentLabel(IBaseElement baseElement)
    {
        IBaseElement[] children = baseElement.getChildren();
        StringBuffer stringBuffer = new StringBuffer();
        double sum = 0.0d;
        for (int i = 0; i < children.length; i++)
        {
            // Every child must be an IValueFactElement whose value is a Number or null; a null
            // value counts as zero.
            Number num = (Number) ((IValueFactElement) children[i]).getValue();
            if (num != null)
            {
                sum += num.doubleValue();
            }
        }
        // An empty string is returned when the values sum to zero, for example when they are all
        // null, which also avoids dividing by zero below.
        if (sum == 0)
        {
            return "";
        }
        stringBuffer.append("\t<div class=\"distribution_bar_maindiv\">\r\n"
                        + "\t\t <div class=\"distribution_bar_middlediv\">\r\n"
                        + "\t\t    <table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" "
                        + "class=\"distribution_bar_table\">\r\n" + "\t\t    <tr>\r\n");
        // Colours span indices 0 to length-1; with three children, the colour range is 0 to 2.
        int maxColorIdx = children.length-1;
        for (int i = 0; i < children.length; i++)
        {
            double percent = 0;
            Number num = (Number) ((IValueFactElement) children[i]).getValue();
            if (num != null )
            {
                // Example: values 1 and 3 sum to 4, giving 25 and 75 percent.
                percent = (100 * num.doubleValue()) / sum;
                // A child with a zero share gets no cell but still keeps its colour index, so
                // colours stay tied to position.
                if (percent > 0)
                {
                    String color =  RangeColorer.getInstance().getRangeColor(i, maxColorIdx);
                    IElementRenderer elRenderer = ElementRendererFactory.getElementRenderer(children[i]);
                    String text = elRenderer.getHTMLContentLabel(children[i]);
                    String link = elRenderer.getURL(children[i]);
                    String toolTip = elRenderer.getPlainTextHeaderLabel(children[i]);
                    if (link != null)
                    {
                        // The child renderer's label is already HTML and is inserted as is; only
                        // the link and the tooltip are escaped.
                        text = "<a target='_top' href='" + GroupEntitiesQualityPart.escapeHtml(link) + "'>" + text + "</a>";
                    }
                    // Widths are truncated to int, so three equal values give 33% each, totalling
                    // 99.
                    stringBuffer.append("<td title=\"" + GroupEntitiesQualityPart.escapeHtml(toolTip)
                                    + "\" class=\"distribution_bar_td\" style=\"width:" + ((int) percent) + "%;background:"
                                    + color + ";\">");
                    stringBuffer.append(text);
                    stringBuffer.append("</td>");
                }
            }

        }
        stringBuffer.append("</tr></table></div></div>");
        return stringBuffer.toString();
    }

}
