/*
 * Renders a two-cell HTML bar for one percentage. The first cell is positive-coloured, has width
 * perc and shows the truncated number. The second cell is negative-coloured, has no label and
 * fills the remaining width. Each cell is wrapped in a link when its URL is non-null.
 */
package com.cydevia.maven.qcentre.factbase.renderers;

import com.cydevia.core.util.RangeColorer;

public class PercentageFormatter
{
    public String render(double perc, String urlPos, String urlNeg)
    {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("\t<div class=\"distribution_bar_maindiv\">\r\n"
                        + "\t\t <div class=\"distribution_bar_middlediv\">\r\n"
                        + "\t\t    <table cellspacing=\"0\" cellpadding=\"0\" width=\"100%\" "
                        + "class=\"distribution_bar_table\">\r\n" + "\t\t    <tr>\r\n");

        String color = RangeColorer.getInstance().getPositiveColor();
        // Truncation: 42.7 shows as "42%" with width 42%.
        String text = ((int) perc) + "%";
        String link = urlPos;
        String toolTip = "";
        if (link != null)
        {
            text = "<a target='_top' href='" + link + "'>" + text + "</a>";
        }
        stringBuffer.append("<td title=\"" + toolTip + "\" class=\"distribution_bar_td\" style=\"width:"
                        + ((int) perc) + "%;background:" + color + ";\">");
        stringBuffer.append(text);
        stringBuffer.append("</td>");

        color = RangeColorer.getInstance().getNegativeColor();
        text = "";
        link = urlNeg;
        toolTip = "";
        if (link != null)
        {
            // The negative cell's link wraps empty text, so it has no visible label.
            text = "<a target='_top' href='" + link + "'>" + text + "</a>";
        }
        stringBuffer.append("<td title=\"" + toolTip + "\" class=\"distribution_bar_td\" style=\"width:"
                        + (100 - perc) + "%;background:" + color + ";\">");
        stringBuffer.append(text);
        stringBuffer.append("</td>");

        stringBuffer.append("</tr></table></div></div>");
        return stringBuffer.toString();
    }
}
