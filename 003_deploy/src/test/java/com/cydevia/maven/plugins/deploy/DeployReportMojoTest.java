package com.cydevia.maven.plugins.deploy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DeployReportMojoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private void set(Object mojo, String field, Object value) throws Exception {
		Field f = mojo.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(mojo, value);
	}

	@Test
	public void deploysEachExistingReportIntoTheOwningProjectsFolder() throws Exception {
		File rr = tmp.newFolder("rr");
		File basedir = tmp.newFolder("p2");
		new File(basedir, "target/site").mkdirs();
		new File(basedir, "target/site/index.html").createNewFile();
		Properties properties = new Properties();
		properties.setProperty("cydevia.build.calc.support.file", new File("../example/calc-support.properties").getAbsolutePath());
		properties.setProperty("cydevia.reports.repository", rr.getPath());
		MavenProject project = new MavenProject();
		project.setGroupId("com.example");
		project.setArtifactId("p2");
		project.setFile(new File(basedir, "pom.xml"));
		DeployReportMojo mojo = new DeployReportMojo();
		set(mojo, "project", project);
		set(mojo, "session", new MavenSession(null, null, new DefaultMavenExecutionRequest().setUserProperties(properties), null));
		set(mojo, "reports", new String[] {"target/site:site:site-report", "target/missing:missing:missing"});
		mojo.execute();
		File folder = new File(rr, "Groups/G1/P2/reports");
		assertTrue(new File(folder, "site/index.html").isFile());
		assertEquals("[site]", Arrays.toString(folder.list((dir, name) -> !name.endsWith(".xml"))));
		Xpp3Dom xml = Xpp3DomBuilder.build(Files.newBufferedReader(new File(folder, "reports.xml").toPath()));
		assertEquals(1, xml.getChildCount());
		assertEquals("site-report", xml.getChild(0).getAttribute("id"));
		assertEquals("reports/site", xml.getChild(0).getAttribute("link"));
		assertEquals("descr of site-report", xml.getChild(0).getAttribute("desc"));
	}
}
