/*
 * Refreshes a project group's work-item report pages from the aggregated fact base that aggregate
 * stored under the group's normalized id. It updates the trend, builds one ScoreModel, and from it
 * renders a radar chart XML and an HTML overview into the group's reports folder. The overview
 * shows a score portlet plus a per-entity table whose columns are the facts carrying a
 * "score-category" property. Only a web-service client is needed, and it is closed in finally.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.maven.qcentre.report.scoreboard.ChartSummaryReportGenerator;
import com.cydevia.maven.qcentre.report.scoreboard.GroupEntitiesQualityPart;
import com.cydevia.maven.qcentre.report.scoreboard.ScoreModel;
import com.cydevia.maven.qcentre.report.scoreboard.ScorePortletPart;
import com.cydevia.maven.qcentre.report.scoreboard.ScoreReportView;
import com.cydevia.maven.qcentre.util.ReportUtils;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;
import com.cydevia.qcentre.factbase.tools.render.ElementRendererFactory;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.w3c.dom.Document;

/**
 * Goal to refresh aggregated scores on project group pages. 
 * @goal reportAggregated
 */
public class ReportAggregatedMojo extends AbstractMojo {

    /**
     * @parameter expression="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;

    /**
     * @parameter expression="${session}"
     * @required
     * @readonly
     */
    private MavenSession session;

    @SuppressWarnings("nls")
    public void execute() throws MojoExecutionException, MojoFailureException {
        LogHelper.init(getLog());
        MeasureTime totalTimer = new MeasureTime();
        Log log = getLog();

        log.info("trackeranalysis:reportAggregated execute on:" + project.getGroupId() + "." + project.getArtifactId());

        WSClientHelper.IWSClient wsClient = null;

        try {
            wsClient = WSClientHelper.createCachingWSClient(session, true);
            ProjectWebService projectWebService = wsClient.getProjectService();

            QCentreStartup.init(session);
            // Project-level artifacts are skipped; the client is still closed by the finally
            // block.
            if (!ReportsRepository.isProjectGroupArtifact(session, project.getGroupId(), project.getArtifactId())) {
                getLog().info("trackeranalysis:reportAggregated does nothing on project level");
                return;
            }
            ProjectGroup group = projectWebService.getProjectGroup(ReportsRepository.getGroupEntityURI(session,
                    project.getGroupId(), project.getArtifactId()));

            IFactBaseRepository factBaseRepository = FactBaseRepository.getFactBaseRepository();
            String pgId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(group.getUri());
            // Loaded with the same FACTBASE_ID and normalized group id that AggregateMojo stores
            // under, so aggregate must have run first for current data.
            IFactBase factbase = factBaseRepository.loadFactBase(IWorkItemsAnalysisConstants.FACTBASE_ID,
                    pgId, null, false);

            ILocation reportsLocation = ReportsRepository.getReportsFolderLocationObj(session, project.getGroupId(),
                    project.getArtifactId(), false);

            WorkItemStatisticsTrendProcessor.updateTrend(factbase);

            // One model feeds the chart, the portlet and the table, so all of them show the same
            // scores.
            ScoreModel model = new ScoreModel(factbase);
            Document chartSummaryGadget = new ChartSummaryReportGenerator(model).execute();
            // The chart is written to charts/ under the reports folder. The HTML page lives in
            // html/, which is why it later refers to the chart as
            // "../charts/workitems-qc-radar.xml".
            ReportUtils.setReport(session, chartSummaryGadget, reportsLocation, Location.getLocation("charts/workitems-qc-radar.xml")); //$NON-NLS-1$

            // headers and columns are parallel lists: entry i holds the display label and the fact
            // id of the same scored fact. Facts without a score-category are left out of both.
            List headers = new ArrayList();
            List columns = new ArrayList();
            IFactElement[] els = factbase.listFacts();
            for (int i = 0; i < els.length; i++) {
                IFactElement baseElement = els[i];
                String category = (String) baseElement.getPropertyValue("score-category");
                if (category == null)
                    continue;
                // Hyphens in the renderer's plain-text label become spaces, so a label such as
                // "Open-Items" is shown as "Open Items".
                headers.add(ElementRendererFactory.getElementRenderer(baseElement).getPlainTextHeaderLabel(
                        baseElement).replaceAll("-", " ")); //$NON-NLS-2$ //$NON-NLS-1$
                columns.add(baseElement.getId());
            }
            // The page is rendered into memory, then written to the repository in a single
            // writeFile call.
            ByteArrayOutputStream qcOverviewHtmlBaos = new ByteArrayOutputStream();

            ScoreReportView scoreReport = new ScoreReportView(new PrintWriter(new OutputStreamWriter(
                    qcOverviewHtmlBaos, "UTF-8")), model, //$NON-NLS-1$
                    "Work Items", "../charts/workitems-qc-radar.xml"); //$NON-NLS-1$

            // Rules that score zero are omitted from the portlet.
            scoreReport.addPart(new ScorePortletPart(model, true /*ignoreZeroScoreRules*/));
            // The table is built in aggregated mode from the group's fact base, using the headers
            // and ids collected above.
            scoreReport.addPart(new GroupEntitiesQualityPart(wsClient, session, factbase, true /*aggregated*/,
                    headers, columns));
            scoreReport.execute();

            // This path is the same value as
            // IWorkItemsAnalysisConstants.WORKITEMS_QC_OVERVIEW_PATH.
            ReportsRepository.writeFile(session, reportsLocation.append("html/" + "workitems-qc-overview.html"), //$NON-NLS-1$ //$NON-NLS-2$
                    new ByteArrayInputStream(qcOverviewHtmlBaos.toByteArray()));

        } catch (Exception e) {
            // Errors are logged only, so a reporting failure leaves the build running.
            log.error(e.getLocalizedMessage(), e);
        } finally {
            if (wsClient != null) {
                try {
                    wsClient.close();
                } catch (Exception e) {
                    getLog().error(e.getLocalizedMessage(), e);
                }
            }
        }

        log.info("trackeranalysis:reportAggregated finished " + totalTimer);
    }

}
