/*
 * Drives each goal the way Maven would, by injecting project and session and calling execute.
 * Inputs are either example fact bases copied into a project's processaudit folder or fact bases
 * built and stored in code. Results are checked as fact bases reloaded from the repository, or as
 * HTML and chart files read from the group's folders. The aggregated report test runs aggregate
 * first, because it reads the group fact base that aggregate stores.
 */
package com.cydevia.maven.plugins.qcentre.projectscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.cydevia.maven.builder.MavenRun.set;

import com.cydevia.maven.builder.MavenRun;
import com.cydevia.maven.qcentre.QCentreStartup;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.tools.DateTagUtils;

import java.io.File;
import java.nio.file.Files;

import org.apache.maven.execution.MavenSession;
import org.apache.maven.plugin.AbstractMojo;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The four goals on the example's group G1 and its projects, with the process-audit fact bases of
 * example/processaudit in a fresh reports repository.
 */
public class ProjectScoreMojosTest {

	private static final String SCORE_CHECK = AggregateMojo.SCORE_CHECK;

	/**
	 * Owner id under which group-level fact bases are stored and loaded, unlike a project id such
	 * as P1.
	 */
	private static final String GROUP = "{ProjectGroup}G1";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private MavenSession session;

	@Before
	public void setUp() {
		// The temporary root serves as the reports repository, so paths built by file() and the
		// Mojos' output agree.
		session = MavenRun.exampleServerSession(tmp.getRoot());
		// Passing null drops any repository installed earlier, such as the proxy
		// TestDataAssemblerTest installs, before QCentre starts on this session.
		FactBaseRepository.init(null);
		QCentreStartup.init(session);
	}

	/** Places the example's process-audit fact base of the project, as the process-audit tool does. */
	private void place(String project, String name) throws Exception {
		File dir = file(project + "/reports/xml/processaudit/project-level");
		dir.mkdirs();
		// Files.copy fails when the target exists, so each fact base can be placed only once per
		// test.
		Files.copy(new File("../example/processaudit/" + project + "/" + name + ".xml").toPath(), new File(dir, name + ".xml").toPath());
	}

