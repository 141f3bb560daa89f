/*
 * Maven goal that computes today's repository statistics for a single project and folds four of
 * them into that project's trend. It resolves the project through the web service, has
 * RepoStatisticsFactBaseAssembler build a repo-analysis fact base keyed by the project id, and
 * stores it. It then loads or creates the repo-trend fact base for the same id, passes the NOC,
 * NOCD, NOF and NOD facts to SimpleTrendFactBaseProcessor and stores the trend. The stored
 * repo-analysis fact bases are the ones the aggregate goal reads for project groups.
 */
package com.cydevia.maven.plugins.repoanalysis;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.tools.DateTagUtils;
import com.cydevia.qcentre.factbase.tools.SimpleTrendFactBaseProcessor;

import java.util.Collection;
import java.util.LinkedList;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.tmatesoft.svn.core.io.SVNRepository;

/**
 * Calculate base facts.
 * <p/>
 *
 * @goal calculate
 */
public class CalculateMojo extends AbstractMojo {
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
     * Errors are logged, not rethrown, so the build goes on; the client and SVN session are
     * released in finally on every path, the early return included.
     */
    public void execute() throws MojoExecutionException, MojoFailureException {
        LogHelper.init(getLog());

        final MeasureTime measureTime = new MeasureTime();
        getLog().info("repoanalysis:calculate execute on:" + this.project.getGroupId() + '.' + this.project.getArtifactId());

        WSClientHelper.IWSClient client = null;
        SVNRepository repository = null;
        try {
            client = WSClientHelper.createWSClient(this.session, true);
            ProjectWebService projectWebService = client.getProjectService();
            repository = SVNClientHelper.getSVNRepository(this.session);

            // init QCentre stuff
            QCentreStartup.init(this.session);

            // Only artifacts the reports repository marks as project artifacts are processed;
            // project group artifacts and ordinary build artifacts are skipped.
            if (!ReportsRepository.isProjectArtifact(this.session, this.project.getGroupId(), this.project.getArtifactId())) {
                getLog().info(
                        "repoanalysis:calculate does nothing on project group and requires project artifical artifact not real build artifact");
                return;
            }
            final Project wsProject = projectWebService.getProjectByURI(ReportsRepository.getGroupEntityURI(this.session,
                    this.project.getGroupId(), this.project.getArtifactId()));
            // This web-service id keys both the repo-analysis and the repo-trend fact bases, and
            // it is the id the aggregate goal uses to find this project's facts.
            final String projectId = wsProject.getId();
            final RepoStatisticsFactBaseAssembler assembler = new RepoStatisticsFactBaseAssembler(getLog(), repository, client);
            // assemble wraps checked failures in RuntimeException, which the outer catch logs like
            // any other error.
            final IFactBase factBase = assembler.assemble("repo-analysis", projectId, DateTagUtils.todayTag());
            factBase.getRootElement().setProperty("label", wsProject.getName());

            // The daily fact base is stored before the trend is touched, so a failure while
            // updating the trend still leaves today's figures saved.
            FactBaseRepository.getFactBaseRepository().storeFactBase(factBase, false, false);

            // Loaded with a null tag; when none is returned, a new one is created with the fixed
            // tag "trend", the same on every run, unlike the daily tag of the repo-analysis fact
            // base.
            IFactBase trend = FactBaseRepository.getFactBaseRepository().loadFactBase("repo-trend", projectId, null, false);
            if (trend == null) {
                trend = FactBaseFactory.getInstance().createFactBase("repo-trend", projectId, "trend");
            }

            // Only these four facts are tracked over time, the other counts live only in the daily
            // fact base; the raw list is turned into the IFactElement array that updateTrend
            // takes.
            final Collection trendfacts = new LinkedList();
            trendfacts.add(factBase.findElement(RepoStatisticsFactBaseAssembler.NOC));
            trendfacts.add(factBase.findElement(RepoStatisticsFactBaseAssembler.NOCD));
            trendfacts.add(factBase.findElement(RepoStatisticsFactBaseAssembler.NOF));
            trendfacts.add(factBase.findElement(RepoStatisticsFactBaseAssembler.NOD));
            SimpleTrendFactBaseProcessor
                    .updateTrend((IFactElement[]) trendfacts.toArray(new IFactElement[trendfacts.size()]), trend);
            FactBaseRepository.getFactBaseRepository().storeFactBase(trend, false, false);
        } catch (Exception e) {
            getLog().error(e.getLocalizedMessage(), e);
        } finally {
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

        getLog().info("repoanalysis:calculate finished " + measureTime);
    }
}
