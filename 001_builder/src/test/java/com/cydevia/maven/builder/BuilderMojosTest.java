/*
 * Runs two builder goals on Mojos whose parameters are injected by reflection through MavenRun, as
 * Maven would inject them. One checks that a single report file is copied into a temporary reports
 * repository and listed in its reports.xml. The other checks that a source directory reaches the
 * project's compile roots in canonical form.
 */
package com.cydevia.maven.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuilderMojosTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deployReportsCopiesTheOutputAndRegistersIt() throws Exception {
		File rr = tmp.newFolder("rr");
		File output = tmp.newFile("overview.html");
		Files.write(output.toPath(), "<html/>".getBytes(StandardCharsets.UTF_8));
		DeployReportsMojo mojo = new DeployReportsMojo();
		MavenRun.set(mojo, "project", MavenRun.project("g1", tmp.getRoot()));
		MavenRun.set(mojo, "session", MavenRun.session(rr));
		// The parameter named outputDirectory is given a file here, and the test expects that file
		// to be copied under the name given by reportId.
		MavenRun.set(mojo, "outputDirectory", output);
		MavenRun.set(mojo, "reportId", "overview");
		MavenRun.set(mojo, "reportName", "Overview");
		mojo.execute();
		// For artifact g1 the expected folder is at the group G1 level of the repository, with no
		// project folder under it.
		File folder = new File(rr, "Groups/G1/reports");
		assertEquals("<html/>", new String(Files.readAllBytes(new File(folder, "overview").toPath()), StandardCharsets.UTF_8));
		Xpp3Dom entry = Xpp3DomBuilder.build(Files.newBufferedReader(new File(folder, "reports.xml").toPath())).getChild(0);
		assertEquals("Overview", entry.getAttribute("name"));
		assertEquals("reports/overview", entry.getAttribute("link"));
	}

	@Test
	public void addSourcesAddsCanonicalCompileSourceRoots() throws Exception {
		MavenProject project = MavenRun.project("p1", tmp.getRoot());
		// The path contains "..", so it only matches once made canonical, e.g. <tmp>/src/../gen
		// becomes <tmp>/gen.
		File generated = new File(tmp.getRoot(), "src/../gen");
		AddSourcesMojo mojo = new AddSourcesMojo();
		MavenRun.set(mojo, "project", project);
		MavenRun.set(mojo, "sourceDirectories", new File[] {generated});
		mojo.execute();
		assertTrue(project.getCompileSourceRoots().contains(generated.getCanonicalPath()));
	}
}
