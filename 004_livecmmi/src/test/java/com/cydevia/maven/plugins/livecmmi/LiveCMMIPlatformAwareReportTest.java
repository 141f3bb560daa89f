/*
 * Runs the LiveCMMI report goal end to end against a file-based server folder. The folder holds
 * one group, one project, one user, one time point and one work item. The test checks the ratings
 * written into the project's HTML page in the reports repository.
 */
package com.cydevia.maven.plugins.livecmmi;

import static org.junit.Assert.assertEquals;

import static com.cydevia.maven.builder.MavenRun.set;

import com.cydevia.maven.builder.MavenRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LiveCMMIPlatformAwareReportTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void writesTheProjectsPageWithEveryProcessAreaRated() throws Exception {
        File server = tmp.newFolder("server");
        Files.write(new File(server, "g.xml").toPath(), ("<alm><user id='u' password='pw'/><group id='G1'>"
                + "<project id='P1' location='/Groups/G1/P1/.cydevia/project.xml' users='u'>"
                + "<timePoint id='t' time='2027-01-31'/><workItem id='P1-1' type='requirement' accepted='accepted'/>"
                + "</project></group></alm>").getBytes(StandardCharsets.UTF_8));
        File rr = tmp.newFolder("rr");
        LiveCMMIPlatformAwareReport mojo = new LiveCMMIPlatformAwareReport();
        set(mojo, "project", MavenRun.project("p1", tmp.getRoot()));
        set(mojo, "session", MavenRun.session(rr, "cydevia.build.calc.support.0", "u", "cydevia.build.calc.support.1", "pw",
                "cydevia.build.calc.support.2", server.toURI().toString(),
                "cydevia.build.calc.support.4", tmp.newFolder("work").getPath()));
        // A single execute call both reads the server folder and writes the page; no other Mojo
        // runs first.
        mojo.execute();
        String page = new String(Files.readAllBytes(new File(rr, "Groups/G1/P1/reports/html/livecmmi.html").toPath()), StandardCharsets.UTF_8);
        List<String> areas = new ArrayList<String>();
        // Each area heading contributes its first two words and its percentage, e.g. a heading
        // that starts with "ENG REQM" and ends with ": 54%" gives "ENG REQM 54".
        for (Matcher m = Pattern.compile("<h2>(\\S+ \\S+) .*: (\\d+)%</h2>").matcher(page); m.find();) {
            areas.add(m.group(1) + " " + m.group(2));
        }
        assertEquals("[ENG REQM 54, MAN PP 30, MAN PMC 44, MAN SAM 13, SUP MA 49, SUP PPQA 26, SUP CM 53]", areas.toString());
        // The page heading carries the overall rating, followed by the count of the single work
        // item in g.xml.
        assertEquals(true, page.contains("<h1>LiveCMMI: 38%</h1>\n<p>1 work items;"));
    }
}
