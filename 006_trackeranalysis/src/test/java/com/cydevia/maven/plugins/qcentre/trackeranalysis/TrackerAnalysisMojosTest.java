/*
 * Builds a Subversion repository once per class from the example's commit folders, then runs the
 * Maven goals against it with one shared session and checks the fact bases and files they write
 * under rr. Every goal goes through run, which hands the mojo a project and that session. Results
 * come back through the global fact base repository via load, value and score. Nothing is cleared
 * between tests, so each test first runs the calculations whose output it reads. The later tests
 * call single gauges, GaugeEval, the distribution creator and Traceability directly, using a
 * caching client built on the same session.
 */
package com.cydevia.maven.plugins.qcentre.trackeranalysis;

import static com.cydevia.maven.builder.MavenRun.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.alm.ws.client.types.tracker.EnumOptionId;
import com.cydevia.alm.ws.client.types.tracker.LinkedWorkItem;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.MavenRun;
import com.cydevia.maven.builder.SVNClientHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.DistributionGaugeCreator;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.EstimateAccuracyGauge;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.GaugeContext;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.GaugeEval;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.MostAssignedToIndividualGauge;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.Traceability;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.TraceabilityCache;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.WorkItemsGaugeContext;
import com.cydevia.maven.plugins.qcentre.trackeranalysis.gauges.WorkItemsPlanningAccuracyGauge;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.maven.qcentre.gauges.IGaugeContext;
import com.cydevia.maven.qcentre.gauges.IPathValueGauge;
import com.cydevia.maven.qcentre.gauges.IValueGauge;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.IValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValue;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.DoubleValue;
import com.cydevia.maven.qcentre.gauges.values.impl.IntValue;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;
import com.cydevia.qcentre.factbase.tools.DateTagUtils;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The goals on the example's server data, mapping file and SVN history (committed here in the order
 * of example/svn/commits, as example/run.sh does), then the rules of the gauges they rest on.
 */
public class TrackerAnalysisMojosTest {

	/**
	 * Class-wide folder holding the working copy, the repository and rr; it is deleted only after
	 * the last test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Folder passed to the session; the goals write fact bases, collections and pages here, and
	 * read reads from it.
	 */
	private static File rr;

	/**
	 * One session for all tests, so the fact bases they store are shared and build on each other.
	 */
	private static MavenSession session;

