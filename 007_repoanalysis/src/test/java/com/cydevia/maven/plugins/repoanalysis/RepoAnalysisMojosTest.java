/*
 * Writes a seven-commit Subversion history with chosen authors and dates, then runs the
 * repository-analysis goals against it and the example server session and checks the stored fact
 * bases, trend and chart. commit edits the repository directly through a commit editor and
 * afterwards sets each revision's date relative to NOW, so the day, week and month windows fall at
 * fixed places. The tests share rr and the session, so each test calculates the projects it reads.
 */
package com.cydevia.maven.plugins.repoanalysis;

import static com.cydevia.maven.builder.MavenRun.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.maven.builder.MavenRun;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.tools.DateTagUtils;
import com.cydevia.subterra.base.location.Location;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNPropertyValue;
import org.tmatesoft.svn.core.SVNRevisionProperty;
import org.tmatesoft.svn.core.auth.BasicAuthenticationManager;
import org.tmatesoft.svn.core.internal.util.SVNDate;
import org.tmatesoft.svn.core.io.ISVNEditor;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.io.diff.SVNDeltaGenerator;

/**
 * The goals on the example's server data and mapping, over a history made here: P1 holds a.txt and
 * src/c.txt beside its .cydevia, tags and nested branches folders; P2 holds b.txt.
 */
