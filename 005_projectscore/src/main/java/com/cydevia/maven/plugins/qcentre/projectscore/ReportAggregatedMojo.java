/*
 * Renders the quality reports for a project group from the score-check fact base that the
 * aggregate goal stores under the group's normalized id. One ScoreModel over that fact base feeds
 * a radar chart XML document, an HTML overview page and an HTML portlet fragment, all written
 * under the group's reports folder. Report headers and column ids come from the elements that
 * find("*") returns under Total. Project-level artifacts return early, and the web service client,
 * which the quality parts also receive, is closed in finally.
 */
package com.cydevia.maven.plugins.qcentre.projectscore;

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
import com.cydevia.maven.qcentre.report.scoreboard.ScoreReportView;
import com.cydevia.maven.qcentre.util.ReportUtils;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;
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
 * @goal reportAggregated
 * @requiresDependencyResolution 
 */
public class ReportAggregatedMojo extends AbstractMojo 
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
		log.info("projectscore:reportAggregated execute on:" + project.getGroupId()+"."+project.getArtifactId());
		WSClientHelper.IWSClient client = null;
		
		try {
			// Created inside the try so that the finally block can close it; it stays null if
			// creation fails.
			client = WSClientHelper.createWSClient(session, true);
			
			// web service 
			ProjectWebService projectWebService = client.getProjectService();

			// initialization
			QCentreStartup.init(session);
			
			//Only aggregate on *GROUP* level (not project and not document level)   
			if(!ReportsRepository.isProjectGroupArtifact(session, project.getGroupId(), project.getArtifactId())) {
				
			    getLog().info("projectscore:reportAggregated does nothing on project level");
				return;
			}
				
			// project group to aggregate
			ProjectGroup projectGroup = projectWebService.getProjectGroup(
					ReportsRepository.getGroupEntityURI(session, project.getGroupId(), project.getArtifactId()));	
				
			IFactBaseRepository factBaseRepository = FactBaseRepository.getFactBaseRepository();
			String artifactId = WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(projectGroup.getUri());
	
			// The type and the id derivation match those the aggregate goal uses when storing, so
			// this reads what that goal wrote for the group.
			IFactBase factBase = factBaseRepository.loadFactBase("processaudit/project-level/score-check",
					artifactId, 
					null, false);
			
			ILocation location = ReportsRepository.getReportsFolderLocationObj(session, project.getGroupId(), project.getArtifactId(), false);
	
			ScoreModel scoreRuleHelper = new ScoreModel(factBase);
			Document doc = new ChartSummaryReportGenerator(scoreRuleHelper).execute();
			// The chart goes to charts/score-check-radar.xml under the reports folder, the file
			// the overview page references below.
			ReportUtils.setReport(session,doc,location, Location.getLocation("charts/score-check-radar.xml"));
	
			List headers = new ArrayList();
			List columns = new ArrayList();
			// For each element the header is the id with hyphens turned into spaces and the column
			// is the raw id, so "a-b" gives header "a b" and column "a-b"; the two lists stay
			// index-aligned.
			IBaseElement[] elements = factBase.findElement("Total").find("*");
			for (int i = 0; i < elements.length; i++)
			{
				IBaseElement baseElement = elements[i];
				headers.add(baseElement.getId().replaceAll("-"," "));
				columns.add(baseElement.getId());
			}
			

			{
				ByteArrayOutputStream workitemsQCOverview = new ByteArrayOutputStream();
	    		// The page is built in memory as UTF-8 and written as a file afterwards;
	    		// "../charts/score-check-radar.xml" leads from the html subfolder to the chart
	    		// written above.
	    		ScoreReportView reportView = new ScoreReportView(new PrintWriter(new OutputStreamWriter(workitemsQCOverview,"UTF-8")),
	    				scoreRuleHelper,
	    				"Quality Centre","../charts/score-check-radar.xml");
	    		// The group part gets flag true here and false for the portlet below, with the
	    		// same headers and columns.
	    		reportView.addPart(new GroupEntitiesQualityPart(client, session, factBase, true, headers, columns));
	    		reportView.execute();
	    		ReportsRepository.writeFile(session,location.append("html/qualitycentre-overview.html"),
	    		        new ByteArrayInputStream(workitemsQCOverview.toByteArray()));
			}
	
			{
				ByteArrayOutputStream pQCOverview = new ByteArrayOutputStream();
				PrintWriter out = new PrintWriter(new OutputStreamWriter(pQCOverview,"UTF-8"));
	    		// The portlet fragment is written by the group part directly, without the
	    		// ScoreReportView wrapper.
	    		new GroupEntitiesQualityPart(client, session, factBase, false, headers, columns).execute(out);
	    		ReportsRepository.writeFile(session,location.append("html/qualitycentre-portlet-inner.html"),
	    		        new ByteArrayInputStream(pQCOverview.toByteArray()));
			}
		} catch(Exception ex) {
			// Failures are logged and printed but never thrown, so the build goes on.
			log.error(ex.getLocalizedMessage(), ex);
			ex.printStackTrace();
		} finally {
			if(client != null) {
				try {
					client.close();
				} catch(Exception ex) {
					getLog().error(ex.getLocalizedMessage(), ex);
				}
			}
		}
		
		log.info("projectscore:reportAggregated finished " + measureTime);
	}
}
