/*
 * Maven goal that works on project artifacts only: it resolves the matching project through the
 * project web service and rebuilds that project's test trend with TestDataAssembler. Group
 * artifacts return early, and the web service client is closed in the finally block on every path.
 */
package com.cydevia.maven.plugins.qcentre.projectscore;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.QCentreStartup;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.project.MavenProject;

/**
 * @goal calculate
 * @requiresDependencyResolution 
 */
public class CalculateMojo extends AbstractMojo {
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

    /**
     * build the quality centre data for each project 
     */
    public void execute() throws MojoExecutionException, MojoFailureException {
    	LogHelper.init(getLog());
    	MeasureTime measureTime = new MeasureTime();
    	Log log = getLog();
    	log.info("projectscore:calculate execute on:" + project.getGroupId()+"."+project.getArtifactId());
    	WSClientHelper.IWSClient client = null;
    	
    	try {
			// Created inside the try so that the finally block can close it; if creation fails it
			// stays null and the close is skipped.
			client = WSClientHelper.createWSClient(session, true);
			
			// web service 
			ProjectWebService projectWebService = client.getProjectService();
			
	    	// initialization
	    	QCentreStartup.init(session);
	
	        //Only produce on PROJECT level (realy existing project but not group and not document git project)   
	        if(!ReportsRepository.isProjectArtifact(session, project.getGroupId(), project.getArtifactId())) {
	        	
	            getLog().info("projectscore:calculate does nothing on project group and requires project artifical artifact not real build artifact");
	            // Returning here still passes through finally, so the client is closed on group
	            // runs too.
	            return;
	        }
	        	
	        // project to caclulate
	    	Project wsProject = projectWebService.getProjectByURI(
	    			ReportsRepository.getGroupEntityURI(session, project.getGroupId(), project.getArtifactId()));
	    	
	    	// The project's web service id, not the Maven artifact id, is what createTestTrend
	    	// receives.
	    	String projectId = wsProject.getId();
	        TestDataAssembler.createTestTrend(projectId);
        } catch(Exception ex) {
        	// Errors are only logged, so a failing trend never fails the build.
        	log.error(ex.getLocalizedMessage(), ex);
        } finally {
        	if(client != null) {
        		try {
        			client.close();
        		} catch(Exception ex) {
        			getLog().error(ex.getLocalizedMessage(), ex);
        		}
        	}
        }
        
        log.info("projectscore:calculate finished " + measureTime);
    }
	        
}
