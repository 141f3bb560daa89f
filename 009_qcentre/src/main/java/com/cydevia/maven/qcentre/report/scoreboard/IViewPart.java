/*
 * Contract for a report section that writes its HTML to a supplied writer;
 * GroupEntitiesQualityPart implements it.
 */
package com.cydevia.maven.qcentre.report.scoreboard;

import java.io.PrintWriter;

public interface IViewPart {
    
    public void execute(PrintWriter writer);

}
