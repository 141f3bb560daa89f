/*
 * Maven goal bound to deploy that copies one generated overview report into the reports repository
 * and registers it in the index of its target folder. The project's coordinates and the configured
 * id, name, description and source path are wrapped in a ReportsRepository.IReport, which
 * ReportsRepository.deployReport then uses to find the folder, copy the files and update
 * reports.xml. Any failure there stops the build.
 */
package com.cydevia.maven.builder;

import java.io.File;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * @goal deployReports
 * @phase deploy
 */
public class DeployReportsMojo extends AbstractMojo {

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

	/**
	 * @parameter default-value="${project.build.directory}/overview.html"
	 * @required
	 */
	private File outputDirectory;
	
	/**
	 * @parameter name="reportId" default-value="overview"
	 * @required
	 */
	private String reportId;
	
	/**
	 * @parameter name="reportName" default-value="Overview"
	 * @required
	 */
	private String reportName;
	
	/**
	 * @parameter name="reportDescription"
	 */
	private String reportDescription;
	
	@Override
	public void execute() throws MojoExecutionException, MojoFailureException {
		// Local copies are needed because the anonymous IReport below can only capture final
		// locals. They shadow the fields for the rest of the method.
		final String reportName = this.reportName;
		final String reportId = this.reportId;
		final String reportDescription = this.reportDescription;
		final String groupId = project.getGroupId();
		final String artifactId = project.getArtifactId();
		// Despite its name, the default points at a single file, overview.html. deployReport
		// copies a file to the target path and a directory as a whole tree.
		final File sourceFolder = outputDirectory;
		ReportsRepository.IReport report = new ReportsRepository.IReport() {
			
			@Override
			public File getSourceFolder() {
				return sourceFolder;
			}
			
			@Override
			public String getName() {
				return reportName;
			}
			
			@Override
			public String getId() {
				return reportId;
			}
			
			@Override
			public String getGroupId() {
				return groupId;
			}
			
			@Override
			public String getDescription() {
				return reportDescription;
			}
			
			@Override
			public String getArtifactId() {
				return artifactId;
			}
			
			@Override
			public boolean isProjectReport() {
				// As a non-project report, the rrMapping key comes from this project's own
				// groupId:artifactId and not from an owning project.
				return false;
			}
			
			@Override
			public String getTargetName() {
				// The target name equals the id, so with the defaults the report lands at
				// <reportsFolder>/overview and is linked as <folderName>/overview.
				return reportId;
			}
		};
		try {
			// If the project has no rrMapping entry, deployReport returns without copying anything
			// or throwing, so the goal still succeeds.
			ReportsRepository.deployReport(session, getLog(), report, true);
		} catch (Exception e) {
			throw new MojoExecutionException("Unable to deploy report "+reportName+" from "+sourceFolder+" into RR: "+e.getLocalizedMessage(), e);
		}
	}

}
