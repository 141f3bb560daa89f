/*
 * Tests how TestDataAssembler parses and sums coverage and test-ratio values from single fact-base
 * elements, and how it creates a trend against a repository proxy. Elements are built in memory
 * with only the properties each case needs. Only the last test touches the shared
 * FactBaseRepository, and it restores it.
 */
package com.cydevia.maven.plugins.qcentre.projectscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydevia.maven.plugins.qcentre.projectscore.TestDataAssembler.TestCoverage;
import com.cydevia.maven.plugins.qcentre.projectscore.TestDataAssembler.TestRatio;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;
import com.cydevia.qcentre.factbase.serialization.FactBaseRepository;
import com.cydevia.qcentre.factbase.serialization.IFactBaseRepository;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TestDataAssemblerTest {

	/** An element of a source-check-aggregate fact base of the tag, with the properties given in pairs. */
	private static IValueFactElement element(String tag, String... properties) {
		FactBaseFactory factory = FactBaseFactory.getInstance();
		// Both the fact base and its element receive the tag that parse is expected to return in
		// dashed form.
		IFactBase fb = factory.createFactBase(TestDataAssembler.SOURCE_CHECK_AGGREGATE, "P1", tag);
		IValueFactElement el = factory.createValueFactElement("e", "source-check-aggregate", "e", tag, fb.getRootElement());
		for (int i = 0; i < properties.length; i += 2) {
			el.setProperty(properties[i], properties[i + 1]);
		}
		return el;
	}

	@Test
	public void dateTagsAreDashedAndTheLatestWins() {
		TestCoverage compact = TestCoverage.parse(element("20261120"));
		assertEquals("2026-11-20", compact.dateTag);
		TestRatio dashed = TestRatio.parse(element("2026-11-21"));
		assertEquals("2026-11-21", dashed.dateTag);
		TestRatio sum = new TestRatio();
		sum.aggregate(dashed);
		// The older tag is aggregated second and does not replace the newer one, so the latest tag
		// wins whatever the order.
		sum.aggregate(TestRatio.parse(element("20261120")));
		assertEquals("2026-11-21", sum.dateTag);
	}

	@Test
	public void ratiosArePercentagesAndNaNWithoutLinesOrTests() {
		TestCoverage coverage = TestCoverage.parse(element("2026-11-20", "number-of-valid-lines", "800", "number-of-covered-lines", "500"));
		assertEquals(62.5, coverage.getCoverage(), 1e-9);
		// Aggregation sums lines rather than ratios: (500 + 900) / (800 + 1200) = 70%, whereas the
		// mean of 62.5% and 75% would be 68.75%.
		coverage.aggregate(TestCoverage.parse(element("2026-11-20", "number-of-valid-lines", "1200", "number-of-covered-lines", "900")));
		assertEquals(70.0, coverage.getCoverage(), 1e-9);
		assertTrue(Double.isNaN(TestCoverage.parse(element("2026-11-20")).getCoverage()));
		TestRatio ratio = TestRatio.parse(element("2026-11-20", "testsCount", "240", "errorsCount", "3", "failuresCount", "9"));
		// 240 tests with 3 errors and 9 failures leave 228 passing, which is 95%.
		assertEquals(95.0, ratio.getSuccessRatio(), 1e-9);
		// Without testsCount there is nothing to divide by, so the ratio is NaN.
		assertTrue(Double.isNaN(TestRatio.parse(element("2026-11-20", "errorsCount", "1")).getSuccessRatio()));
	}

	@Test
	public void aTrendThatFailsToLoadIsNotStoredOver() {
		final List<String> calls = new ArrayList<String>();
		FactBaseRepository.init((IFactBaseRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] {IFactBaseRepository.class}, (proxy, m, args) -> {
					calls.add(m.getName());
					if (m.getName().equals("loadFactBase")) {
						throw new IOException("unreadable");
					}
					// Boolean methods answer true and all others answer null, so only loadFactBase
					// fails.
					return m.getReturnType() == boolean.class ? Boolean.TRUE : null;
				}));
		try {
			TestDataAssembler.createTestTrend("P1");
			fail();
		} catch (RuntimeException e) {
			// Only the failed load was called; no store followed the exception.
			assertEquals("[loadFactBase]", calls.toString());
		} finally {
			// Restores the default repository for later tests.
			FactBaseRepository.init(null);
		}
	}
}
