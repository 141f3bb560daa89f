package com.cydevia.maven.qcentre.report.scoreboard;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A whole HTML page: its header, then each part in the order it was added. The style sheet and
 * the scripts the parts call (toggleMinMax, selectRow, ...) are those the ALM server serves.
 */
public class BasicReport {

    private static final String[] SCRIPTS = { "toggle.js", "selection.js", "resize.js", "highlight.js" };

    protected final PrintWriter out;

    protected final String title;

    private final List parts = new ArrayList();

    public BasicReport(PrintWriter out, String title) {
        this.out = out;
        this.title = title;
    }

    public void addPart(IViewPart part) {
        parts.add(part);
    }

    /**
     * Writes the page and flushes the writer, so that the caller can read its buffer at once.
     */
    public void execute() {
        out.println("<html>");
        out.println("<head>");
        out.println("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
        out.println("<title>" + title + "</title>");
        out.println("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + CopyResource.DEFAULT_CSS_FILE + "\">");
        for (int i = 0; i < SCRIPTS.length; i++) {
            out.println("<script type=\"text/javascript\" src=\"" + CopyResource.RIA_JS + SCRIPTS[i] + "\"></script>");
        }
        out.println("</head>");
        out.println("<body>");
        writeHeader();
        for (Iterator iterator = parts.iterator(); iterator.hasNext();) {
            ((IViewPart) iterator.next()).execute(out);
        }
        out.println("</body>");
        out.println("</html>");
        out.flush();
    }

    /**
     * The title of the page.
     */
    protected void writeHeader() {
        out.println("<table class=\"valueListTitle\" cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">");
        out.println("	<tr>");
        out.println("		<td class=\"pl\" width=\"100%\"><b>" + title + "</b></td>");
        writeTitleCells();
        out.println("	</tr>");
        out.println("</table>");
    }

    /**
     * Further cells of the title row; none here.
     */
    protected void writeTitleCells() {
    }
}
