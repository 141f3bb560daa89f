/*
 * Builds or extends a per-artifact trend fact base from the current source-check aggregate.
 * createTestTrend loads the stored trend or creates an empty one, adds the current coverage and
 * test-result figures under the aggregate's date tag, and stores the trend back. TestCoverage and
 * TestRatio each read one value element from the aggregate fact base, parse its string counts into
 * ints, normalise the tag to a hyphenated form and derive a percentage, which their render methods
 * format for display. putTrendTestElement is the one write path into the trend, keying each value
 * by date tag.
 */
package com.cydevia.maven.plugins.qcentre.projectscore;

import com.cydevia.core.util.logging.Logger;
import com.cydevia.maven.qcentre.factbase.renderers.PercentageFormatter;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.ITrendValueFactElement;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;
import com.cydevia.qcentre.factbase.tools.render.BasicElementRenderer;

import java.io.IOException;
import java.text.Collator;

/**
 * Assembles a Test-Trend  factbase, which contains Code Coverage and Test-Success ratio values.
 */
public class TestDataAssembler {

	/**
	 * Repository id of the per-artifact fact base that both nested parsers read their counts from.
	 */
	public static final String SOURCE_CHECK_AGGREGATE = "processaudit/project-level/source-check-aggregate";
    /**
     * Repository id under which the accumulated trend is loaded and stored, one per artifact.
     */
    public static final String SOURCE_CHECK_AGGREGATE_TREND = "processaudit/project-level/source-check-aggregate-trend";
    public static final String OVERALL_TEST_COVERAGE = "overall-test-coverage";
    public static final String OVERALL_TEST_RESULTS = "overall-test-results";
    public static final String PROVIDER = "ProjectQuality";
    public static final String TOTAL_EL = "TOTAL";

    /**
     * Shared by all calls; putTrendTestElement uses it to create trend elements that are not yet
     * in the fact base.
     */
    private static FactBaseFactory factory = FactBaseFactory.getInstance();

    public IFactBase assemble(String artifactId) {
        return createTestTrend(artifactId);
    }					
	
