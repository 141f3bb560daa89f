/*
 * Renders a project's score reports on project artifacts only: it loads the project's score-check
 * fact base and writes an HTML portlet fragment and an HTML overview page into the project's
 * reports folder, both from one ScoreModel. No web service client is used; the project id comes
 * from ReportsRepository.
 */
package com.cydevia.maven.plugins.qcentre.projectscore;

import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.maven.qcentre.report.scoreboard.ScoreModel;
import com.cydevia.maven.qcentre.report.scoreboard.ScorePortletPart;
import com.cydevia.maven.qcentre.report.scoreboard.ScoreReportView;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.subterra.base.location.ILocation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

/**
 * @goal report
 * @requiresDependencyResolution
 */
public class ReportMojo extends AbstractMojo 
{
	/**
	 * @parameter expression="${project}"
	 * @required
	 */
	private MavenProject project;

    /**
     * @parameter expression="${session}"
     * @required
     */
    private MavenSession session;

    public void execute() throws MojoExecutionException, MojoFailureException
	{
		LogHelper.init(getLog());
		MeasureTime measureTime = new MeasureTime();
		Log log = getLog();
		log.info("projectscore:report execute on:" + project.getGroupId()+"."+project.getArtifactId());
		try {
			// Runs before the artifact check, so initialization happens on group runs as well.
			QCentreStartup.init(session);
	
			//Only produce on PROJECT level (realy existing project but not group and not document git project)   
			if(!ReportsRepository.isProjectArtifact(session, project.getGroupId(), project.getArtifactId())) {
				
			    getLog().info("projectscore:report does nothing on project group and requires project artifical artifact not real build artifact");
				return;
			}
				
			// The id under which the project's score fact base is loaded.
			String projectId = ReportsRepository.getProjectId(session, project.getGroupId(),project.getArtifactId());
			
			// This is the fact base type that the aggregate goal reads for each contained project.
			IFactBase factBase = FactBaseRepository.getFactBaseRepository().loadFactBase("processaudit/project-level/score-check",projectId, null, false);
			
			ILocation location = ReportsRepository.getReportsFolderLocationObj(session, project.getGroupId(), project.getArtifactId(), false);

			// A project with no stored score fact base gets no report files and no error.
			if (factBase == null)
				return;

			ScoreModel scoreRuleHelper = new ScoreModel(factBase);
			{
				ByteArrayOutputStream pQCOverview = new ByteArrayOutputStream();
				PrintWriter out = new PrintWriter(new OutputStreamWriter(pQCOverview,"UTF-8"));
	    		// The portlet fragment is rendered by ScorePortletPart directly with flag false.
	    		new ScorePortletPart(scoreRuleHelper, false).execute(out);
	            ReportsRepository.writeFile(session,location.append("html/qualitycentre-portlet-inner.html"),
	                    new ByteArrayInputStream(pQCOverview.toByteArray()));
			}
			{
				ByteArrayOutputStream pQCOverview = new ByteArrayOutputStream();
	    		// The overview uses the "Project Score" title and the
	    		// "processaudit/radar-Data.xml" chart reference, unlike the group overview.
	    		ScoreReportView reportView = new ScoreReportView(new PrintWriter(new OutputStreamWriter(pQCOverview,"UTF-8")), scoreRuleHelper, "Project Score", "processaudit/radar-Data.xml");
	    		reportView.execute();
	            ReportsRepository.writeFile(session,location.append("html/qualitycentre-overview.html"),
	                    new ByteArrayInputStream(pQCOverview.toByteArray()));
			}
		} catch(Exception ex) {
			// Failures are logged only, so the build goes on.
			log.error(ex.getLocalizedMessage(), ex);
		}
		log.info("projectscore:report finished " + measureTime);
	}
}
