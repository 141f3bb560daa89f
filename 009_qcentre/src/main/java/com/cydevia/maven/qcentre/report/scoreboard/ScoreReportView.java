package com.cydevia.maven.qcentre.report.scoreboard;

import java.io.PrintWriter;

/**
 * The page of a score fact base: the total score beside the title, then the radar chart of the
 * chart data at chartDataUrl, then the parts.
 */
public class ScoreReportView extends BasicReport {

    private static final String RADAR_CHART = "/cydevia/ria/" + CopyResource.CHARTS_FOLDER + "/FC_2_3_Radar.swf";

    private final ScoreModel model;

    private final String chartDataUrl;

    public ScoreReportView(PrintWriter out, ScoreModel model, String title, String chartDataUrl) {
        super(out, title);
        this.model = model;
        this.chartDataUrl = chartDataUrl;
    }

    protected void writeHeader() {
        super.writeHeader();
        out.println("<embed src=\"" + RADAR_CHART + "\" flashvars=\"&dataURL=" + chartDataUrl
                + "\" type=\"application/x-shockwave-flash\" quality=\"high\" width=\"100%\" height=\"300\">");
    }

    protected void writeTitleCells() {
        out.println("		<td class=\"pl pr0\" nowrap=\"nowrap\">" + ScoreUtil.getStrScore(model.getTotalScore(), true, true) + "</td>");
    }
}
