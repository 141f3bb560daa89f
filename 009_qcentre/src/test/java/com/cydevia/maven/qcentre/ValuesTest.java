/*
 * Checks Distribution, PercentValue and the HTML bar of DistributionFormatter. The tests cover how
 * integer counts become start and size percentages that add up to 100, how values compare, and how
 * labels and links are escaped. assertShares checks the start, size and index of each value in
 * order.
 */
package com.cydevia.maven.qcentre;

import static org.junit.Assert.*;

import com.cydevia.maven.qcentre.factbase.renderers.DistributionFormatter;
import com.cydevia.maven.qcentre.gauges.values.IDistributionValue;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.PercentValue;
import com.cydevia.maven.qcentre.gauges.values.impl.ValueMetaData;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;

import java.util.Collections;

import org.junit.Test;

/**
 * Distribution shares, as the gauges build them and the renderers draw them.
 */
public class ValuesTest {

	/**
	 * Values are walked in key order, so the expected arrays must follow that order and hold at
	 * least as many entries as there are values.
	 */
	private static void assertShares(Distribution distribution, int[] starts, int[] sizes) {
		IDistributionValue[] values = distribution.getValues();
		for (int i = 0; i < values.length; i++) {
			assertEquals(starts[i], values[i].getStartPercent());
			assertEquals(sizes[i], values[i].getSizePercent());
			assertEquals(i, values[i].getIndex());
		}
	}

	@Test
	public void sharesAddUpToAHundred() {
		Distribution distribution = Distribution.createIntDistribution(new String[] { "a", "b", "c" }, new int[] { 1, 1, 1 });
		// Three equal counts are 33.3 percent each, yet the sizes 33, 34 and 33 still add up to
		// 100. Each start is the sum of the sizes before it: 0, 33, and 33 + 34 = 67.
		assertShares(distribution, new int[] { 0, 33, 67 }, new int[] { 33, 34, 33 });
		assertEquals("[1;1;1]", distribution.getAsString());
		// getValue by key returns the same object as the array holds, and an unknown key gives
		// null.
		assertSame(distribution.getValues()[1], distribution.getValue("b"));
		assertNull(distribution.getValue("d"));
		assertFalse(distribution.isEmpty());
		Distribution same = Distribution.createIntDistribution(new String[] { "a", "b", "c" }, new int[] { 1, 1, 1 });
		// Equal keys and counts give equal distributions and hash codes, and one changed count
		// breaks equality.
		assertEquals(same, distribution);
		assertEquals(same.hashCode(), distribution.hashCode());
		assertFalse(same.equals(Distribution.createIntDistribution(new String[] { "a", "b", "c" }, new int[] { 1, 2, 1 })));

		// When every count is zero, each share is 0 and the distribution counts as empty.
		Distribution zeros = Distribution.createIntDistribution(0, 0);
		assertShares(zeros, new int[] { 0, 0 }, new int[] { 0, 0 });
		assertTrue(zeros.isEmpty());
	}

	@Test
	public void percentValueSplitsIntoPositiveAndNegative() {
		PercentValue percent = new PercentValue(0.456, "Planning");
		// 0.456 gives a positive share of 46 and a negative share of 54 that starts at 46.
		assertShares(percent, new int[] { 0, 46 }, new int[] { 46, 54 });
		// The whole percent is 45, cut from 45.6, while the share above is rounded to 46; the text
		// therefore shows 45 and 55.
		assertEquals(45, percent.getPercent());
		assertEquals("[45;55]", percent.getAsString());
		// A value made with a score category has a score, and one made without a category has
		// none.
		assertTrue(percent.hasScore());
		assertEquals(0.456, percent.getScore(), 0);
		assertEquals("Planning", percent.getScoreCategory());
		assertFalse(new PercentValue(0.5).hasScore());
		// Equality ignores the category, so a value without one equals the value with 'Planning'.
		assertEquals(new PercentValue(0.456), percent);
	}

	@Test
	public void distributionBarEscapesLabelsAndLinks() {
		FactBaseFactory factory = FactBaseFactory.getInstance();
		IFactBase fb = factory.createFactBase("workitems-data", "P1", "2024-05-02");
		IValueFactElement types = factory.createValueFactElement("Types", "Test", "Types", fb.getTag(), fb.getRootElement());
		IValueFactElement open = factory.createValueFactElement("open", "Test", "Type", fb.getTag(), types);
		open.setValue(new Integer(2));
		// The label holds quotes and angle brackets, and the url holds an apostrophe and an
		// ampersand, so that escaping is exercised.
		open.setProperty("label", "\"Open\" <b>");
		open.setProperty("url", "/items?q='a'&b");
		String bar = new DistributionFormatter().getHTMLContentLabel(types);
		// In the title attribute, quotes and brackets become entities. In the single-quoted href,
		// the apostrophe becomes &#39; and & becomes &amp;, and the count 2 is the link text.
		assertTrue(bar, bar.contains("<td title=\"&quot;Open&quot; &lt;b&gt;\" "));
		assertTrue(bar, bar.contains("href='/items?q=&#39;a&#39;&amp;b'>2</a>"));
	}

	@Test
	public void metaDataReachesTheValueOfEachKey() {
		// Keys and counts are given as alternating pairs.
		Distribution distribution = Distribution.createIntDistribution("open", 2, "closed", 3);
		IValueMetaData open = new ValueMetaData("Open", null);
		// The metadata map covers only open, so the value of closed gets no metadata.
		distribution.setMetaData(new DistributionValueMetaData("State", Collections.singletonMap("open", open)));
		assertEquals("State", distribution.getMetaData().getLabel());
		// The metadata object for a key is handed through unchanged, as assertSame checks.
		assertSame(open, distribution.getValue("open").getValue().getMetaData());
		assertNull(distribution.getValue("closed").getValue().getMetaData());
	}
}
