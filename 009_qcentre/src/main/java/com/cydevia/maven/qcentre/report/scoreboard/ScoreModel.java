/*
 * Wraps a score fact base around one total element, found by id ("Total" unless given). It reads
 * the total's score rounded to two decimals and lists its children as the report facts. When no
 * total is held, the score is NaN and the list is empty. The static helpers turn any fact value
 * into a rounded double, and the view classes call them for each row.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

import com.cydevia.maven.qcentre.util.ReportsException;
import com.cydevia.qcentre.factbase.IBaseElement;
import com.cydevia.qcentre.factbase.IFactBase;
import com.cydevia.qcentre.factbase.IValueFactElement;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ScoreModel {

    protected static final String SCORE_RULE_TYPE = "execution"; //$NON-NLS-1$

    protected IFactBase scoreFactbase;

    protected IValueFactElement totalElement;

    public ScoreModel(IFactBase factbase) {
        this(factbase, "Total");
    }

    public ScoreModel(IFactBase factbase, String total) {
        this.scoreFactbase = factbase;
        // The cast result is kept even when null, and the getters below check for that case.
        totalElement = (IValueFactElement) scoreFactbase.findElement(total);
    }

    /**
     * A Number is used as is and a numeric String is parsed, so "0.756" gives 0.76. Any other
     * value, or a string that doesn't parse, scores 0.
     */
    public static double getValueFactElementScore(IValueFactElement element) {
        Number score = null;
        Object obj = element.getValue();
        if (obj instanceof Number) {
            score = (Number) obj;
        } else if (obj instanceof String) {
            try {
                score = Double.valueOf(obj.toString());
            } catch (NumberFormatException e) {
                // do nothing
            }
        }
        if (score == null) {
            return 0;
        }
        return roundToHundreds(score.doubleValue());
    }

    public static double roundToHundreds(double val) {
        // NaN and infinity are returned unchanged, because BigDecimal.valueOf rejects them with
        // NumberFormatException.
        if (Double.isInfinite(val) || Double.isNaN(val)) {
            return val;
        }
        // Rounds the decimal form half-up to two decimals, so 0.126 gives 0.13 and 1.005 gives 1.01.
        return BigDecimal.valueOf(val).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public IValueFactElement getTotalElement() {
        return totalElement;
    }

    public double getTotalScore() {
        if (totalElement == null) {
            // NaN marks a missing total, and ScoreUtil shows it as "N/A".
            return Double.NaN;
        }
        return getValueFactElementScore(totalElement);
    }

    public List getReportValueFacts() {
        List res = new ArrayList();

        if (totalElement == null) {
            return res;
        }

        IBaseElement[] elems = totalElement.getChildren();

        for (int i = 0; i < elems.length; i++) {
            // Each child must be an IValueFactElement, or this cast throws ClassCastException.
            IValueFactElement reportInfo = (IValueFactElement) elems[i];
            res.add(reportInfo);
        }

        return res;
    }

    public String getRuleTitle(IBaseElement object) throws ReportsException {
        return object.getId();
    }

}