	/**
	 * Runs before any test because the session built at its end needs the repository URL.
	 */
	@BeforeClass
	public static void makeRepository() throws Exception {
		File wc = tmp.newFolder("wc");
		// The repository starts empty; the working copy below is checked out from it and fills it
		// commit by commit.
		SVNURL url = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("svn"), true, false);
		SVNClientManager svn = SVNClientManager.newInstance();
		// Checks out the empty HEAD at infinite depth so later doAdd and doCommit calls have a
		// versioned root to work in.
		svn.getUpdateClient().doCheckout(url, wc, SVNRevision.HEAD, SVNRevision.HEAD, SVNDepth.INFINITY, false);
		// The path is resolved against the working directory, so the tests must run from the
		// module folder; each remaining line becomes one commit, in file order.
		for (String commit : Files.readAllLines(Paths.get("../example/svn/commits"))) {
			// Lines starting with "#" are comments in the list and produce no commit.
			if (!commit.startsWith("#")) {
				// The first space-separated word names the folder holding that commit's file tree;
				// the whole line is kept as the message.
				Path from = Paths.get("../example/svn", commit.split(" ")[0]);
				// The stream is cast to an Iterable through a method reference so a plain for-each
				// can walk it and let IOException escape.
				for (Path p : (Iterable<Path>) Files.walk(from)::iterator) {
					// Mirrors each path below the commit folder to the same relative place in the
					// working copy.
					Path to = wc.toPath().resolve(from.relativize(p).toString());
					// Only files are copied; parent folders are made as needed, and files from
					// earlier commits are overwritten but never removed, so each commit adds or
					// changes files.
					if (!Files.isDirectory(p)) {
						Files.createDirectories(to.getParent());
						Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
				// force true lets the add run over files that are already versioned, so only new
				// ones get scheduled.
				svn.getWCClient().doAdd(wc, true, false, false, SVNDepth.INFINITY, false, false);
				// Commits the whole working copy with the list line as message, so the revision
				// order matches the list order.
				svn.getCommitClient().doCommit(new File[] {wc}, false, commit, null, null, false, false, SVNDepth.INFINITY);
			}
		}
		rr = tmp.newFolder("rr");
		// Built last, once the repository URL exists; every test reuses this session and rr.
		session = MavenRun.exampleServerSession(rr, "repo", url.toString(), "login", "admin", "password", "admin");
	}

	/**
	 * Sets the mojo's project for the artifact id, rooted at the temporary folder, and the shared
	 * session, then runs it; any failure fails the test.
	 */
	private static void run(AbstractMojo mojo, String artifactId) throws Exception {
		set(mojo, "project", MavenRun.project(artifactId, tmp.getRoot()));
		set(mojo, "session", session);
		mojo.execute();
	}

	private static IFactBase load(String id, String artifactId) throws Exception {
		// Goes through the global repository, which aTrendThatFailsToLoadIsNotStoredOver swaps out
		// for the length of that test.
		return FactBaseRepository.getFactBaseRepository().loadFactBase(id, artifactId, null, false);
	}

	/**
	 * Fails with a ClassCastException or NullPointerException when the element is missing or holds
	 * no Number.
	 */
	private static double value(IFactBase fb, String id) {
		return ((Number) ((IValueFactElement) fb.findElement(id)).getValue()).doubleValue();
	}

	/**
	 * Reads the "score" property the evaluation stores on scored elements.
	 */
	private static double score(IFactBase fb, String id) {
		return ((Number) fb.findElement(id).getPropertyValue("score")).doubleValue();
	}

	/**
	 * Reads a file under rr as UTF-8 text, so a missing file fails the test.
	 */
	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(rr, path).toPath()), "UTF-8");
	}

	@Test
	public void calculateGaugesTheConfiguredMetricsAndFoldsTheirScoresIntoTotal() throws Exception {
		// The first run calculates from scratch and stores the revision it reached; the second run
		// starts from it.
		run(new CalculateMojo(), "p1");
		// again, from the stored revision on: the estimates and the planning accuracy go incrementally
		run(new CalculateMojo(), "p1");
		IFactBase fb = load("workitems-data", "P1");

		// P1's planned items: P1-1 (2d, 1d left, 1d spent), P1-2 (1d, 0h, 1d) and P1-4 (1h, 0h, 2h)
		Element estimates = DOMHelper.parseDocument(new ByteArrayInputStream(Files.readAllBytes(
				new File(rr, "Groups/G1/P1/.reports/xml/collections/WorkItem-ESTIMATES.xml").toPath())), null).getDocumentElement();
		// The three estimates in the comment total 25 hours, kept in milliseconds.
		assertEquals(String.valueOf(25 * 3600000L), estimates.getAttribute("initialEstimate"));
		// Time spent plus time left comes to 26 hours, one more than estimated.
		assertEquals(String.valueOf(3600000L), estimates.getAttribute("difference"));
		// 25 estimated against 26 worked gives 25/26, and the project plan accuracy must come out
		// the same.
		assertEquals(25 / 26.0, value(fb, "ESTIMATE-ACCURACY.pos"), 1e-9);
		assertEquals(25 / 26.0, value(fb, "PROJECT-PLAN-ACCURACY.pos"), 1e-9);
		// Of the three planned items, only P1-4 took longer than its estimate, so it is the one
		// incorrect item listed in the collection.
		assertEquals(2, value(fb, "WORKITEMS-PLANNING-ACCURACY.correct"), 0);
		assertEquals(1, value(fb, "WORKITEMS-PLANNING-ACCURACY.incorrect"), 0);
		assertTrue(read("Groups/G1/P1/.reports/xml/collections/WorkItem-WORKITEMS-PLANNING-ACCURACY.xml").contains("P1-4"));

		// P2-1 is linked to a revision; P2-101 only back to P2-113, no requirement, which fails with it
		run(new CalculateMojo(), "p2");
		IFactBase p2 = load("workitems-data", "P2");
		// P2-1 counts as traceable and P2-101 as untraceable, one each.
		assertEquals(1, value(p2, "REQUIREMENTS-TRACEABILITY.traceable"), 0);
		assertEquals(1, value(p2, "REQUIREMENTS-TRACEABILITY.untraceable"), 0);
		// a revision's items lead through their links to a requirement that the coverage query finds
		assertTrue(value(fb, "COMMITS-TRACEABILITY.traceable") > 0);
		// The BY-STATUS score is the share of verified-done items among open, reopened and
		// verified-done.
		assertEquals(value(fb, "BY-STATUS.verified-done") / (value(fb, "BY-STATUS.open") + value(fb, "BY-STATUS.reopened")
				+ value(fb, "BY-STATUS.verified-done")), score(fb, "BY-STATUS"), 1e-9);
		assertEquals("Progress", fb.findElement("BY-STATUS").getPropertyValue("score-category"));
		// The target under MAI is stored as a User object, not as a number.
		assertTrue(((IValueFactElement) fb.findElement("MAI/target")).getValue() instanceof User);
		assertEquals("Unresolved", fb.findElement("RESOLVED-UNRESOLVED.UNRESOLVED").getPropertyValue("label"));

		// A category element carries the type "Planning-SCORE", and its value is the mean of its
		// members' scores.
		assertEquals("Planning-SCORE", fb.findElement("Planning").getType());
		// Four member scores, each weighted equally.
		assertEquals((score(fb, "PLANNING-COVERAGE") + score(fb, "ESTIMATE-ACCURACY") + score(fb, "PROJECT-PLAN-ACCURACY")
				+ score(fb, "WORKITEMS-PLANNING-ACCURACY")) / 4, value(fb, "Planning"), 1e-9);
		// Total is the plain mean of the three category values.
		assertEquals((value(fb, "Planning") + value(fb, "Traceability") + value(fb, "Progress")) / 3, value(fb, "Total"), 1e-9);

		ITrendValueFactElement trend = (ITrendValueFactElement) load("workitems-trend-data", "P1").findElement("OPEN-DEFECTS");
		// The trend stores today's OPEN-DEFECTS under today's tag with the same value as the data
		// fact base.
		assertEquals(value(fb, "OPEN-DEFECTS"), ((Number) trend.getTrendValues().get(DateTagUtils.todayTag())).doubleValue(), 0);
	}

	@Test
	public void aggregateFoldsTheProjectsFactsIntoTheGroupsAndAveragesTheirTotals() throws Exception {
		// Both projects are calculated first so the group has two entities to fold.
		run(new CalculateMojo(), "p1");
		run(new CalculateMojo(), "p2");
		run(new AggregateMojo(), "g1");
		// The group's fact base is stored under its project-group id, not under the artifact id
		// g1.
		IFactBase fb = load("workitems-data", "{ProjectGroup}G1");
		IFactBase p1 = load("workitems-data", "P1");
		IFactBase p2 = load("workitems-data", "P2");
		// ALL must equal RESOLVED plus UNRESOLVED after folding, so the parts and the whole stay
		// consistent.
		assertEquals(value(fb, "RESOLVED-UNRESOLVED.RESOLVED") + value(fb, "RESOLVED-UNRESOLVED.UNRESOLVED"), value(fb, "ALL"), 0);
		assertEquals(2, fb.find("entity").length);
		// Totals and category values are averaged over the two projects; STORY-POINTS is summed
		// instead.
		assertEquals((value(p1, "Total") + value(p2, "Total")) / 2, value(fb, "Total"), 1e-9);
		assertEquals((value(p1, "Planning") + value(p2, "Planning")) / 2, value(fb, "Planning"), 1e-9);
		// The group's Planning element carries no url property.
		assertNull(fb.findElement("Planning").getPropertyValue("url"));
		assertEquals(value(p1, "STORY-POINTS") + value(p2, "STORY-POINTS"), value(fb, "STORY-POINTS"), 0);
	}

	@Test
	public void reportWritesTheConfiguredRowsWithTheCategoryScoresAsPercents() throws Exception {
		run(new CalculateMojo(), "p1");
		run(new ReportMojo(), "p1");
		String page = read("Groups/G1/P1/reports/html/workitems-qc-overview.html");
		// Percentages are formatted in the default locale with at most two fraction digits, so the
		// test matches the page whatever locale it runs in.
		NumberFormat percent = NumberFormat.getPercentInstance();
		percent.setMaximumFractionDigits(2);
		assertTrue(page, page.contains("Total score"));
		assertTrue(page, page.contains(percent.format(value(load("workitems-data", "P1"), "Planning"))));
		// Query links must appear with the ampersand escaped, never bare.
		assertTrue(page, page.contains("&amp;personal=all") && !page.contains("&personal=all"));
	}

	@Test
	public void reportAggregatedWritesTheRadarAndAPageWithTheGroupsProjects() throws Exception {
		run(new CalculateMojo(), "p1");
		run(new CalculateMojo(), "p2");
		run(new AggregateMojo(), "g1");
		run(new ReportAggregatedMojo(), "g1");
		// The radar file must hold a chart element.
		assertTrue(read("Groups/G1/reports/charts/workitems-qc-radar.xml").contains("<chart "));
		String page = read("Groups/G1/reports/html/workitems-qc-overview.html");
		// The group page lists both projects by label.
		assertTrue(page, page.contains("Project 1") && page.contains("Project 2"));
	}

	@Test
	public void aTrendThatFailsToLoadIsNotStoredOver() throws Exception {
		final List<String> calls = new ArrayList<String>();
		IFactBaseRepository repository = FactBaseRepository.getFactBaseRepository();
		// The proxy records the name of every method called on the repository and makes
		// loadFactBase throw an IOException; every other call returns null.
		FactBaseRepository.init((IFactBaseRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IFactBaseRepository.class}, (p, m, a) -> {
					calls.add(m.getName());
					if (m.getName().equals("loadFactBase")) {
						throw new IOException("unreadable");
					}
					return null;
				}));
		try {
			// updateTrend must load the existing trend first; when that fails, it must stop.
			WorkItemStatisticsTrendProcessor.updateTrend(FactBaseFactory.getInstance().createFactBase("workitems-data", "P1", "2026-12-17"));
			// fail throws an AssertionError, which is not a RuntimeException, so it is not caught
			// below.
			fail();
		} catch (RuntimeException e) {
			// Only the load was called, so no store followed the failed load.
			assertEquals("[loadFactBase]", calls.toString());
		} finally {
			// Restores the real repository so later tests load and store as before.
			FactBaseRepository.init(repository);
		}
	}

	private static Element entry(String xml) throws Exception {
		// Parses a snippet as UTF-8 and returns its root element, ready for the gauge and
		// traceability builders.
		return DOMHelper.parseDocument(new ByteArrayInputStream(xml.getBytes("UTF-8")), null).getDocumentElement();
	}

	/**
	 * A gauge that returns the given value for any location and context, with no category and no
	 * metadata, so runGauge can be tested apart from queries.
	 */
	private static IPathValueGauge gauge(final String key, final IValue value) {
		return new IPathValueGauge() {
			public String getCategory() {
				return null;
			}

			public String getKey() {
				return key;
			}

			public IValue gaugeValue(ILocation location, IGaugeContext context) {
				return value;
			}

			public IValueMetaData getValueMetaData(ILocation location) {
				return null;
			}
		};
	}

	@Test
	public void gaugeEvalTakesBuiltInKeysAndTypedEntriesAndTurnsValuesIntoElements() throws Exception {
		WSClientHelper.IWSClient ws = WSClientHelper.createCachingWSClient(session, true);
		// Evaluation over the example server through the caching client; no gauge here reaches the
		// repository.
		GaugeEval eval = new GaugeEval("WorkItemsAnalysis", new GaugeContext(ws), new SystemStreamLog(), session, null, ws);
		// Four entries: MAI is a built-in key, one entry has no value, one has an unknown type,
		// and DEFECTS is a plain int query.
		Document doc = entry("<c><metrics><entry><key>MAI</key><value type='int'><query>x</query></value></entry>"
				+ "<entry><key>NO-VALUE</key></entry><entry><key>ODD</key><value type='odd'/></entry>"
				+ "<entry><key>DEFECTS</key><value type='int'><query>type:defect</query></value></entry></metrics></c>").getOwnerDocument();
		List<String> keys = new ArrayList<String>();
		for (Object g : eval.getGauges(doc)) {
			keys.add(((IValueGauge) g).getKey());
		}
		// The entries with no value or with an unknown type are dropped, and the rest keep their
		// order.
		assertEquals(Arrays.asList("MAI", "DEFECTS"), keys);
		// MAI becomes the built-in gauge even though its entry declares type int.
		assertTrue(eval.getGauges(doc).get(0) instanceof MostAssignedToIndividualGauge);

		IFactBase fb = FactBaseFactory.getInstance().createFactBase("workitems-data", "P1", "2026-01-02");
		// Parts a=3 and b=1; only a gets query metadata, so b is stored without a query or label.
		Distribution split = new Distribution(new IDistributionValue[] {new DistributionValue(new IntValue(3), null, "a"),
				new DistributionValue(new IntValue(1), null, "b")});
		split.setMetaData(new DistributionValueMetaData("Split", Collections.<String, IValueMetaData>singletonMap("a",
				new QueryValueMetaData("A", null, "P1", "type:task"))));
		// The score, its category and the trendable flag set here all end up as properties of the
		// SPLIT element.
		split.setHasScore(true);
		split.setScore(0.75);
		split.setScoreCategory("Planning");
		// The last argument true marks SPLIT as trendable.
		eval.runGauge(gauge("SPLIT", split), Location.getLocation("/Groups/G1/P1"), fb, true);
		// A NaN value is stored as 0, and with false it carries no trendable flag.
		eval.runGauge(gauge("NONE", new DoubleValue(Double.NaN)), Location.getLocation("/Groups/G1/P1"), fb, false);
		// The nested IntValue 2 becomes a separate MOST/target element beside the main value 5.
		eval.runGauge(gauge("MOST", new IntValue(5, new IntValue(2))), Location.getLocation("/Groups/G1/P1"), fb, false);

		assertEquals("distribution", fb.findElement("SPLIT").getPropertyValue("kind"));
		assertEquals("Split", fb.findElement("SPLIT").getPropertyValue("label"));
		assertEquals(0.75, score(fb, "SPLIT"), 0);
		assertEquals("Planning", fb.findElement("SPLIT").getPropertyValue("score-category"));
		// The flag is stored as the string "true".
		assertEquals("true", fb.findElement("SPLIT").getPropertyValue(GaugeEval.TRENDABLE));
		assertEquals(3, value(fb, "SPLIT.a"), 0);
		assertEquals("type:task", fb.findElement("SPLIT.a").getPropertyValue("query"));
		assertEquals("A", fb.findElement("SPLIT.a").getPropertyValue("label"));
		assertEquals(1, value(fb, "SPLIT.b"), 0);
		assertEquals(0, value(fb, "NONE"), 0);
		assertEquals(null, fb.findElement("NONE").getPropertyValue(GaugeEval.TRENDABLE));
		assertEquals(5, value(fb, "MOST"), 0);
		assertEquals(2, value(fb, "MOST/target"), 0);
	}

	@Test
	public void aDistributionsScoreIsItsExpressionOverItsValuesAndNoneOrNaNWhenThatFails() throws Exception {
		WSClientHelper.IWSClient ws = WSClientHelper.createCachingWSClient(session, true);
		// Creates distribution gauges from entry elements; gaugeValue runs below with no context.
		DistributionGaugeCreator creator = new DistributionGaugeCreator(ws, new SystemStreamLog());
		ILocation p1 = Location.getLocation("/Groups/G1/P1");
		String queries = "<query id='d'>type:defect</query><query id='t'>type:task</query>";
		// The score expression refers to the query parts by id, so the score is d over d plus t
		// for the counts the server returns.
		Distribution byQueries = (Distribution) creator.createGauge(entry("<entry><key>Q</key><value type='distribution'>" + queries
				+ "<score category='Mix'><expression>${d} / (${d} + ${t})</expression></score></value></entry>")).gaugeValue(p1, null);
		double d = ((IntValue) byQueries.getValue("d").getValue()).getNumberValue();
		double t = ((IntValue) byQueries.getValue("t").getValue()).getNumberValue();
		assertEquals("Mix", byQueries.getScoreCategory());
		assertEquals(d / (d + t), byQueries.getScore(), 1e-9);

		// The expression refers to a part that does not exist, so it cannot be evaluated.
		IValue failed = creator.createGauge(entry("<entry><key>Q</key><value type='distribution'>" + queries
				+ "<score category='Mix'><expression>${none}</expression></score></value></entry>")).gaugeValue(p1, null);
		// A distribution built from queries drops its score when the expression fails.
		assertFalse(failed.hasScore());
		// A distribution over an enumeration keeps a score, and the assertions below require it to
		// be NaN.
		IValue failedEnum = creator.createGauge(entry("<entry><key>E</key><value type='distribution' enumeration='status'>"
				+ "<score category='Mix'><expression>${none}</expression></score></value></entry>")).gaugeValue(p1, null);
		assertTrue(failedEnum.hasScore());
		assertTrue(Double.isNaN(failedEnum.getScore()));
	}

	@Test
	public void traceabilityFollowsOnlyLinksWhoseRoleMatchesAndNoneWithoutLinks() throws Exception {
		WSClientHelper.IWSClient ws = WSClientHelper.createCachingWSClient(session, true);
		// Traceability instances built from the same context share this cache.
		TraceabilityCache cache = TraceabilityCache.getInstance(new GaugeContext(ws));
		// Work items are addressed by this prefix plus their id.
		String objects = "subterra:data-service:objects:P1/{WorkItem}";
		// a link with no role is not followed, and with no links element no link is
		WorkItem item = new WorkItem(objects + "P1-2", false);
		item.setLinkedWorkItems(new LinkedWorkItem[] {new LinkedWorkItem(null, objects + "P1-3"),
				new LinkedWorkItem(new EnumOptionId("parent"), objects + "P1-1")});
		// Only links whose role is listed under links are followed, so the link to P1-3 with no
		// role is skipped.
		WorkItem[] next = new Traceability(ws, cache, entry("<value><links><link id='parent'/></links></value>")).getNextLevel(item);
		assertEquals(1, next.length);
		assertEquals(objects + "P1-1", next[0].getUri());
		// Without a links element no link is followed, even with a coverage query present.
		assertEquals(0, new Traceability(ws, cache, entry("<value><coverageQuery>x</coverageQuery></value>")).getNextLevel(item).length);
	}

	@Test
	public void estimatesComeWithoutAContextAndStayWhenTheServerAnswersNoItems() throws Exception {
		final WSClientHelper.IWSClient ws = WSClientHelper.createCachingWSClient(session, true);
		String stored = "Groups/G1/P1/.reports/xml/collections/WorkItem-ESTIMATES.xml";
		// Removing the stored totals forces a full calculation.
		new File(rr, stored).delete();
		// The gauge runs with no context, reading from the server through the client.
		new EstimateAccuracyGauge(session, ws).gaugeValue("P1", null);
		String totals = read(stored);
		assertTrue(totals, totals.contains("initialEstimate=\"" + 25 * 3600000L + "\""));
		// from the stored totals on, still with no context
		new EstimateAccuracyGauge(session, ws).gaugeValue("P1", null);
		assertEquals(totals, read(stored));

		// incrementally, every item changed, from a server that answers no items for them
		final TrackerWebService tracker = ws.getTrackerService();
		final ClassLoader loader = getClass().getClassLoader();
		// Forwards every call to the real client except getTrackerService, which returns a tracker
		// proxy whose queryWorkItems answers null and which forwards everything else.
		WSClientHelper.IWSClient nulls = (WSClientHelper.IWSClient) Proxy.newProxyInstance(loader, new Class[] {WSClientHelper.IWSClient.class},
				(p, m, a) -> !m.getName().equals("getTrackerService") ? m.invoke(ws, a) : Proxy.newProxyInstance(loader,
						new Class[] {TrackerWebService.class}, (q, n, b) -> n.getName().equals("queryWorkItems") ? null : n.invoke(tracker, b)));
		// The override reports every work item as changed, by querying all item URIs through the
		// real client.
		WorkItemsGaugeContext ctx = new WorkItemsGaugeContext(SVNClientHelper.getSVNRepository(session), nulls, "1", null) {
			public Collection<SubterraURI> getChangedWorkItemUris() throws MetricsException {
				return QueryUtils.doItemUrisQuery(ws, "*:*", null);
			}
		};
		// With every item changed but no items returned, the stored totals must stay as they were.
		new EstimateAccuracyGauge(session, nulls).gaugeValue("P1", ctx);
		assertEquals(totals, read(stored));
		// The planning accuracy gauge must still return a value from the same empty answers.
		assertNotNull(new WorkItemsPlanningAccuracyGauge(session, nulls).gaugeValue("P1", ctx));
	}
}
