/*
 * Exercises ReportsRepository.deployReport against a reports repository in a temporary folder. The
 * report's source folder is copied under its target name, and an entry is written to the
 * reports.xml beside it. Reports come from fixed anonymous IReport instances, so each test
 * controls the id, the target name and the source.
 */
package com.cydevia.maven.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.codehaus.plexus.util.xml.Xpp3Dom;
import org.codehaus.plexus.util.xml.Xpp3DomBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReportsRepositoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The name is derived from the id, e.g. id b gives "b name", which the first test reads back
	 * from the entry.
	 */
	private static ReportsRepository.IReport report(final String artifactId, final String id, final String target, final File source) {
		return new ReportsRepository.IReport() {
			public boolean isProjectReport() { return true; }
			public String getGroupId() { return "com.example"; }
			public String getArtifactId() { return artifactId; }
			public String getId() { return id; }
			public String getName() { return id + " name"; }
			public String getDescription() { return null; }
			public File getSourceFolder() { return source; }
			public String getTargetName() { return target; }
		};
	}

	@Test
	public void registeringDropsEntriesWithTheSameIdOrLinkAndAppends() throws Exception {
		File rr = tmp.newFolder("rr");
		File folder = new File(rr, "Groups/G1/P1/reports");
		folder.mkdirs();
		// There are three existing entries: a keeps its own id and link, b shares the new report's
		// id, and c shares its link reports/c.
		Files.write(new File(folder, "reports.xml").toPath(), ("<reports><report id=\"a\" link=\"reports/a\"/>"
				+ "<report id=\"b\" link=\"reports/x\"/><report id=\"c\" link=\"reports/c\"/></reports>").getBytes(StandardCharsets.UTF_8));
		File source = tmp.newFolder("site");
		Files.write(new File(source, "index.html").toPath(), new byte[0]);
		MavenSession session = MavenRun.session(rr);
		ReportsRepository.deployReport(session, new SystemStreamLog(), report("p1", "b", "c", source), true);
		assertTrue(new File(folder, "c/index.html").isFile());
		Xpp3Dom xml = Xpp3DomBuilder.build(Files.newBufferedReader(new File(folder, "reports.xml").toPath()));
		// Both b and c are dropped and the new b is appended after a, so two entries remain, with
		// b last.
		assertEquals(2, xml.getChildCount());
		assertEquals("a", xml.getChild(0).getAttribute("id"));
		assertEquals("b", xml.getChild(1).getAttribute("id"));
		assertEquals("reports/c", xml.getChild(1).getAttribute("link"));
		assertEquals("b name", xml.getChild(1).getAttribute("name"));
	}

	@Test
	public void anUnmappedArtifactDeploysNothing() throws Exception {
		File rr = tmp.newFolder("rr");
		ReportsRepository.deployReport(MavenRun.session(rr), new SystemStreamLog(), report("p9", "a", "a", tmp.newFile()), true);
		// Artifact p9 has no mapping, so not even a folder is created in the repository.
		assertEquals(0, rr.list().length);
	}
}
