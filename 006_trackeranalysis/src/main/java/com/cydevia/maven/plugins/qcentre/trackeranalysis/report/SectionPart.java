/*
 * Renders one configured report section as HTML: an outer portlet frame holding an Item/Value
 * table. generatePanel writes the frame. generatePanelContent writes the table header.
 * generateTableContent then walks the section's groups and items recursively. Each group writes a
 * header row with a toggle link, then its children with the group name appended to the
 * dot-separated parent path. That path builds the row ids and the indentation depth. Each item row
 * gets its label, link and value from the fact base element named by its key. trClass alternates
 * row styles across every item row this instance writes.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis.report;

import com.cydevia.maven.qcentre.factbase.renderers.DistributionFormatter;
import com.cydevia.maven.qcentre.report.scoreboard.GroupEntitiesQualityPart;
import com.cydevia.maven.qcentre.report.scoreboard.HTMLUtility;
import com.cydevia.maven.qcentre.report.scoreboard.IViewPart;
import com.cydevia.maven.qcentre.util.ReportsException;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;
import com.cydevia.qcentre.factbase.tools.render.IElementRenderer;

import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

public class SectionPart implements IViewPart
{
    protected WorkitemsReport.Section section;

    protected IFactBase factBase;

    public SectionPart(WorkitemsReport.Section section, IFactBase factBase)
    {
        this.section = section;
        this.factBase = factBase;
    }

    /**
     * ReportsException is wrapped in a RuntimeException because execute declares no checked
     * exceptions; the writer is flushed once the whole panel is written.
     */
    public void execute(PrintWriter writer)
    {
        try
        {
            generatePanel(writer);
            writer.flush();
        }
        catch (ReportsException e)
        {
            throw new RuntimeException(e);
        }
    }

    protected void generatePanel(PrintWriter out) throws ReportsException
    {
        out.println("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
        out.println("\t<tr>");
        out.println("\t\t<td width=\"100%\">");
        // The section id serves as the title, the pane div id and the prefix for all table and row
        // ids below.
        String title = section.id;
        String divId = section.id;
        out.println("\t\t" + HTMLUtility.getPortletTable(divId, title, "/cydevia/ria/images/"));
        out.println("\t\t</td>");
        out.println("\t</tr>");
        out.println("\t<tr>");
        out.println("\t\t<td width=\"100%\" style=\"height: 100%;\">");
        out.println("\t\t\t" + HTMLUtility.getPaneDiv(divId));
        out.println("\t\t\t\t<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">");
        out.println("\t\t\t\t\t<tr>");
        out.println("\t\t\t\t\t\t<td width=\"100%\" valign=\"top\">");
        generatePanelContent(section.children, out);
        out.println("\t\t\t\t\t\t</td>");
        out.println("\t\t\t\t\t</tr>");
        out.println("\t\t\t\t</table>");
        out.println("\t\t\t</div>");
        out.println("\t\t</td>");
        out.println("\t</tr>");
        out.println("</table>");
    }

    protected void generatePanelContent(List reports, PrintWriter out) throws ReportsException
    {

        // The table id is passed down to every group toggle so the toggle call can address this
        // table.
        String tableId = section.id + ".panel.table";
        out.println("<table id=\"" + tableId + "\" class=\"summarylist\" height=\"100%\" width=\"100%\">");
        out.println("\t<tbody>");
        out.println("\t\t<tr>");
        out.println("\t\t\t<th style=\"padding:2px 5px 2px 5px;\" align=\"left\" width=\"50%\">");
        out.println("Item");
        out.println("\t\t\t</th>");
        out.println("\t\t\t<th style=\"padding:2px 5px 2px 5px;\" align=\"left\" width=\"50%\"> ");
        out.println("Value");
        out.println("\t\t\t</th>");
        out.println("\t\t</tr>");

        generateTableContent(out, reports, tableId, section.id);

        out.println("      </tbody>");
        out.println("</table>");
    }

    protected void generateTableContent(PrintWriter out, List reportList, String tableId, String parentgroup)
    {

        // Elements that are neither Group nor Item are skipped.
        for (Iterator reportIter = reportList.iterator(); reportIter.hasNext();)
        {
            Object el = reportIter.next();
            if (el instanceof WorkitemsReport.Group)
            {
                WorkitemsReport.Group group = (WorkitemsReport.Group) el;
                generateGroupSection(out, group, tableId, parentgroup);
                continue;
            }
            if (el instanceof WorkitemsReport.Item)
            {
                WorkitemsReport.Item item = (WorkitemsReport.Item) el;
                generateItem(out, item, parentgroup);
                continue;
            }
        }
    }

    public void generateGroupSection(PrintWriter out, WorkitemsReport.Group group, String tableId, String parentgroup)
    {

        String reportName = group.name;
        String anchor = "<a name=\"" + reportName + "\">" + reportName + "</a>";
        String senderId = reportName + "_report";
        // rowId is the full dotted path of the group; the group's children get it as their parent
        // path, which makes their ids and depth one level deeper.
        String rowId = parentgroup + '.' + reportName;
        String imgPath = "/cydevia/ria/images/";
        String toggleFunction = "javascript:toggleList('" + senderId + "','" + tableId + "','" + rowId + "','" + imgPath + "');";
        out.println("<tr class=\"report\" id=\"" + parentgroup + "\">");
        out.println("   <td class=\"left\" id=\"" + rowId + "\">");
        // Indent depth is the number of dots in the parent path: a group directly in section "s1"
        // gets 0, one inside "s1.g1" gets 1.
        int level = parentgroup.split("\\.").length - 1;
        for (int i = 0; i < level; i++)
        {
            out.print("&nbsp;&nbsp;&nbsp;");
        }
        out.println("           <a href=\"" + toggleFunction + "\">" + "<img name=\"hideBranch\"" + " border=\"0\"" + " id=\"" + senderId + "\"" + " align=\"absmiddle\""
                + " src=\"" + imgPath + "control/toggle_minus.gif" + "\"></img></a>");
        out.println("           &nbsp;<b>" + anchor + "</b>");
        out.println("   </td>");
        out.println("   <td class=\"right\">");
        out.println("   </td>");
        out.println("</tr>");

        generateTableContent(out, group.children, tableId, parentgroup + "." + reportName);

        // A collapsed group emits a script that makes the same toggleList call as its link, placed
        // after the group's rows have been written.
        if (group.colapsed)
        {
            out.println("<script>");
            out.println("toggleList('" + senderId + "','" + tableId + "','" + rowId + "','" + imgPath + "');");
            out.println("</script>");
        }

    }

    /**
     * Shared across all calls on this instance, so the first/second striping continues through
     * groups and nested levels.
     */
    private String trClass = "first";

    protected void generateItem(PrintWriter out, WorkitemsReport.Item item, String parentgroup)
    {
        String ruleTitle = item.label;
        IBaseElement factElement = factBase.findElement(item.key);
        // If no fact element matches the key, the row shows "N/A" with the configured label and no
        // link.
        String value = "N/A";
        String url = null;
        if (factElement != null)
        {
            // A multi item writes no row of its own; each child element becomes an item with only
            // its key set, so its title comes from the renderer's header label.
            if (item.multi)
            {
                IBaseElement[] children = factElement.getChildren();
                for (int i = 0; i < children.length; i++)
                {
                    WorkitemsReport.Item childItem = new WorkitemsReport.Item();
                    childItem.key = children[i].getId();
                    generateItem(out, childItem, parentgroup);
                }
                return;
            }
            // Distribution-kind elements use DistributionFormatter, except ids containing
            // "UNRESOLVED-BY-" or "ITEMS-BY", which keep the renderer chosen by the factory.
            boolean distribution = "distribution".equals(factElement.getPropertyValue("kind"))
                    && factElement.getId().indexOf("UNRESOLVED-BY-") == -1 && factElement.getId().indexOf("ITEMS-BY") == -1;
            boolean target = false;
            if (factElement.getChildren().length == 1)
            {
                IBaseElement child = factElement.getChildren()[0];
                if (child.getType().endsWith("target"))
                {
                    target = true;
                }
            }
            IElementRenderer elementRenderer = ElementRendererFactory.getElementRenderer(factElement);
            if (distribution)
            {
                elementRenderer = new DistributionFormatter();
            }
            // A blank configured label falls back to the renderer's plain-text header label.
            if (ruleTitle == null || ruleTitle.trim().length() == 0)
            {
                ruleTitle = elementRenderer.getPlainTextHeaderLabel(factElement);
            }
            url = elementRenderer.getURL(factElement);
            value = elementRenderer.getHTMLContentLabel(factElement);

        }
        // Only the URL is HTML-escaped; the title is written as is, and without a URL the title is
        // plain text.
        String link = url != null ? "<a href=\"" + GroupEntitiesQualityPart.escapeHtml(url) + "\" target=\"_top\">" + ruleTitle + "</a>" : ruleTitle;
        trClass = getOrder(trClass);
        String ruleRowId = parentgroup + '.' + item.key;
        out.println("<tr  onmouseover=\"selectRow(this)\" onmouseout=\"deselectRow(this)\" id=\"" + ruleRowId + "\" class=\"" + trClass + "\">");

        out.println("\t<td class=\"left\">");

        // Items indent one level less than groups: directly under "s1" gives -1 (no loop), under
        // "s1.g1" gives 0, under "s1.g1.g2" gives 1, plus the fixed leading spaces.
        int level = parentgroup.split("\\.").length - 2;
        for (int i = 0; i < level; i++)
        {
            out.print("&nbsp;&nbsp;&nbsp;");
        }
        out.println("\t\t&nbsp;&nbsp;&nbsp;&nbsp;" + link + "");
        out.println("\t</td>");
        out.println("\t<td class=\"right\" align=\"right\">");
        out.println(value);
        out.println("\t</td>");
        out.println("</tr>");

    }

    /**
     * Returns "second" only after "first"; any other value, including a first call, yields
     * "first".
     */
    protected String getOrder(String current)
    {
        return "first".equals(current) ? "second" : "first";
    }

}
