/*
 * Builds a pie chart of project sizes for a project group during the site phase. The project's
 * group and artifact ids are checked against the reports repository, and for a group the project
 * web service returns the group whose URI keys the "repo-analysis" fact base. That fact base's
 * "entity/NOF" value facts are rendered as chart XML into memory, and the result is copied into
 * the group's reports folder. Any other project is logged and skipped. Errors are logged rather
 * than thrown, and the web service client is closed in the finally block on every path.
 */
package com.cydevia.maven.plugins.repoanalysis;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.core.util.FileHelper;
import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.maven.qcentre.report.PieChartReporter;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * ReportAggregatedMojo - renders a pie chart of project sizes for a project group.
 * 
 * @goal reportAggregated
 * @phase site
 * @requiresDependencyResolution test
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
    
    /*
     * @see org.apache.maven.plugin.Mojo#execute()
     */
    public void execute() throws MojoExecutionException, MojoFailureException {
        LogHelper.init(getLog());
        MeasureTime measureTime = new MeasureTime();
        getLog().info("repoanalysis:reportAggregated execute on:" + project.getGroupId() + "." + project.getArtifactId());
        // Declared outside the try so the finally block can close it; it stays null if client
        // creation fails, and the null check then skips the close.
        WSClientHelper.IWSClient wsClient = null;
        try {
            
            wsClient = WSClientHelper.createWSClient(session, true);
            ProjectWebService pws = wsClient.getProjectService();
            QCentreStartup.init(session);
            
            //work on project groups only
            if(ReportsRepository.isProjectGroupArtifact(session, project.getGroupId(), project.getArtifactId())) {
            	
	            ProjectGroup pg = pws.getProjectGroup(ReportsRepository.getGroupEntityURI(session, project.getGroupId(), project.getArtifactId()));
	            
	            IFactBaseRepository fbRepository = FactBaseRepository.getFactBaseRepository();
	            // The fact base is looked up by the group's normalized object id, so each project
	            // group reads its own repo-analysis data.
	            IFactBase repoFB = fbRepository.loadFactBase("repo-analysis", WSClientHelper.getNormalizedObjectIdStringFromSubterraURIString(pg.getUri()), null, false);
	            
	            Collection facts = new ArrayList();
	            // Every "entity/NOF" fact found becomes one input value for the chart; if none are
	            // found, the renderer receives an empty array.
	            facts.addAll(Arrays.asList(repoFB.find("entity/NOF")));
	            
	            ByteArrayOutputStream baos = new ByteArrayOutputStream();
	            PieChartReporter rep = new PieChartReporter();
	            // The chart is written to an in-memory buffer first and only reaches a file after
	            // the target location has been resolved.
	            rep.render((IValueFactElement[])facts.toArray(new IValueFactElement[facts.size()]), "Project sizes", new PrintWriter(baos));
	            
	            String groupId = project.getGroupId();
	            String artifactId = project.getArtifactId();
	            String targetName = "charts/" + "repo-statistics-Pie3D" + ".xml";
	            // Only the group id, artifact id and target name carry values here; every other
	            // member returns null or false.
	            ReportsRepository.IReport report = new ReportsRepository.IReport() {
					public File getSourceFolder() {
						return null;
					}
					public String getName() {
						return null;
					}
					public String getId() {
						return null;
					}
					public String getGroupId() {
						return groupId;
					}
					public String getDescription() {
						return null;
					}
					public String getArtifactId() {
						return artifactId;
					}
					public boolean isProjectReport() {
						return false;
					}
					public String getTargetName() {
						return targetName;
					}
	            };
	            String folderLocation = ReportsRepository.getReportsFolderLocation(session, report);
	            // For example, a folder location "reports/g" gives
	            // "reports/g/charts/repo-statistics-Pie3D.xml".
	            String fullTargetName = folderLocation + "/" + targetName; 
	            
	            
	            File reportFile = ReportsRepository.getRRFolder(session, fullTargetName);
	            // Creates the missing parent directories (such as "charts") so the copy has a
	            // folder to write into.
	            reportFile.getParentFile().mkdirs();
	            FileHelper.copyStreamToFile(new ByteArrayInputStream(baos.toByteArray()), reportFile);
            } else {
            	getLog().info("repoanalysis:reportAggregated does nothing on project level");
            	// Returning from inside the try still runs the finally block, but it skips the
            	// closing "finished" log line.
            	return;
            }
            
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the build goes on and the "finished" line
            // is still written.
            getLog().error(e.getLocalizedMessage(), e);            
        } finally {
            
            if(wsClient != null) {
                try {
                    wsClient.close();
                } catch (Exception e) {
                    getLog().error(e.getLocalizedMessage(), e);
                }
            }
        }
        
        getLog().info("repoanalysis:reportAggregated finished " + measureTime);
    }    
}
