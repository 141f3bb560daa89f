package com.cydevia.maven.plugins.repoanalysis;

import com.cydevia.core.util.MeasureTime;
import com.cydevia.maven.builder.LogHelper;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * Reports Mojo
 * 
 * @goal report
 * @phase site
 * @requiresDependencyResolution test
 */
public class ReportMojo extends AbstractMojo {
    /**
     * @parameter expression="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;
    
    /*
     * @see org.apache.maven.plugin.Mojo#execute()
     */
    public void execute() throws MojoExecutionException, MojoFailureException {
        // This goal only logs its start and elapsed time. It writes no report output, even though
        // it is bound to the site phase.
        LogHelper.init(getLog());
        MeasureTime measureTime = new MeasureTime();
        getLog().info("repoanalysis:report execute on:" + project.getGroupId() + "." + project.getArtifactId());
        
        //nothing to do at the moment
        
        getLog().info("repoanalysis:report finished " + measureTime);  
    }          
}
