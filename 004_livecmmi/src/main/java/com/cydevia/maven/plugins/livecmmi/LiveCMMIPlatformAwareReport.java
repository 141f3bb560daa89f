/*
 * Maven goal that builds a CMMI maturity report for one project and writes it out as HTML. execute
 * opens a caching web-service client and checks that the Maven project is the project artifact the
 * reports repository expects. It then resolves the repository project id and constructs a
 * CMMIReport, which queries the remote services while it is being built. The report is handed to a
 * Velocity template loaded from the classpath under the key "report", and the rendered text is
 * stored in the project's reports folder. Any exception inside the try block is rethrown as a
 * MojoFailureException, and the finally block closes the client.
 */
package com.cydevia.maven.plugins.livecmmi;

import com.cydevia.maven.builder.LogHelper;
import com.cydevia.maven.builder.PropertyHelper;
import com.cydevia.maven.builder.ReportsRepository;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.livecmmi.internal.CMMIReport;
import com.cydevia.subterra.base.location.ILocation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.context.Context;

/**
 * This maven report creates the CMMI report of the current project.
 * 
 * @goal report
 */
public class LiveCMMIPlatformAwareReport extends AbstractMojo {

    /**
     * The current project.
     * 
     * @parameter default-value="${project}"
     * @required
     * @readonly
     */
    private MavenProject project;

    /**
     * The maven session.
     * 
     * @parameter default-value="${session}"
     * @required
     * @readonly
     */
    private MavenSession session;

    /**
     * @see org.apache.maven.plugin.Mojo#execute()
     */
    public void execute() throws MojoExecutionException, MojoFailureException {
        LogHelper.init(getLog());
        getLog().info("LiveCMMI:report execute on:" + project.getGroupId() + "." + project.getArtifactId());
        
        // Declared outside the try so the finally block can reach it; it stays null if creation
        // throws, and the null check there covers that case.
        WSClientHelper.IWSClient client = null;
        try {
            client = WSClientHelper.createCachingWSClient(session, true);
            // Only the project artifact gets a report; for any other artifact the method returns
            // early, and the finally block still closes the client.
            if (!ReportsRepository.isProjectArtifact(session, project.getGroupId(), project.getArtifactId())) {
                getLog().info("repoanalysis:calculate does nothing on project group and requires project artifical artifact not real build artifact");
                return;
            }
            
            final String projectId = ReportsRepository.getProjectId(session, project.getGroupId(),
                    project.getArtifactId());
            
            // prepping report
            final ICMMIReport report = new CMMIReport(getLog(), client, projectId);
            getLog().info("Starting report for the project: " + projectId);
            
            // get Velocity context
            
            StringWriter writer = new StringWriter();
            
            // get report content
         
            final Context velocityContext = new VelocityContext();
            velocityContext.put("report", report);
            // The name is resolved relative to this class's package, so cmmi.vm must sit in the
            // same package directory on the classpath.
            final InputStream cmmiVM = getClass().getResourceAsStream(
                    "cmmi.vm");
            if (cmmiVM == null) {
                getLog().error("Could not load Velocity Macro: cmmi.vm");
                // This exception is itself caught by the catch block below and rethrown with the
                // "LiveCMMI Could not produce report:" prefix.
                throw new MojoFailureException("Could not load Velocity Macro: cmmi.vm");
            }
            final StringBuffer vmTemplate = new StringBuffer();
            final Reader reader = new InputStreamReader(cmmiVM, "UTF-8");
            char[] chars = new char[1024];
            int readChars;
            // Reads the whole UTF-8 template into memory in 1024-character chunks until the end
            // of the stream.
            try {
                while ((readChars = reader.read(chars)) > 0) {
                    vmTemplate.append(chars, 0, readChars);
                }
            } finally {
                reader.close();
            }
            
            Properties props = new Properties();
            // Velocity writes its runtime log to velocity.log in the session work directory, and
            // Velocity.init runs with these properties on every execution.
            props.setProperty("runtime.log", new File(getWorkDir(), "velocity.log").getAbsolutePath());
            Velocity.init(props);
            // Renders the in-memory template text; "LiveCMMI" is the log tag Velocity uses for
            // this evaluation, and the template reaches the report through the "report" key put
            // above.
            Velocity.evaluate(velocityContext, writer, "LiveCMMI", vmTemplate.toString());
            
            // get export location to write result to
            
            final ILocation toLocation = ReportsRepository.getReportsFolderLocationObj(session, project.getGroupId(),
                    project.getArtifactId(), false);
            // The rendered text is encoded as UTF-8, the same charset used to read the template,
            // and written to html/livecmmi.html inside the reports folder.
            ReportsRepository.writeFile(session, toLocation.append("html/" + "livecmmi.html"),
                    new ByteArrayInputStream(writer.toString().getBytes(
                    "UTF-8")));
        }
        catch (Exception e) {
            getLog().error("LiveCMMI Could not produce report: " + e.getMessage(), e);
            throw new MojoFailureException("LiveCMMI Could not produce report: " + e.getMessage());
        }
        
        finally {
            if (client != null) {
                try {
                    client.close();
                }
                catch (Exception ex) {
                    getLog().error(ex.getLocalizedMessage(), ex);
                }
            }
        }
    }
    
    private String getCssTimestamp() {
        
        return PropertyHelper.getCssTimestamp(session);
    }
    
    /**
     * The work directory comes from the session; execute uses it as the location of the Velocity
     * log.
     */
    private File getWorkDir() {
        
        return PropertyHelper.getWorkDir(session);
    }
}
