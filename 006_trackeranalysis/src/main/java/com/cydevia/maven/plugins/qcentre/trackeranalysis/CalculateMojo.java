/*
 * Computes the work-item score fact base for a single project artifact and stores it as today's
 * state, then updates its trend. The caching web-service client and the SVN repository session are
 * opened first, passed to the assembler and closed in finally. Project-group artifacts are
 * skipped, because aggregate builds their fact base from the projects' stored results. The fact
 * base is stored under the project id with FACTBASE_ID, where the group aggregation looks it up.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis;

import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.tools.DateTagUtils;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Goal to calculate collection of score values regarding {@code IWorkItemsAnalysisConstants.PROVIDER}.
 * @goal calculate
 */
public class CalculateMojo extends AbstractMojo {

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

        log.info("trackeranalysis:calculate execute on:" + project.getGroupId() + "." + project.getArtifactId());

        WSClientHelper.IWSClient wsClient = null;
        SVNRepository svnRepository = null;
        try {
            wsClient = WSClientHelper.createCachingWSClient(session, true);
            svnRepository = SVNClientHelper.getSVNRepository(session);
            QCentreStartup.init(session);
            // Only artifacts that stand for a project are handled; the early return still closes
            // the resources in finally.
            if (!ReportsRepository.isProjectArtifact(session, project.getGroupId(), project.getArtifactId())) {
                getLog().info("trackeranalysis:calculate does nothing on project group and requires project artifical artifact not real build artifact");
                return;
            }
            String projectId = ReportsRepository.getProjectId(session, project.getGroupId(),
                    project.getArtifactId());
            WorkItemStatisticsFactBaseAssembler assembler = new WorkItemStatisticsFactBaseAssembler(log,
                    session, wsClient, svnRepository);

            // The fact base is keyed by FACTBASE_ID and the project id and labelled with today's
            // date tag.
            IFactBase factbase = assembler.assemble(IWorkItemsAnalysisConstants.FACTBASE_ID, projectId,
                    DateTagUtils.todayTag());
            // Stored with neither a tag nor a snapshot.
            FactBaseRepository.getFactBaseRepository().storeFactBase(factbase, false /* tag */, false /* snapshot */);
            // The trend is updated from the fresh fact base after it is stored.
            WorkItemStatisticsTrendProcessor.updateTrend(factbase);
        } catch (Exception e) {
            log.error(e.getLocalizedMessage(), e);
        } finally {
            if (wsClient != null) {
                try {
                    wsClient.close();
                } catch (Exception e) {
                    getLog().error(e.getLocalizedMessage(), e);
                }
            }

            if (svnRepository != null) {
                svnRepository.closeSession();
            }
        }

        log.info("trackeranalysis:calculate finished " + totalTimer);
    }

}