	private File file(String path) {
		return new File(tmp.getRoot(), "Groups/G1/" + path);
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(file(path).toPath()), "UTF-8");
	}

	private void run(AbstractMojo mojo, String artifactId) throws Exception {
		set(mojo, "project", MavenRun.project(artifactId, tmp.getRoot()));
		set(mojo, "session", session);
		mojo.execute();
	}

	/** The fact base as stored, read anew from the reports repository. */
	private IFactBase load(String id, String owner) throws Exception {
		FactBaseRepository.init(null);
		QCentreStartup.init(session);
		return FactBaseRepository.getFactBaseRepository().loadFactBase(id, owner, null, false);
	}

	private static double value(IFactBase fb, String id) {
		return ((Number) ((IValueFactElement) fb.findElement(id)).getValue()).doubleValue();
	}

	private static Object point(IFactBase fb, String id, String tag) {
		return ((ITrendValueFactElement) fb.findElement(id)).getTrendValues().get(tag);
	}

	@Test
	public void calculateBuildsTheTestTrend() throws Exception {
		place("P1", "source-check-aggregate");
		run(new CalculateMojo(), "p1");
		// The trend is stored under the project id P1 and keyed by the date tag of the placed fact
		// base.
		IFactBase trend = load(TestDataAssembler.SOURCE_CHECK_AGGREGATE_TREND, "P1");
		assertEquals(900, point(trend, "test-coverage.number-of-covered-lines", "2026-11-20"));
		assertEquals(75.0, point(trend, "test-coverage.ratio", "2026-11-20"));
		assertEquals(95.0, point(trend, "test-sucess-ratio.ratio", "2026-11-20"));
	}

	@Test
	public void aggregateFoldsTheProjectsScoresAndCoverage() throws Exception {
		for (String p : new String[] { "P1", "P2" }) {
			place(p, "score-check");
			place(p, "source-check-aggregate");
		}
		run(new AggregateMojo(), "g1");
		IFactBase fb = load(SCORE_CHECK, GROUP);
		// weighted means over the projects: (0.9 * 3 + 0.5 * 1) / 4, (0.6 + 0.8) / 2, (0.8 + 0.5) / 2
		assertEquals(0.8, value(fb, "Requirements Management"), 1e-9);
		assertEquals(0.7, value(fb, "Configuration Management"), 1e-9);
		assertEquals(0.65, value(fb, "Unit Testing"), 1e-9);
		// Total is the plain mean of the three area means, not weighted by project.
		assertEquals((0.8 + 0.7 + 0.65) / 3, value(fb, "Total"), 1e-9);
		assertEquals(0.82, value(fb, "P1/Total"), 1e-9);
		assertEquals("Group 1", fb.getRootElement().getPropertyValue("label"));
		IBaseElement coverage = load(TestDataAssembler.SOURCE_CHECK_AGGREGATE, GROUP).findElement("overall-test-coverage");
		assertEquals("2000", coverage.getPropertyValue("number-of-valid-lines"));
		assertEquals("1400", coverage.getPropertyValue("number-of-covered-lines"));
		// Coverage sums lines over both projects, 1400 of 2000, giving 70% at the tag of the day
		// the aggregation runs.
		assertEquals(70.0, point(load(TestDataAssembler.SOURCE_CHECK_AGGREGATE_TREND, GROUP), "test-coverage.ratio", DateTagUtils.todayTag()));
	}

	/** Unscored checks (negative, NaN) count neither in the sum nor in the weight; weight 1 by default. */
	@Test
	public void aggregateWeighsScoredChecksOnly() throws Exception {
		FactBaseFactory factory = FactBaseFactory.getInstance();
		// P1 has A=0.4 and an unscored B of -1; P2 has A=0.8 and an unscored B of NaN.
		double[][] scores = { { 0.4, -1 }, { 0.8, Double.NaN } };
		for (int i = 0; i < 2; i++) {
			IFactBase fb = factory.createFactBase(SCORE_CHECK, "P" + (i + 1), "2026-11-20");
			IValueFactElement total = factory.createValueFactElement("Total", "Score", "Total", "2026-11-20", fb.getRootElement());
			IValueFactElement a = factory.createValueFactElement("A", "Score", "Group", "2026-11-20", total);
			a.setValue(scores[i][0]);
			factory.createValueFactElement("B", "Score", "Group", "2026-11-20", total).setValue(scores[i][1]);
			if (i == 1) {
				// Only P2's A carries a weight, and P1's A takes the default of 1, so A = (0.4 +
				// 0.8 * 3) / 4 = 0.7.
				a.setProperty("weight", 3);
			}
			FactBaseRepository.getFactBaseRepository().storeFactBase(fb, false, false);
		}
		run(new AggregateMojo(), "g1");
		IFactBase fb = load(SCORE_CHECK, GROUP);
		assertEquals((0.4 + 0.8 * 3) / 4, value(fb, "A"), 1e-9);
		// No project scores B, so its mean is NaN, and Total is 0.7 because only A enters it.
		assertTrue(Double.isNaN(value(fb, "B")));
		assertEquals(0.7, value(fb, "Total"), 1e-9);
	}

	@Test
	public void reportWritesTheProjectPages() throws Exception {
		place("P1", "score-check");
		run(new ReportMojo(), "p1");
		String portlet = read("P1/reports/html/qualitycentre-portlet-inner.html");
		assertTrue(portlet.contains("items.table"));
		// The portlet shows P1's Total of 82% first, then each area in order with its percentage.
		assertTrue(portlet.matches("(?s).*<b>Total</b>.*82%.*Requirements Management.*90%.*Configuration Management.*60%.*Unit Testing.*80%.*"));
		String overview = read("P1/reports/html/qualitycentre-overview.html");
		assertTrue(overview.matches("(?s).*Project Score.*82%.*processaudit/radar-Data.xml.*"));
	}

	@Test
	public void reportAggregatedWritesTheRadarChartAndTheGroupPages() throws Exception {
		for (String p : new String[] { "P1", "P2" }) {
			place(p, "score-check");
		}
		run(new AggregateMojo(), "g1");
		run(new ReportAggregatedMojo(), "g1");
		String chart = read("reports/charts/score-check-radar.xml");
		// The chart lists the categories and the three group means from aggregate, in the order of
		// the areas.
		assertTrue(chart.matches("(?s)<\\?xml.*<chart .*<category label=\"Requirements Management\"/>.*<set value=\"0.8\"/><set value=\"0.7\"/><set value=\"0.65\"/></dataset></chart>"));
		String portlet = read("reports/html/qualitycentre-portlet-inner.html");
		// Project names link to each project's quality page, and the group row ends with 72%, the
		// mean of 0.8, 0.7 and 0.65 shown as a whole percentage.
		assertTrue(portlet.matches("(?s).*group.entities.table.*/cydevia/#/project/P1/quality\">Project 1</a>.*90%.*Project 2.*Group 1.*80%.*70%.*65%.*72%.*"));
		String overview = read("reports/html/qualitycentre-overview.html");
		// The group overview points to the chart in the charts folder one level up.
		assertTrue(overview.matches("(?s).*Quality Centre.*72%.*../charts/score-check-radar.xml.*group.entities.table.*"));
	}
}
