/*
 * Runs the scrum calculation for one Maven project by opening a web-service client and an SVN
 * repository session, finding the scrum admin page next to the project, and, if a current sprint
 * is set, computing sprint statistics into a fact base that is then saved. The work only happens
 * for the artifact that the reports repository reports as a project artifact; for any other
 * artifact the goal only logs. Every exception from the calculation is logged rather than
 * rethrown, and the client and repository are closed in the finally block whatever happened.
 */
package com.cydevia.maven.plugins.scrum;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.scrum.internal.ScrumConfig;
import com.cydevia.maven.plugins.scrum.internal.ScrumFactBase;
import com.cydevia.maven.plugins.scrum.internal.SprintStatistics;
import com.cydevia.maven.plugins.scrum.internal.SprintStatisticsSerializer;
import com.cydevia.maven.plugins.scrum.internal.WikiPageConfig;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Goal which aggregates progress on WorkItems for current sprint.
 *
 * @goal calculate
 */
public class CalculateMojo extends AbstractMojo
{
    /**
     * The Maven project.
     *
     * @parameter expression="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;

    /**
     * Maven session.
     * 
     * @parameter expression="${session}"
     * @required
     * @readonly
     */
    private MavenSession session;

    /**
     * Administration page for this plugin
     * @parameter default-value="scrum.admin.properties"
     * @readonly
     */
    private String adminPage;
        
    /**
     * Returns normally even when the calculation fails, because every exception is caught and
     * logged, so a failing calculation never fails the Maven build.
     */
    public void execute() throws MojoExecutionException, MojoFailureException
    {
        LogHelper.init(getLog());
        MeasureTime measureTime = new MeasureTime();

        getLog().info("scrum:calculate execute on:" + project.getGroupId() + "." + project.getArtifactId());      
        
        // Both handles are declared outside the try so the finally block can close whichever was
        // opened before an exception; null means it was never opened.
        WSClientHelper.IWSClient client = null;
        SVNRepository repository = null;
        try
        {
            client = WSClientHelper.createWSClient(session,true);
            
            ProjectWebService projectWebService = client.getProjectService();
            TrackerWebService trackerWebService = client.getTrackerService();
            repository = SVNClientHelper.getSVNRepository(session);
            
            QCentreStartup.init(session);

            // The check uses the project's groupId and artifactId, so an ordinary build artifact
            // only gets the log line below.
            if ( !ReportsRepository.isProjectArtifact(session,project.getGroupId(),project.getArtifactId()))
            {
                getLog().info("scrum:calculate does nothing on project group and requires project artifical artifact not real build artifact");
            }
            else
            {
                Project wsProject = projectWebService.getProjectByURI(ReportsRepository.getGroupEntityURI(session,project.getGroupId(),project.getArtifactId()));
                String projectId = wsProject.getId();
                getLog().info("projectId: " + projectId);
                long dayLength = trackerWebService.getOneDayLength();
                getLog().info("dayLength: " + dayLength);

                // find admin page:
                getLog().info("adminPage: " + adminPage);
                // Deserializes the project location, goes up two parent levels and appends the
                // adminPage name, which defaults to "scrum.admin.properties".
                ILocation adminPageLoc = Location.deserializeLocation( wsProject.getLocation()).getParentLocation().getParentLocation().append(adminPage);
                getLog().info("adminPageLoc: " + adminPageLoc);

                IScrumConfig config = new ScrumConfig(new WikiPageConfig(repository, adminPageLoc, getLog()), 
                                                      getLog(), trackerWebService, projectId, dayLength);
                // A null or empty sprint ends the run here, and the finally block still closes the
                // client and repository. The "finished" log line at the end is skipped.
                String sprint = config.getCurrentSprint();
                if (sprint == null || sprint.length() == 0) {
                    getLog().info("No current sprint set - terminating");
                    return;
                }

                // real work
                IScrumFactBase factBase = new ScrumFactBase(config);
                // The order matters: statistics are computed from the config and the fact base,
                // the serializer writes them into that same fact base, and save() persists the
                // result only after serialization.
                ISprintStatistics stats = new SprintStatistics(config, factBase);

                // serialization into the fact base
                ISprintStatisticsSerializer serializer = new SprintStatisticsSerializer();
                serializer.serialize(stats, factBase);

                // save data-derived values
                factBase.save();
            }
        }
        catch (Exception e)
        {
            // Only logged, so MojoExecutionException and MojoFailureException are never actually
            // thrown from this method.
            getLog().error(e.getLocalizedMessage(),e);
        }
        finally
        {
            if ( client != null )
            {
                // A failure while closing the client is caught on its own so the repository
                // session below is still closed.
                try
                {
                    client.close();
                }
                catch (Exception e)
                {
                    getLog().error(e.getLocalizedMessage(),e);
                }
            }
            
            if ( repository != null)
            {
                repository.closeSession();
            }

        }
        
        // Reports the elapsed time held by measureTime, which started at the beginning of execute.
        getLog().info("scrum:calculate finished " + measureTime);
    }
}
