package com.cydevia.maven.plugins.scrum;

import static com.cydevia.maven.builder.MavenRun.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydevia.maven.builder.MavenRun;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.FactBaseSerializationTool;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;

/**
 * Runs the goal as Maven does on the example's projects: the ALM server stand-in serves
 * example/server, the admin page is the example's (example/svn), and the reports repository holds
 * the scrum-data the goal stored in the last sprint (example/scrum).
 */
public class CalculateMojoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File rr;

	@Before
	public void freshRepository() throws Exception {
		FactBaseRepository.init(null);
		rr = tmp.newFolder("rr");
	}

	/** The example's admin page of the project, as the latest commit in example/svn left it. */
	static String page(String project) throws Exception {
		File page = null;
		int latest = 0;
		for (File revision : new File("../example/svn").listFiles()) {
			File file = new File(revision, "Groups/G1/" + project + "/scrum.admin.properties");
			if (file.exists() && Integer.parseInt(revision.getName()) > latest) {
				latest = Integer.parseInt(revision.getName());
				page = file;
			}
		}
		return new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8);
	}

	/** Runs the goal on the project with the page in a new SVN repository, and reads what it stored. */
	private IFactBase run(String project, String page) throws Exception {
		File pages = tmp.newFolder();
		File file = new File(pages, "Groups/G1/" + project + "/scrum.admin.properties");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), page.getBytes(StandardCharsets.UTF_8));
		SVNURL svn = SVNRepositoryFactory.createLocalRepository(tmp.newFolder(), true, false);
		SVNClientManager.newInstance().getCommitClient().doImport(pages, svn, "admin page", null, false, false, SVNDepth.INFINITY);
		File stored = new File(rr, "Groups/G1/" + project + "/reports/xml/scrum-data.xml");
		stored.getParentFile().mkdirs();
		Files.copy(new File("../example/scrum/" + project + "/scrum-data.xml").toPath(), stored.toPath());
		CalculateMojo mojo = new CalculateMojo();
		set(mojo, "project", MavenRun.project(project.toLowerCase(), pages));
		set(mojo, "session", MavenRun.exampleServerSession(rr, "repo", svn.toString(), "login", "admin", "password", "admin"));
		set(mojo, "adminPage", "scrum.admin.properties");
		mojo.execute();
		return FactBaseSerializationTool.getInstance().load(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stored));
	}

	/** The values of the keys under the prefix, null for those not stored. */
	private static String values(IFactBase fb, String prefix, String... keys) {
		StringBuilder values = new StringBuilder();
		for (String key : keys) {
			IValueFactElement fact = (IValueFactElement) fb.findElement(prefix + key);
			values.append(fact == null ? null : fact.getValue()).append(' ');
		}
		return values.toString().trim();
	}

	private static String trend(IFactBase fb, String id) {
		ITrendValueFactElement trend = (ITrendValueFactElement) fb.findElement(id);
		return trend == null ? null : trend.getTrendValues().toString();
	}

	@Test
	public void durationPageAtSprintStart() throws Exception {
		IFactBase fb = run("P1", page("P1").replace("sprint-phase=regular", "sprint-phase=start"));
		assertEquals("scrum-2 2026-12-14 2026-12-24", values(fb, "", "current-sprint", "scrum-2/sprint-start", "scrum-2/sprint-end"));
		String[] keys = { "team-capacity", "estimated-planned-work", "remaining-planned-work", "estimated-planned-done", "velocity",
				"done-items", "done-user-stories", "estimated-focus-factor", "computed-focus-factor" };
		// A's only done item is a task of a story planned in the sprint, which is not counted
		assertEquals("10.0 4.0 3.0 1.0 null 0 0 0.4 0.1", values(fb, "scrum-2/A/", keys));
		assertEquals("8.0 3.5 2.0 1.5 null 1 1 0.4375 0.1875", values(fb, "scrum-2/B/", keys));
		assertEquals("{2026-12-14=4.0, 2026-12-15=null, 2026-12-16=null, 2026-12-17=null, 2026-12-18=null, "
				+ "2026-12-21=null, 2026-12-22=null, 2026-12-23=null, 2026-12-24=0.0}", trend(fb, "scrum-2/A-ideal-progress"));
		// the stories' remaining 3d, 2d and 7h, their tasks left out
		assertEquals("5.875 5.875", values(fb, "", "R1/remaining-release-work", "scrum-2/remaining-release-work/R1"));
		assertEquals("{2026-12-11 (scrum-1)=8.375, 2026-12-24 (scrum-2)=5.875}", trend(fb, "R1/release-progress"));
		assertEquals("{2026-12-24 (scrum-2)=5.875, ~ + 1=null, ~ + 2=null, ~ + 3=0.0}", trend(fb, "R1/release-prediction"));
		assertEquals("{2026-12-24 (scrum-2)=5.875, ~ + 1=null, ~ + 2=0.0}", trend(fb, "R1/release-capacity"));
		assertEquals("{2026-12-24 (scrum-2)=5.875, ~ + 1=0.0}", trend(fb, "R1/release-plan"));
		assertNull(trend(fb, "R1/release-velocity"));
	}

	@Test
	public void storyPointsPageInTheSprint() throws Exception {
		IFactBase fb = run("P2", page("P2"));
		String[] keys = { "team-capacity", "estimated-planned-work", "remaining-planned-work", "velocity", "normalized-velocity",
				"done-items", "done-user-stories", "computed-focus-factor" };
		// P2-804's 8 points split by its tasks' estimates: 3d of 4d left
		assertEquals("null null 6.0 2.0 2.5 0 0 null", values(fb, "scrum-2/A/", keys));
		assertEquals("null null 5.0 3.0 4.6875 1 1 null", values(fb, "scrum-2/B/", keys));
		assertEquals("{}", trend(fb, "scrum-2/A-real-progress"));
		// 8 and 5 points, and P2-809's tasks' 3h and 4h: 7h round up to 8 points
		assertEquals("21.0", values(fb, "", "R1/remaining-release-work"));
		assertEquals("{2026-12-24 (scrum-2)=21.0, ~ + 1=null, ~ + 2=null, ~ + 3=null, ~ + 4=null, ~ + 5=null, ~ + 6=null, ~ + 7=0.0}",
				trend(fb, "R1/release-prediction"));
		// 21 points at scrum-1's velocity of 5 + 3, and at a capacity of 18 days * 0.1 * 8 hours
		assertEquals("{2026-12-24 (scrum-2)=21.0, ~ + 1=null, ~ + 2=null, ~ + 3=0.0}", trend(fb, "R1/release-velocity"));
		assertEquals("{2026-12-24 (scrum-2)=21.0, ~ + 1=null, ~ + 2=0.0}", trend(fb, "R1/release-capacity"));
	}

	@Test(timeout = 60000)
	public void releaseWithoutCapacityIsNotPredicted() throws Exception {
		IFactBase fb = run("P1", page("P1").replace("teamCapacityFactor=0.3", "teamCapacityFactor=0"));
		assertEquals("{2026-12-24 (scrum-2)=5.875}", trend(fb, "R1/release-capacity"));
	}
}