public class RepoAnalysisMojosTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * One hour in milliseconds, used both to date the commits and to place the window start.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	/**
	 * Fixed once per class, so commit dates and assertions measure from the same instant.
	 */
	private static final long NOW = System.currentTimeMillis();

	private static File rr;

	private static MavenSession session;

	private static SVNRepository svn;

	@BeforeClass
	public static void makeRepository() throws Exception {
		rr = tmp.newFolder("rr");
		// The second argument true enables revision property changes, which commit needs to
		// rewrite each revision's date.
		svn = SVNRepositoryFactory.create(SVNRepositoryFactory.createLocalRepository(tmp.newFolder("svn"), true, false));
		// Six of the seven commits fall under P1, five by one author and one by the other; three
		// are within a day, four within five days and five within twenty days, which gives the
		// counts asserted below.
		commit("asmith", 40 * 24, "Groups/G1/P2/b.txt");
		commit("jdoe", 40 * 24, "Groups/G1/P1/.cydevia/project.xml");
		commit("jdoe", 20 * 24, "Groups/G1/P1/a.txt");
		commit("asmith", 5 * 24, "Groups/G1/P1/tags/1.0/a.txt");
		commit("jdoe", 2, "Groups/G1/P1/a.txt");
		commit("jdoe", 1, "Groups/G1/P1/src/c.txt");
		commit("jdoe", 1, "Groups/G1/P1/src/branches/1.x/c.txt");
		// The session points at the repository only after all seven commits exist.
		session = MavenRun.exampleServerSession(rr, "repo", svn.getLocation().toString(), "login", "admin", "password", "admin");
	}

	/** Commits one file as the author, dated the given hours ago. */
	private static void commit(String author, long hoursAgo, String path) throws Exception {
		// The editor must open existing folders and add new ones, so each path prefix is checked
		// at HEAD before the edit starts.
		String[] names = path.split("/");
		boolean[] exists = new boolean[names.length];
		for (int i = 0, end = 0; i < names.length; i++) {
			// Finds the next slash; the last name has none, so its prefix is the whole path.
			end = path.indexOf('/', end + 1);
			exists[i] = svn.checkPath(end < 0 ? path : path.substring(0, end), -1) != SVNNodeKind.NONE;
		}
		// The author name recorded in the revision is the user name sent to the local repository.
		svn.setAuthenticationManager(BasicAuthenticationManager.newInstance(author, new char[0]));
		ISVNEditor editor = svn.getCommitEditor("change", null);
		// Opens the root at HEAD, then walks down through the folders one level at a time by full
		// path.
		editor.openRoot(-1);
		String dir = "";
		for (int i = 0; i < names.length - 1; i++) {
			dir += (i > 0 ? "/" : "") + names[i];
			if (exists[i]) {
				editor.openDir(dir, -1);
			} else {
				editor.addDir(dir, null, -1);
			}
		}
		// A file committed again, such as a.txt, is opened and changed instead of added.
		if (exists[names.length - 1]) {
			editor.openFile(path, -1);
		} else {
			editor.addFile(path, null, -1);
		}
		editor.applyTextDelta(path, null);
		// The content is the hours value, so a file committed twice at different ages really
		// changes; the checksum of the sent delta closes the file.
		editor.closeFile(path, new SVNDeltaGenerator().sendDelta(path, new ByteArrayInputStream(("" + hoursAgo).getBytes()), editor, true));
		// One closeDir for each folder of the path and one more for the root.
		for (int i = 0; i < names.length; i++) {
			editor.closeDir();
		}
		long revision = editor.closeEdit().getNewRevision();
		// Replaces the commit time with NOW minus the given hours.
		svn.setRevisionPropertyValue(revision, SVNRevisionProperty.DATE, SVNPropertyValue.create(SVNDate.formatDate(new Date(NOW - hoursAgo * HOUR))));
	}

	private static void run(AbstractMojo mojo, String artifactId) throws Exception {
		set(mojo, "project", MavenRun.project(artifactId, tmp.getRoot()));
		// The session is set only when the mojo has that field.
		try {
			set(mojo, "session", session);
		} catch (NoSuchFieldException e) {
			// ReportMojo has no session
		}
		mojo.execute();
	}

	private static IFactBase load(String id, String artifactId) throws Exception {
		return FactBaseRepository.getFactBaseRepository().loadFactBase(id, artifactId, null, false);
	}

	/**
	 * Returns the raw stored object, so assertions compare Integer, Date or User values directly.
	 */
	private static Object value(IFactBase fb, String id) {
		return ((IValueFactElement) fb.findElement(id)).getValue();
	}

	@Test
	public void calculateCountsFilesChangesAndDevelopersOfTheHistoryAndStoresTheTrend() throws Exception {
		run(new CalculateMojo(), "p1");
		assertTrue(new File(rr, "Groups/G1/P1/reports/xml/repo-analysis.xml").isFile());
		IFactBase fb = load("repo-analysis", "P1");
		assertEquals("Project 1", fb.getRootElement().getPropertyValue("label"));
		String[] ids = {"NOU", "NOF", "NOC", "NOD", "NOCD", "NODD", "NOCW", "NODW", "NOCM", "NODM", "NOC_BY_DEVELOPERS/NOC:jdoe",
				"NOC_BY_DEVELOPERS/NOC:asmith", "MAD"};
		// Expected values in the same order as ids.
		int[] values = {3, 2, 6, 2, 3, 1, 4, 2, 5, 2, 5, 1, 5};
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], values[i], value(fb, ids[i]));
		}
		// The target of the top author is a User resolved from the server, checked by display
		// name.
		assertEquals("John Doe", ((User) value(fb, "MAD/MAD/target")).getName());
		// Compared in whole seconds, since the stored revision date and NOW can differ below that.
		assertEquals(new Date(NOW - HOUR).getTime() / 1000, ((Date) value(fb, "LAT")).getTime() / 1000);

		IFactBase trend = load("repo-trend", "P1");
		assertTrue(new File(rr, "Groups/G1/P1/reports/xml/repo-trend.xml").isFile());
		// Today's trend entry for each of these four ids equals the value just calculated.
		for (String id : new String[] {"NOC", "NOCD", "NOF", "NOD"}) {
			assertEquals(value(fb, id), ((ITrendValueFactElement) trend.findElement(id)).getTrendValues().get(DateTagUtils.todayTag()));
		}
	}

	@Test
	public void aggregateFoldsTheProjectsIntoGroupEntitiesAndSumsTheirFiles() throws Exception {
		run(new CalculateMojo(), "p1");
		run(new CalculateMojo(), "p2");
		run(new AggregateMojo(), "g1");
		assertTrue(new File(rr, "Groups/G1/reports/xml/repo-analysis.xml").isFile());
		IFactBase fb = load("repo-analysis", "{ProjectGroup}G1");
		// One entity for each project in the group.
		assertEquals(2, fb.find("entity").length);
		assertEquals(2, value(fb, "P1/NOF"));
		assertEquals(1, value(fb, "P2/NOC"));
		// The group sums the projects' file counts: 2 from P1 and 1 from P2.
		assertEquals(3.0, ((Number) value(fb, "NOF")).doubleValue(), 0);
		assertEquals(3, value(fb, "NOU"));
	}

	@Test
	public void reportAggregatedWritesOnePieSetPerProject() throws Exception {
		run(new CalculateMojo(), "p1");
		run(new CalculateMojo(), "p2");
		run(new AggregateMojo(), "g1");
		run(new ReportAggregatedMojo(), "g1");
		String chart = new String(Files.readAllBytes(new File(rr, "Groups/G1/reports/charts/repo-statistics-Pie3D.xml").toPath()), "UTF-8");
		assertTrue(chart, chart.contains("caption=\"Project sizes\""));
		// One set per project, in project order, with the values 2 and 1 that make up the group's
		// file count of 3.
		assertTrue(chart, chart.endsWith("\"><set label=\"Project 1\" value=\"2\"/><set label=\"Project 2\" value=\"1\"/></chart>"));
	}

	@Test
	public void reportWritesNothing() throws Exception {
		// Counts every file and folder under rr before and after, so any file the goal writes
		// would change the count.
		long before = Files.walk(rr.toPath()).count();
		run(new ReportMojo(), "p1");
		assertEquals(before, Files.walk(rr.toPath()).count());
	}

	@Test
	public void aWindowCountsTheChangesFromItsStartOn() throws Exception {
		// Reads the history straight from the repository, without a Maven run.
		SvnStatistics stats = new SvnStatistics(svn, Location.getLocation("/Groups/G1/P1"));
		// The window starting exactly five days ago counts the tagged commit at its start plus the
		// three commits of the last two hours, so the start is inclusive.
		assertEquals(4, stats.getNumberOfChanges(NOW - 5 * 24 * HOUR));
	}
}
