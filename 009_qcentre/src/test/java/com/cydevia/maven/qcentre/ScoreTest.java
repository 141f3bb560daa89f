/*
 * Checks ScoreModel over a small score fact base built in memory, and the HTML that ScoreUtil
 * writes for a score. The fact helper puts a fact either under the root or under the Total fact,
 * so Total must be created before the rules.
 */
package com.cydevia.maven.qcentre;

import static org.junit.Assert.*;

import com.cydevia.maven.qcentre.report.scoreboard.ScoreModel;
import com.cydevia.maven.qcentre.report.scoreboard.ScorePortletPart;
import com.cydevia.maven.qcentre.report.scoreboard.ScoreUtil;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;
import com.cydevia.qcentre.factbase.assemble.FactBaseFactory;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

/**
 * The total score of a score fact base and how a score is shown.
 */
public class ScoreTest {

	private static final FactBaseFactory FACTORY = FactBaseFactory.getInstance();

	/**
	 * With underRoot false the parent is looked up by the id Total, so Total must exist before any
	 * child is added.
	 */
	private static IValueFactElement fact(String id, Object value, IFactBase fb, boolean underRoot) {
		IValueFactElement fact = FACTORY.createValueFactElement(id, "Score", "Group", fb.getTag(),
				underRoot ? fb.getRootElement() : fb.findElement("Total"));
		fact.setValue(value);
		return fact;
	}

	@Test
	public void totalScoreIsRoundedAndItsChildrenAreTheRules() {
		IFactBase fb = FACTORY.createFactBase("processaudit/project-level/score-check", "P1", "2024-05-02");
		fact("Total", new Double(0.125), fb, true);
		IValueFactElement tests = fact("Tests", "0.874", fb, false);
		IValueFactElement manual = fact("Manual Check", "n/a", fb, false);

		ScoreModel model = new ScoreModel(fb);
		// The total 0.125 is rounded to two places, giving 0.13.
		assertEquals(0.13, model.getTotalScore(), 0);
		// The report facts are the two children of Total.
		assertEquals(2, model.getReportValueFacts().size());
		// A string value is parsed and rounded, so '0.874' gives 0.87, and 'n/a' gives 0.
		assertEquals(0.87, ScoreModel.getValueFactElementScore(tests), 0);
		assertEquals(0, ScoreModel.getValueFactElementScore(manual), 0);

		// Naming a total fact that does not exist gives a NaN total and no rules, and the portlet
		// then writes no report table.
		ScoreModel none = new ScoreModel(fb, "Missing");
		assertTrue(Double.isNaN(none.getTotalScore()));
		assertTrue(none.getReportValueFacts().isEmpty());
		StringWriter page = new StringWriter();
		new ScorePortletPart(none, false).execute(new PrintWriter(page));
		assertFalse(page.toString().contains("class=\"report\""));
	}

	@Test
	public void scoreIsShownAsAColouredPercentage() {
		// 0.875 is shown as 87%, so the fraction is cut, not rounded.
		String score = ScoreUtil.getStrScore(0.875);
		assertTrue(score.contains("87%"));
		assertTrue(score.contains("rgb(191,209,156)"));
		// Without the two flags no height is set; with them, a NaN score shows N/A in a grey cell
		// 30px high.
		assertFalse(score.contains("height"));
		// A low score such as 0.05 takes a red colour.
		assertTrue(ScoreUtil.getStrScore(0.05).contains("rgb(210,72,72)"));

		String none = ScoreUtil.getStrScore(Double.NaN, true, true);
		assertTrue(none.contains("<b>N/A</b>"));
		assertTrue(none.contains("rgb(239, 239, 239)"));
		assertTrue(none.contains("height='30px'"));
	}
}