	public static IFactBase createTestTrend(String artifactId) {
        IFactBase trend = null;
		try {
			// A trend that cannot be read fails the update, so that no new one is stored over it.
			trend = FactBaseRepository.getFactBaseRepository().loadFactBase(SOURCE_CHECK_AGGREGATE_TREND, artifactId, null, false);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}	
		// No stored trend yet, so an empty one is created with the tag "trend" and filled by the
		// updates below.
		if (trend == null) {
			trend = FactBaseFactory.getInstance().createFactBase(SOURCE_CHECK_AGGREGATE_TREND, artifactId,
					"trend");
		}
		
		// Both series are written into the same in-memory trend before the single store call, so
		// one stored version carries both updates.
		updateTestCoverageTrend(artifactId, trend);
		updateTestRatioTrend(artifactId, trend);
		
		try {
			// Storage failures are rethrown unchecked, so a caller of assemble sees the failure
			// instead of receiving a trend that was not saved.
			FactBaseRepository.getFactBaseRepository().storeFactBase(trend, false, false);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return trend;
	}
	
	/**
	 * Extracts code coverage information from references
	 */
	public static class TestCoverage {
		
		public int numberOfValidLines = 0;
		public int numberOfCoveredLines = 0;
		
		public String dateTag = null;
		
		/**
		 * Sums the line counts and keeps whichever date tag the default-locale Collator orders
		 * last; a null own tag always takes the other's.
		 */
		public void aggregate(TestCoverage coverage) {
			numberOfValidLines += coverage.numberOfValidLines;
			numberOfCoveredLines += coverage.numberOfCoveredLines;
			if (dateTag == null || ((Collator.getInstance().compare(dateTag, coverage.dateTag) < 0))) {
				dateTag = coverage.dateTag;
			}
		}
		
		/**
		 * Percentage of valid lines that are covered, e.g. 150 covered of 200 valid gives
		 * 100*150/200 = 75.0; zero valid lines gives NaN rather than a division error.
		 */
		public double getCoverage() {
			if (numberOfValidLines != 0) {
				return (double)(100 * numberOfCoveredLines) / numberOfValidLines;
			} else {
				return Double.NaN;
			}
		}
	
		public static TestCoverage parse(String artifactId, IFactBaseRepository factBaseRepository) {
			IFactBase factBase = getTestsFB(artifactId, factBaseRepository);
			// Returns null when the aggregate does not exist or could not be loaded, so callers
			// treat "no data" and "load error" alike.
			if (factBase == null) {
				return null;
			}
			return parse((IValueFactElement) factBase.findElement(OVERALL_TEST_COVERAGE));
		}
		
		public static IFactBase getTestsFB(String artifactId, IFactBaseRepository factBaseRepository) {
			// Checking existence first avoids a load attempt, and the error it would log, for
			// artifacts that were never aggregated.
			if (!factBaseRepository.exists(SOURCE_CHECK_AGGREGATE, artifactId, null, false)) {
				return null;
			}
			try {
				return factBaseRepository.loadFactBase(SOURCE_CHECK_AGGREGATE, artifactId, null, false);
			} catch (IOException e) {
				Logger.getLogger(TestCoverage.class).error(e.getLocalizedMessage(), e);
				return null;
			}
		}
		
		public static TestCoverage parse(IValueFactElement tr) {
			if (tr != null) {
				TestCoverage coverage = new TestCoverage();
				// Properties are stored as strings; a missing one defaults to "0", while a
				// non-numeric value throws NumberFormatException.
				coverage.numberOfValidLines = Integer.valueOf((String) tr.getPropertyValue("number-of-valid-lines", "0"));
				coverage.numberOfCoveredLines = Integer.valueOf((String) tr.getPropertyValue("number-of-covered-lines", "0"));
				String tag = tr.getFactBase().getTag();
				// A tag without a hyphen is read as eight compact digits and reformatted, e.g.
				// "12345678" becomes "1234-56-78"; such a tag must have at least eight characters
				// or substring throws.
				if (tag.indexOf("-") == -1) {
					tag = tag.substring(0, 4) + "-" + tag.substring(4, 6) + "-" + tag.substring(6, 8);
				}
				coverage.dateTag = tag;
				return coverage;
			} else {
				return null;
			}
		}

		public static String render(String projectId, boolean navigable) {		
			// The same link is passed as both URL arguments to the formatter; a non-navigable
			// render passes null for both.
			String url = navigable ? "/cydevia/#/project/" + projectId + "/quality/testing" : null;
			
			PercentageFormatter percentageFormatter = new PercentageFormatter();
			try {
				TestCoverage coverage = parse(projectId, FactBaseRepository.getFactBaseRepository());
				// Zero or negative valid lines are shown as "N/A" instead of the NaN or
				// meaningless percentage getCoverage would give.
				if (coverage == null || coverage.numberOfValidLines <= 0) {
					return "N/A";
				}
				return percentageFormatter.render(coverage.getCoverage(), url, url);
			} catch (RuntimeException e) {
				return "N/A";
			}
		}		
	}
	
	/**
	 * Updates code coverage information from references
	 */
	public static void updateTestCoverageTrend(String projectId, IFactBase trend) {
		TestCoverage coverage = TestCoverage.parse(projectId, FactBaseRepository.getFactBaseRepository());
		// Without an aggregate nothing is written, so the trend keeps its earlier points
		// unchanged.
		if (coverage != null) {
			putTrendTestElement(trend, "test-coverage.number-of-covered-lines", "Covered Lines", coverage.dateTag, new Integer(coverage.numberOfCoveredLines));
			putTrendTestElement(trend, "test-coverage.number-of-valid-lines", "Valid Lines", coverage.dateTag, new Integer(coverage.numberOfValidLines));
			// All three points share the aggregate's date tag, so the covered, valid and ratio
			// series stay aligned per point.
			putTrendTestElement(trend, "test-coverage.ratio", "Unit Test Coverage", coverage.dateTag, new Double(coverage.getCoverage()));
		}
	}
	
	/**
	 * Updates test-results ratio information from references
	 */
	public static void updateTestRatioTrend(String projectId, IFactBase trend) {
		try {
			TestRatio testRatio = TestRatio.parse(projectId, FactBaseRepository.getFactBaseRepository());
			// Every point in this series is keyed by the tag of the aggregate the counts came
			// from.
			String tag = testRatio.dateTag;
			putTrendTestElement(trend, "test-sucess-ratio.testsCount", "Tests Count", tag, new Integer(testRatio.testsCount));
			putTrendTestElement(trend, "test-sucess-ratio.errorsCount", "Errors Count", tag, new Integer(testRatio.errorsCount));
			putTrendTestElement(trend, "test-sucess-ratio.failuresCount", "Failures Count", tag, new Integer(testRatio.failuresCount));
			// Any exception here is swallowed, so a failure in the ratio update does not stop
			// createTestTrend from storing the coverage update.
			putTrendTestElement(trend, "test-sucess-ratio.ratio", "Unit Test Success Ratio", tag, new Double(testRatio.getSuccessRatio()));
		} catch (Exception e) {}
		

	}
		
	/**
	 * Extracts test-results information from references
	 */
	public static class TestRatio {
		
		public int testsCount = 0;
		public int errorsCount = 0;
		public int failuresCount = 0;
		
		public String dateTag = null;
		
		/**
		 * Same merge rule as TestCoverage.aggregate: counts are summed and the Collator-latest
		 * date tag is kept.
		 */
		public void aggregate(TestRatio ratio) {
			testsCount += ratio.testsCount;
			errorsCount += ratio.errorsCount;
			failuresCount += ratio.failuresCount;
			if (dateTag == null || ((Collator.getInstance().compare(dateTag, ratio.dateTag) < 0))) {
				dateTag = ratio.dateTag;
			}
		}
		
		public double getSuccessRatio() {
			if (testsCount != 0) {			
				// Errors and failures both count against success, e.g. 40 tests with 2 errors and
				// 3 failures gives 100 - 500/40 = 87.5; zero tests gives NaN.
				return 100.0 - (double)(100 * (errorsCount + failuresCount)) / testsCount;
			} else {
				return Double.NaN;
			}
		}
	
		public static TestRatio parse(String artifactId, IFactBaseRepository factBaseRepository) {
			IFactBase factBase = getTestsFB(artifactId, factBaseRepository);
			if (factBase == null) {
				return null;
			}
			return parse((IValueFactElement) factBase.findElement(OVERALL_TEST_RESULTS));
		}
		
		public static IFactBase getTestsFB(String artifactId, IFactBaseRepository factBaseRepository) {
			if (!factBaseRepository.exists(SOURCE_CHECK_AGGREGATE, artifactId, null, false)) {
				return null;
			}
			try {
				return factBaseRepository.loadFactBase(SOURCE_CHECK_AGGREGATE, artifactId, null, false);
			} catch (IOException e) {
				Logger.getLogger(TestCoverage.class).error(e.getLocalizedMessage(), e);
				return null;
			}
		}
		
		public static TestRatio parse(IValueFactElement tr) {
			if (tr != null) {
				TestRatio ratio = new TestRatio();
				// Counts default to "0" when absent, so an element without them yields zero tests
				// and an N/A rendering.
				ratio.testsCount = Integer.valueOf((String) tr.getPropertyValue("testsCount", "0"));
				ratio.errorsCount = Integer.valueOf((String) tr.getPropertyValue("errorsCount", "0"));
				ratio.failuresCount = Integer.valueOf((String) tr.getPropertyValue("failuresCount", "0"));
				String tag = tr.getFactBase().getTag();
				// Same tag normalisation as TestCoverage.parse, keeping both series on identical
				// keys.
				if (tag.indexOf("-") == -1) {
					tag = tag.substring(0, 4) + "-" + tag.substring(4, 6) + "-" + tag.substring(6, 8);
				}
				ratio.dateTag = tag;
				return ratio;
			} else {
				return null;
			}
		}

		public static String render(String projectId, boolean navigable) {		
			String url = navigable ? "/cydevia/#/project/" + projectId + "/quality/testing" : null;
			
			PercentageFormatter percentageFormatter = new PercentageFormatter();
			try {
				TestRatio testRatio = parse(projectId, FactBaseRepository.getFactBaseRepository());
				// No tests, or a missing aggregate, renders as "N/A" rather than NaN.
				if (testRatio == null || testRatio.testsCount <= 0) {
					return "N/A";
				}
				return percentageFormatter.render(testRatio.getSuccessRatio(), url, url);
			} catch (RuntimeException e) {
				return "N/A";
			}
		}		
	}
	/**
	 * put trend element
	 */
	public static ITrendValueFactElement putTrendTestElement(IFactBase factBase, String id, String label, String tag,
			Object value) {
		// Reuses an existing element with this id, so each series grows over successive runs
		// instead of being recreated.
		ITrendValueFactElement trendValueFactElement = (ITrendValueFactElement) factBase.findElement(id);
		if (trendValueFactElement == null) {
			// New elements are attached under the fact base's root element, using the id both as
			// element id and as name.
			trendValueFactElement = factory.createTrendValueFactElement(id, "source-check-aggregate",
					id, "trend", factBase.getRootElement());
		}
		// The label is set on every call, so a changed label replaces the old one on an existing
		// element.
		BasicElementRenderer.setLabelProperty(trendValueFactElement, label);
		// Values are keyed by date tag, so a second run for the same tag overwrites that point
		// instead of adding a duplicate.
		trendValueFactElement.getTrendValues().put(tag, value);

		return trendValueFactElement;
	}	
}
