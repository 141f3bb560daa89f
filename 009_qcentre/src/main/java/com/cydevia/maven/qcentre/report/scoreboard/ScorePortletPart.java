/*
 * Writes the HTML for a score portlet. showPanel chooses between a panel wrapper with an "Items"
 * header and a bare table. Both paths take their rows from getReports, which holds at most the
 * model's total element. Each report gets a bold row with its score, then one indented, clickable
 * row per child rule. Child rules have alternating row classes and links from the renderer
 * factory, and their values come through ScoreUtil or DistributionFormatter. A checked
 * ReportsException from any step is rethrown unchecked from execute.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

import com.cydevia.maven.qcentre.factbase.renderers.DistributionFormatter;
import com.cydevia.maven.qcentre.util.ReportsException;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ScorePortletPart implements IViewPart {
    /**
     * The model supplies the rows and titles, and its fact base's artifact id goes into each rule
     * row's click URL.
     */
    protected ScoreModel scoreRuleHelper;

    private boolean showPanel = false;

    public ScorePortletPart(ScoreModel scoreRuleHelper, boolean showPanel) {
        this.scoreRuleHelper = scoreRuleHelper;
        this.showPanel = showPanel;
    }

    /**
     * flush runs only after the whole chosen layout is written. A ReportsException is wrapped in
     * RuntimeException so that execute declares no checked exception.
     */
    public void execute(PrintWriter writer) {
        try {
            if (showPanel) {
                generateRuleList(writer);
            } else {
                List reports = getReports();
                generateItemTable(reports, writer);
            }
            writer.flush();
        } catch (ReportsException e) {
            throw new RuntimeException(e);
        }
    }

    protected void generateRuleList(PrintWriter out) throws ReportsException {
        out.println("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">"); //$NON-NLS-1$  
        out.println("	<tr>"); //$NON-NLS-1$
        out.println("		<td width=\"100%\">"); //$NON-NLS-1$
        String title = "Items";
        // The same id "Items" is passed to both getPortletTable and getPaneDiv, so the header and
        // the pane refer to one panel.
        String divId = title;
        out.println("		" + HTMLUtility.getPortletTable(divId, title, "/cydevia/ria/images/")); //$NON-NLS-1$ //$NON-NLS-2$
        out.println("		</td>"); //$NON-NLS-1$
        out.println("	</tr>"); //$NON-NLS-1$	
        List reports = getReports();
        out.println("	<tr>"); //$NON-NLS-1$
        out.println("		<td width=\"100%\" style=\"height: 100%;\">"); //$NON-NLS-1$
        out.println("			" + HTMLUtility.getPaneDiv(divId)); //$NON-NLS-1$

        out.println("				<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">"); //$NON-NLS-1$ 
        out.println("					<tr>"); //$NON-NLS-1$ 
        out.println("						<td width=\"100%\" valign=\"top\">"); //$NON-NLS-1$
        generateItemTable(reports, out);
        out.println("						</td>"); //$NON-NLS-1$ 
        out.println("					</tr>"); //$NON-NLS-1$ 
        out.println("				</table>"); //$NON-NLS-1$ 
        out.println("			</div>"); //$NON-NLS-1$ 
        out.println("		</td>"); //$NON-NLS-1$
        out.println("	</tr>"); //$NON-NLS-1$
        out.println("</table>"); //$NON-NLS-1$
    }

    protected void generateItemTable(List reports, PrintWriter out) throws ReportsException {
        String tableId = "items.table"; //$NON-NLS-1$

        out.println("<table id=\"" + tableId + "\" class=\"summarylist\" height=\"100%\" width=\"100%\">"); //$NON-NLS-1$ //$NON-NLS-2$
        out.println("	<tbody>"); //$NON-NLS-1$
        generateRules(out, reports, tableId);
        out.println("      </tbody>"); //$NON-NLS-1$
        out.println("</table>"); //$NON-NLS-1$
    }

    protected List getReports() {
        List reports = new ArrayList();
        // Only the total element is listed, when there is one. Its children become the indented
        // rule rows.
        if (scoreRuleHelper.getTotalElement() != null) {
            reports.add(scoreRuleHelper.getTotalElement());
        }
        return reports;
    }

    /**
     * Each report's own id, used as rowId, becomes the prefix for the ids of its rule rows. The
     * title and score row is written before the report's rules.
     */
    protected void generateRules(PrintWriter out, List reportList, String tableId) throws ReportsException {
        Iterator reportIter = reportList.iterator();
        while (reportIter.hasNext()) {
            IValueFactElement reportInfo = (IValueFactElement) reportIter.next();

            String reportName = reportInfo.getId();
            String anchor = scoreRuleHelper.getRuleTitle(reportInfo);

            String rowId = reportName;

            out.println("<tr class=\"report\">"); //$NON-NLS-1$
            out.println("	<td class=\"left\">"); //$NON-NLS-1$
            out.println("		&nbsp;<b>" //$NON-NLS-1$
                    + anchor + "</b>"); //$NON-NLS-1$
            out.println("	</td>"); //$NON-NLS-1$
            out.println("	<td class=\"right\" align=\"right\">"); //$NON-NLS-1$
            double score = ScoreModel.getValueFactElementScore(reportInfo);
            out.println("		<b>" + ScoreUtil.getStrScore(score) + "</b>"); //$NON-NLS-1$ //$NON-NLS-2$
            out.println("	</td>"); //$NON-NLS-1$
            out.println("</tr>"); //$NON-NLS-1$
            generateReportRules(out, reportInfo, rowId);
        }
    }

    protected void generateReportRules(PrintWriter out, IValueFactElement reportInfo, String rowId) throws ReportsException {
        String trClass = "first"; //$NON-NLS-1$
        // If the report has no children, the total's children are used. When the report is the
        // total itself, both sources are the same, so the table just stays empty.
        List rules = Arrays.asList(reportInfo.getChildren());
        if (rules.isEmpty()) {
            rules = scoreRuleHelper.getReportValueFacts();
        }
        // j starts at -1 and is raised before use, so the first row index is 0. For report
        // "Total", the row ids are "Total_0", "Total_1" and so on.
        int j = -1;
        for (Iterator iterator = rules.iterator(); iterator.hasNext();) {
            j++;
            IValueFactElement rule = (IValueFactElement) iterator.next();

            String ruleTitle = scoreRuleHelper.getRuleTitle(rule);
            // The URL comes from whatever renderer the factory gives for this rule. On null, the
            // title is shown without a link. Only the URL is escaped.
            String url = ElementRendererFactory.getElementRenderer(rule).getURL(rule);
            String link;
            if (url != null) {
                link = "<a href=\"" + GroupEntitiesQualityPart.escapeHtml(url) + "\" target=\"_top\">" + ruleTitle + "</a>"; //$NON-NLS-1$ //$NON-NLS-2$
            } else {
                link = ruleTitle;
            }

            // The class is flipped before each row, so starting from "first" the rows get
            // "second", "first", "second" and so on.
            trClass = getOrder(trClass);

            String ruleRowId = rowId + "_" + j;

            // A click anywhere on the row opens the process page. The inner anchor instead goes to
            // the rule's own URL.
            String scorePageUrl = "/cydevia/#/project/" + scoreRuleHelper.scoreFactbase.getArtifactId() + "/quality/process";
            out.println("<tr onclick=\"javascript:window.top.location.href='" + scorePageUrl + "';\" onmouseover=\"selectRow(this)\" onmouseout=\"deselectRow(this)\" id=\"" + ruleRowId + "\" class=\"" + trClass + "\">"); //$NON-NLS-1$//$NON-NLS-2$
            out.println("	<td class=\"left\">"); //$NON-NLS-1$
            out.println("		&nbsp;&nbsp;&nbsp;&nbsp;" + link + ""); //$NON-NLS-1$ //$NON-NLS-2$
            out.println("	</td>"); //$NON-NLS-1$
            out.println("	<td class=\"right\" align=\"right\">"); //$NON-NLS-1$
            out.println(renderItemValue(rule));
            out.println("	</td>"); //$NON-NLS-1$
            out.println("</tr>"); //$NON-NLS-1$
        }
    }

    /**
     * Any value other than "first", null included, maps to "first".
     */
    protected String getOrder(String t) {
        return "first".equals(t) ? "second" : "first"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    private String renderItemValue(IValueFactElement object) {
        // A value is formatted as a distribution only when its "kind" property is "distribution"
        // and its id holds neither "UNRESOLVED-BY-" nor "ITEMS-BY".
        boolean distribution = "distribution".equals(object.getPropertyValue("kind")) && object.getId().indexOf("UNRESOLVED-BY-") == -1 && object.getId().indexOf("ITEMS-BY") == -1;
        double score = ScoreModel.getValueFactElementScore(object);

        // NaN is checked first, so a NaN distribution still shows as a plain score cell.
        if (Double.isNaN(score)) {
            return ScoreUtil.getStrScore(score);
        }
        if (distribution) {
            return new DistributionFormatter().getHTMLContentLabel(object);
        }
        return ScoreUtil.getStrScore(score);
    }
}
