/*
 * Maven goal that deploys each configured report into ReportsRepository. Each entry is split on
 * ':'. Its file path is resolved against the project base directory, and an existing file is
 * wrapped in an anonymous IReport that carries the project's group and artifact ids. Missing files
 * are skipped and logged only at debug level.
 */
package com.cydevia.maven.plugins.deploy;

import com.cydevia.maven.builder.ReportsRepository;

import java.io.File;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * @goal deploy
 */
public class DeployReportMojo extends AbstractMojo {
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
	 * @parameter default-value="true"
	 */
	private boolean toCydeviaProject = true;
	
	/**
	 * file:targetName[:id]
	 * @parameter
	 * @required
	 */
	private String[] reports;


	/**
	 * {@inheritDoc}
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {

		String artifactId = project.getArtifactId();
		getLog().info("sourceanalysis:deploy execute for:" + artifactId);

		File projectHome = project.getBasedir();
		for (int i = 0; i < reports.length; i++) {
			// Each entry needs at least a file and a target field, or report[1] fails; e.g.
			// "target/site:docs:cov" gives file target/site, target docs and id cov.
			String[] report = reports[i].split(":");
			File reportFile = new File(projectHome, report[0]);
			String id = null;
			if (report.length>2)
				id = report[2];
			if (reportFile.exists()) {
				deploy(reportFile,
						report[1],
						id
						);
			} else if (getLog().isDebugEnabled()) {
				getLog().debug("cannot deploy " + reports[i] + " cause: report does not exists:" + reportFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Deploys the report; it is registered only when an id is given.
	 */
	private synchronized void deploy(File reportFolder, String target, String id) {
		try {
			// The values are copied into final locals so the anonymous IReport can capture them;
			// its getters return these values as they were at this call.
			final File sourceFolder = reportFolder;
			final String reportName = id;
			final String reportId = id;
			final String reportDescription = "descr of " + id;
			final String groupId = this.project.getGroupId();
			final String artifactId = this.project.getArtifactId();
			final boolean projectReport = toCydeviaProject;
			final String targetName = target;
			ReportsRepository.IReport report = new ReportsRepository.IReport() {

				public File getSourceFolder() {
					return sourceFolder;

				}

				public String getName() {
					return reportName;
				}

				public String getId() {
					return reportId;
				}

				public String getGroupId() {
					return groupId;
				}

				public String getDescription() {
					return reportDescription;
				}

				public String getArtifactId() {
					return artifactId;
				}

				public boolean isProjectReport() {
					return projectReport;
				}

				public String getTargetName() {
					return targetName;
				}
			};

			// An entry without a third field, e.g. "target/site:docs", is deployed with a null id
			// and name and is not registered.
			boolean register = id != null;
			ReportsRepository.deployReport(this.session, this.getLog(), report, register);
		} catch (Exception e) {
			getLog().warn(e);
		}
	}
}
