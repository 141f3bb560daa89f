/*
 * Runs DeployReportMojo on project p2 with two report specs, one whose folder exists and one whose
 * folder is missing. It checks the deployed folder and the single reports.xml entry.
 */
package com.cydevia.maven.plugins.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.cydevia.maven.builder.MavenRun.set;

import com.cydevia.maven.builder.MavenRun;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeployReportMojoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void deploysEachExistingReportIntoTheOwningProjectsFolder() throws Exception {
		File rr = tmp.newFolder("rr");
		File basedir = tmp.newFolder("p2");
		new File(basedir, "target/site").mkdirs();
		new File(basedir, "target/site/index.html").createNewFile();
		DeployReportMojo mojo = new DeployReportMojo();
		set(mojo, "project", MavenRun.project("p2", basedir));
		set(mojo, "session", MavenRun.session(rr));
		set(mojo, "reports", new String[] {"target/site:site:site-report", "target/missing:missing:missing"});
		mojo.execute();
		File folder = new File(rr, "Groups/G1/P2/reports");
		assertTrue(new File(folder, "site/index.html").isFile());
		// The filter hides reports.xml, so only deployed report folders are listed, and the
		// missing report has left none.
		assertEquals("[site]", Arrays.toString(folder.list((dir, name) -> !name.endsWith(".xml"))));
		Xpp3Dom xml = Xpp3DomBuilder.build(Files.newBufferedReader(new File(folder, "reports.xml").toPath()));
		assertEquals(1, xml.getChildCount());
		assertEquals("site-report", xml.getChild(0).getAttribute("id"));
		assertEquals("reports/site", xml.getChild(0).getAttribute("link"));
		assertEquals("descr of site-report", xml.getChild(0).getAttribute("desc"));
	}
}
