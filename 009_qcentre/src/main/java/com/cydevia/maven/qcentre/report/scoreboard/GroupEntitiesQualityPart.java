/*
 * Writes an HTML table of quality scores. Each "entity" element in the fact base gets a row linked
 * to its project or project group page, followed by a bold summary row for the fact base root.
 * execute either wraps the table in a titled, collapsible portlet (generate) or writes it bare
 * (generatePanel). Both paths go through generatePanel to generateTable. For each entity, the
 * client and session are used to resolve its project or group, and each cell value is looked up in
 * the fact base by entity id plus column name.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.util.ReportUtils;
import com.cydevia.maven.qcentre.util.ReportsException;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.maven.execution.MavenSession;

public class GroupEntitiesQualityPart implements IViewPart  //NOSONAR
{
	private final WSClientHelper.IWSClient client;

	private final MavenSession session;

	private IFactBase factBase;

	/**
	 * When true, the table is wrapped in a titled portlet; when false, only the bare table is
	 * written.
	 */
	private boolean showPanel = false;

	/**
	 * Header labels written after "Id". The Total header is hard-coded, so headers should hold one
	 * label per column passed in, or the cells shift against their headings.
	 */
	private List headers;

	private List columns;

	public GroupEntitiesQualityPart(WSClientHelper.IWSClient client, MavenSession session, IFactBase factBase,
									boolean showPanel, List headers, List columns) {
		this.client = client;
		this.session = session;
		this.factBase = factBase;
		this.showPanel = showPanel;
		// Both lists are copied, so appending "Total" does not change the caller's lists.
		this.headers = new ArrayList(headers);
		this.columns = new ArrayList(columns);
		// Total is always the last column, matching the fixed Total header written in
		// generatePanel.
		this.columns.add("Total");
	}

	/**
	 * IViewPart.execute declares no checked exception, so ReportsException is rethrown wrapped in
	 * RuntimeException.
	 */
	public void execute(PrintWriter writer) {
		try {
			if (showPanel) {
				generate(writer);
			} else {
				generatePanel(writer);
			}
			writer.flush();
		} catch (ReportsException e) {
			throw new RuntimeException(e);
		}
	}

	protected void generate(PrintWriter out) throws ReportsException {
		out
				.println("<table width=\"100%\" cellspacing=\"0\" cellpadding=\"0\">");
		out.println("	<tr>");
		out.println("		<td width=\"100%\">");
		String title = "Projects";
		// The same id names the title table's toggle target and the pane div, "Projects.pane",
		// that HTMLUtility builds from it.
		String divId = "Projects";
		out.println("		"
				+ HTMLUtility.getPortletTable(divId, title,
				CopyResource.RIA_IMAGES));
		out.println("		</td>");
		out.println("	</tr>");
		out.println("	<tr>");
		out.println("		<td width=\"100%\" style=\"height: 100%;\">");
		out.println("			" + HTMLUtility.getPaneDiv(divId));
		out
				.println("				<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">");
		out.println("					<tr>");
		out
				.println("						<td width=\"100%\" valign=\"top\">");
		// The pane div opened by getPaneDiv is closed a few lines below by the literal "</div>".
		generatePanel(out);
		out
				.println("						</td>");
		out.println("					</tr>");
		out.println("				</table>");
		out.println("			</div>");
		out.println("		</td>");
		out.println("	</tr>");
		out.println("</table>");
	}

	protected void generatePanel(PrintWriter out) throws ReportsException {
		String tableId = "group.entities.table";
		out.println("<div   style=\"overflow:auto;width:100%;\">");
		out
				.println("<table id=\""
						+ tableId
						+ "\" class=\"summarylist\" height=\"100%\" width=\"100%\" >");
		out.println("	<tbody>");
		out.println("		<tr>");
		out
				.println("			<th style=\"padding:2px 2px 2px 2px;\" align=\"left\">");
		out.println("				Id");
		out.println("			</th>");
		for (Iterator iterator = headers.iterator(); iterator.hasNext(); ) {
			String entry = (String) iterator.next();
			out
					.println("			<th style=\"padding:2px 2px 1px 2px;\" align=\"center\" >");
			out.println("				" + entry);
			out.println("			</th>");
		}
		out
				.println("			<th style=\"padding:2px 2px 2px 2px;\" align=\"center\">");
		out.println("				Total");
		out.println("			</th>");
		out.println("		</tr>");
		generateTable(out, tableId);
		out.println("      </tbody>");
		out.println("</table>");
		out.println("</div>");
	}

	protected IBaseElement[] getEntities() {
		return this.factBase.find("entity");
	}

	public String getTitle(IBaseElement object) throws ReportsException {
		return ElementRendererFactory.getElementRenderer(object)
				.getPlainTextHeaderLabel(object);
	}

	/**
	 * Turns the fact's score into display text through ScoreUtil, with "100%" as the second
	 * argument.
	 */
	public String getValue(IValueFactElement object) throws ReportsException {
		double score = ScoreModel.getValueFactElementScore(object);
		return ScoreUtil.getStrScore(score, "100%");
	}

	protected void generateTable(PrintWriter out, String tableId)
			throws ReportsException {
		// getOrder flips this before each row, so entity rows alternate "second", "first",
		// "second", and so on.
		String trClass = "first";
		IBaseElement[] entities = this.getEntities();
		for (int i = 0; i < entities.length; i++) // NOSONAR
		{

			IBaseElement reportInfo = entities[i];
			String reportName = reportInfo.getId();

			Object groupEntity;
			try {

				// Runtime exceptions pass through unchanged; only checked exceptions are wrapped
				// in ReportsException.
				groupEntity = ReportUtils.getGroupEntityForFactbaseArtifactId(client, session,
						reportName);
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new ReportsException(e);
			}

			String scope;
			String title;
			boolean projectLevel = false;

			// Anything that is not a Project is treated as a ProjectGroup. For example, a project
			// with id 42 gives the link /cydevia/#/project/42/quality, while a group named core
			// gives /cydevia/#/group/core/quality.
			if (groupEntity instanceof Project) {
				Project project = (Project) groupEntity;
				scope = "project/" + project.getId();
				title = project.getName();
				projectLevel = true;
			} else {
				ProjectGroup projectGroup = (ProjectGroup) groupEntity;
				scope = "group/" + projectGroup.getName();
				title = projectGroup.getName();
			}

			String baseUrl = "/cydevia/#/" + scope + "/quality";

			String anchor = "<a target=\"_top\" href=\"" + escapeHtml(baseUrl) + "\">" + escapeHtml(title) + "</a>";

			trClass = getOrder(trClass);
			out
					.println("<tr  onmouseover=\"selectRow(this)\" onmouseout=\"deselectRow(this)\"  class=\""
							+ trClass + " report\">");
			out.println("	<td class=\"left\">");
			out.println("		" + anchor + "");
			out.println("	</td>");
			for (Iterator iterator = columns.iterator(); iterator.hasNext(); ) {
				String column = (String) iterator.next();
				// The cell key is the entity id, a slash and the column name, for example
				// "e1/Total". A missing fact yields an empty cell.
				IValueFactElement element = (IValueFactElement) factBase
						.findElement(reportName + '/' + column);
				if (element != null) {
					out.println("	<td class=\"right\">");
					String url = baseUrl;
					String value = this.getValue(element);
					// Only project-level rows with a non-empty value link to the process view. The
					// target comes from ProcessScoreFactsRenderer's short name for the column.
					if (value != null && element != null && value.length() > 0 && projectLevel) {
						url += "/process?target=" + ProcessScoreFactsRenderer.getShortName(column);
					}
					value = "<a target=\"_top\" href=\"" + escapeHtml(url) + "\">" + value + "</a>";
					out.println(value);
					out.println("	</td>");
				} else {
					out.println("	<td class=\"right\">");
					out.println("	</td>");
				}

			}

			out.println("</tr>");
		}

		// The summary row uses the root's plain-text label, shows "default" as "Repository", and
		// carries a named anchor instead of a link.
		String reportName = this.getTitle(factBase.getRootElement());
		if (reportName.equals("default")) {
			reportName = "Repository";
		}
		String anchor = "<a name=\"" + escapeHtml(reportName) + "\">" + escapeHtml(reportName) + "</a>";
		trClass = getOrder(trClass);
		out
				.println("<tr class=\"report\">");
		out.println("	<td class=\"left\">");
		out.println("		<b>" + anchor + "</b>");
		out.println("	</td>");
		for (Iterator iterator = columns.iterator(); iterator.hasNext(); ) {
			String column = (String) iterator.next();

			// At root level, values are looked up by the bare column name, with no entity prefix.
			IValueFactElement element = (IValueFactElement) factBase
					.findElement(column);
			if (element != null) {
				out.println("	<td class=\"right\">");
				out.println("		<b>" + this.getValue(element) + "</b>");
				out.println("	</td>");
			} else {
				out.println("	<td class=\"right\">");
				out.println("	</td>");
			}

		}

		out.println("</tr>");
	}

	protected String getOrder(String current) {
		return ("first".equals(current)) ? "second"
				: "first";
	}

	/**
	 * Replaces the five HTML-special characters with entities. A null argument becomes the text
	 * "null" through String.valueOf. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	public static String escapeHtml(String text) {
		String s = String.valueOf(text);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
