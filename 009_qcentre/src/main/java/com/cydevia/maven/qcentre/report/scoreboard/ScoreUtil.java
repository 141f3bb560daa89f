/*
 * Turns a score fraction into a small HTML table with one cell. The cell shows the score as a
 * whole percent on a background color picked by tenths of the score. NaN shows "N/A" on grey. The
 * shorter overloads fill in isReport and isTitle as false and the width as "90px", then pass on to
 * the four-argument form.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

public class ScoreUtil {

    public static String getStrScore(double score) {
        return getStrScore(score, false, false);
    }

    public static String getStrScore(double score, String width) {
        return getStrScore(score, false, false, width);
    }

    public static String getStrScore(double score, boolean isReport, boolean isTitle) {
        return getStrScore(score, isReport, isTitle, "90px");
    }

    public static String getStrScore(double score, boolean isReport, boolean isTitle, String width) {
        StringBuffer res = new StringBuffer();
        // NaN becomes the sentinel -1, so a real score of -1 also shows "N/A".
        if (Double.isNaN(score)) {
            score = -1;
        }
        String color = null;

        // The ten bands are closed ranges stepped by 0.1, such as 0.11 to 0.20. Any two-decimal
        // score from 0 to 1, as ScoreModel produces, lands in exactly one band. A value outside
        // every band, and not -1, leaves color null.
        if (score >= 0 && score <= 0.1) {
            color = "210,72,72"; //$NON-NLS-1$
        } else if (score >= 0.11 && score <= 0.20) {
            color = "231,138,149"; //$NON-NLS-1$
        } else if (score >= 0.21 && score <= 0.30) {
            color = "246,213,180"; //$NON-NLS-1$
        } else if (score >= 0.31 && score <= 0.40) {
            color = "253,231,130"; //$NON-NLS-1$
        } else if (score >= 0.41 && score <= 0.50) {
            color = "249,253,130"; //$NON-NLS-1$
        } else if (score >= 0.51 && score <= 0.60) {
            color = "254,252,97"; //$NON-NLS-1$
        } else if (score >= 0.61 && score <= 0.70) {
            color = "231,242,176"; //$NON-NLS-1$
        } else if (score >= 0.71 && score <= 0.80) {
            color = "213,231,127"; //$NON-NLS-1$
        } else if (score >= 0.81 && score <= 0.90) {
            color = "191,209,156"; //$NON-NLS-1$
        } else if (score >= 0.91 && score <= 1.00) {
            color = "139,175,68"; //$NON-NLS-1$
        } else if (score == -1) {
            color = "239, 239, 239"; //$NON-NLS-1$
        }

        String strScore = null;
        if (score != -1) {
            // The cast truncates instead of rounding, so 0.756 becomes 75.6, then 75, then "75%".
            strScore = String.valueOf((int) (score * 100));
            strScore = strScore + '%';
        } else {
            strScore = "N/A"; //$NON-NLS-1$
        }
        String height = ""; //$NON-NLS-1$
        // isReport bolds the text and sets the height to 26px, or to 30px when isTitle is also
        // set. isTitle has no effect without isReport.
        if (isReport) {
            strScore = "<b>" + strScore + "</b>"; //$NON-NLS-1$ //$NON-NLS-2$
            height = "height='26px'"; //$NON-NLS-1$
            if (isTitle) {
                height = "height='30px'"; //$NON-NLS-1$
            }
        }

        // The height attribute is empty unless isReport is set. width goes into the markup
        // unchanged, as in the default "90px".
        res.append("<table " + height + " width=\"" + width + "\" cellpadding=\"0\" cellspacing=\"0\">"); //$NON-NLS-1$
        res.append("	<tr>"); //$NON-NLS-1$
        res.append("		<td align=\"center\" width=\"100%\" style=\"border: 1px solid #C0DAEA; background: rgb(" + color + ");\">"); //$NON-NLS-1$ 
        res.append("			" + strScore); //$NON-NLS-1$
        res.append("		</td>"); //$NON-NLS-1$
        res.append("	</tr>"); //$NON-NLS-1$
        res.append("</table>"); //$NON-NLS-1$
        return res.toString();
    }
}
