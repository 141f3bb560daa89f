/*
 * Maven goal bound to generate-sources that adds each configured directory to the current
 * project's compile source roots, using its canonical path; with no directories configured it does
 * nothing.
 */
package com.cydevia.maven.builder;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.project.MavenProject;

/**
 * @goal addSources
 * @phase generate-sources
 */
public class AddSourcesMojo extends AbstractMojo {

	/**
	 * @parameter expression="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject project;

	/**
	 * @parameter
	 */
	private File[] sourceDirectories;

	@Override
	public void execute() throws MojoExecutionException, MojoFailureException {
		if (sourceDirectories != null) {
			for (File sourceDir : sourceDirectories)
				try {
					// Canonicalising resolves relative and dotted paths. An IOException stops the
					// build and names the directory, while roots added before it stay added.
					project.addCompileSourceRoot(sourceDir.getCanonicalPath());
				} catch (IOException e) {
					throw new MojoExecutionException("Invalid source directory: " + sourceDir, e);
				}
		}
	}

}
