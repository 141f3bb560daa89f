/*
 * Maven goal that builds one day's repo-analysis fact base for a project group by merging the
 * stored repo-analysis fact bases of its directly contained projects and subgroups. It opens a
 * web-service client and an SVN session and checks that the current artifact stands for a project
 * group. It then creates a fresh fact base keyed by the group's normalized object id with today's
 * tag, feeds each child fact base through RepoStatisticsFactBaseAssembler.aggregate, and stores
 * the result. Subgroups are looked up by the same normalized id form this goal stores under, so a
 * subgroup only contributes if its own aggregate was stored before.
 */
package com.cydevia.maven.plugins.repoanalysis;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;
import com.cydevia.qcentre.factbase.tools.DateTagUtils;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Aggregate project level facts
 * <p/>
 *
 * @goal aggregate
 */
public class AggregateMojo extends AbstractMojo {
    /**
     * The maven project.
     * 
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;

    /**
     * @parameter default-value="${session}"
     * @required
     * @readonly
     */
    private MavenSession session;

    /**
     * Failures are logged rather than thrown, so a broken aggregation does not fail the Maven
     * build; the finally block closes the client and the SVN session whether the goal completes,
     * returns early or throws.
     */
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {
        LogHelper.init(getLog());

        final MeasureTime measureTime = new MeasureTime();
        getLog().info("repoanalysis:aggregate execute on:" + this.project.getGroupId() + '.' + this.project.getArtifactId());

        WSClientHelper.IWSClient client = null;
        SVNRepository repository = null;
        try {
            // Both resources are opened before the artifact check below, so even the early return
            // passes through the finally block that releases them.
            client = WSClientHelper.createWSClient(this.session, true);
            ProjectWebService projectWebService = client.getProjectService();
            repository = SVNClientHelper.getSVNRepository(this.session);

            // init QCentre stuff
            QCentreStartup.init(this.session);

            // Only artifacts that the reports repository identifies as a project group are
            // aggregated; for anything else this goal logs and returns without touching any fact
            // base.
            if (!ReportsRepository.isProjectGroupArtifact(this.session, this.project.getGroupId(), this.project.getArtifactId())) {
                getLog().info("repoanalysis:aggregate does nothing on project level");
                return;
            }
            // The group is resolved from the URI the reports repository derives from this Maven
            // project's groupId and artifactId.
            final ProjectGroup projectGroup = projectWebService.getProjectGroup(ReportsRepository.getGroupEntityURI(this.session,
                    this.project.getGroupId(), this.project.getArtifactId()));
            IFactBaseRepository factBaseRepository = FactBaseRepository.getFactBaseRepository();

            // parent
            String artifactId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(projectGroup.getUri());
            // Keyed by the group's normalized id, the same form used for the subgroup lookups
            // below, and tagged with today's date tag so each run writes that day's aggregate.
            IFactBase factBase = FactBaseFactory.getInstance().createFactBase("repo-analysis", artifactId, DateTagUtils.todayTag());
            // The group's display name becomes the root label of the aggregate.
            factBase.getRootElement().setProperty("label", projectGroup.getName());

            // aggregate from projects
            RepoStatisticsFactBaseAssembler assembler = new RepoStatisticsFactBaseAssembler(getLog(), repository, client);

            // containing projects
            Project[] projects = projectWebService.getContainedProjects(projectGroup.getUri());
            // The web service may answer null instead of an empty array, and null simply skips the
            // project loop.
            if (projects != null) {
                for (Project project : projects) {
                    // Each child is guarded on its own: a missing fact base is skipped, and a
                    // failing load or aggregate is logged before the loop moves on, so one bad
                    // project does not drop the others.
                    try {
                        // Projects are looked up by their plain web-service id, the key the
                        // calculate goal stores under; a null tag is passed to both exists and
                        // loadFactBase.
                        if (factBaseRepository.exists("repo-analysis", project.getId(), null, false)) {
                            IFactBase fb = factBaseRepository.loadFactBase("repo-analysis", project.getId(), null, false);
                            if (fb != null) {
                                assembler.aggregate(fb, factBase);
                            }
                        }
                    } catch (Exception e) {
                        getLog().error("cannot aggregate :" + project.getId() + " cause: " + e.getLocalizedMessage(), e);
                    }
                }
            }

            // containing project groups
            ProjectGroup[] projectGroups = projectWebService.getContainedGroups(projectGroup.getUri());
            if (projectGroups != null) {
                for (ProjectGroup proGroup : projectGroups) {
                    // Subgroups are keyed by the normalized id taken from their URI, matching how
                    // this goal keys its own output.
                    String pId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(proGroup.getUri());
                    try {
                        if (factBaseRepository.exists("repo-analysis", pId, null, false)) {
                            IFactBase fb = factBaseRepository.loadFactBase("repo-analysis", pId, null, false);
                            if (fb != null) {
                                assembler.aggregate(fb, factBase);
                            }
                        }
                    } catch (Exception e) {
                        getLog().error("cannot aggregate :" + pId + " cause: " + e.getLocalizedMessage(), e);
                    }
                }
            }

            // Stored even when every child was skipped; the fact base then holds only the root
            // label.
            factBaseRepository.storeFactBase(factBase, false, false);
        } catch (Exception e) {
            getLog().error(e.getLocalizedMessage(), e);
        } finally {
            // A close failure is logged on its own so it cannot hide an earlier error or stop the
            // SVN session from being closed.
            if (client != null) {
                try {
                    client.close();
                } catch (Exception e) {
                    getLog().error(e.getLocalizedMessage(), e);
                }
            }
            if (repository != null) {
                repository.closeSession();
            }
        }

        getLog().info("repoanalysis:aggregate finished " + measureTime);

    }

}
