/*
 * Refreshes the work-item report pages of a single project artifact by handing the Maven session,
 * an SVN repository session, a caching web-service client and the artifact coordinates to
 * WorkitemsReport. Both connections are opened before the artifact check and closed in finally,
 * whichever way execute ends. Project-group artifacts are skipped, since reportAggregated renders
 * their pages.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis;

import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.report.WorkitemsReport;
import com.cydevia.maven.qcentre.QCentreStartup;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Goal to refresh visualization of collected scores on project pages. 
 * @goal report
 */
public class ReportMojo extends AbstractMojo {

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

        log.info("trackeranalysis:report execute for:" + project.getGroupId() + "." + project.getArtifactId());

        WSClientHelper.IWSClient wsClient = null;
        SVNRepository svnRepository = null;
        try {
            wsClient = WSClientHelper.createCachingWSClient(session, true);
            svnRepository = SVNClientHelper.getSVNRepository(session);

            QCentreStartup.init(session);
            // Only project artifacts are rendered; returning here still runs the finally block.
            if (!ReportsRepository.isProjectArtifact(session, project.getGroupId(), project.getArtifactId())) {
                getLog().info("trackeranalysis:report does nothing on project group and requires project artifical artifact not real build artifact");
                return;
            }
            // The group and artifact ids are passed as given, and WorkitemsReport resolves the
            // project from them.
            new WorkitemsReport().render(session, svnRepository, wsClient, project.getGroupId(), project.getArtifactId());
        } catch (Exception e) {
            // Rendering errors are logged and swallowed, so the Maven build is not failed.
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

        log.info("trackeranalysis:report finished " + totalTimer);
    }

}
