/*
 * Tests CMMIReport on a web-service client built from a dynamic proxy, so each practice rating can
 * be driven by the count returned for each query. Helpers pull the overall and per-area values, or
 * a single practice, out of the report. Anonymous AbstractGoal and AbstractKeyProcessArea
 * subclasses check how practice ratings roll up to goals and areas without any server.
 */
package com.cydevia.maven.plugins.livecmmi.internal;

import static org.junit.Assert.assertEquals;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.alm.ws.client.types.tracker.EnumOption;
import com.cydevia.alm.ws.client.types.tracker.TimePoint;
import com.cydevia.maven.builder.WSClientHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.Test;

public class CMMIReportTest {

    /**
     * A report on project P whose server counts each query, less "project.id:P AND ", with counts
     * (a negative count fails the call), and has the users, time points and work-item types given.
     */
    private static CMMIReport report(final ToIntFunction<String> counts, final int users, final int timePoints,
            final String... types) throws Exception {
        // One handler serves the client and every service the client hands out, because
        // getTrackerService and getProjectService return new proxies over this same handler.
        InvocationHandler server = new InvocationHandler() {
            public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                if (m.getName().equals("getTrackerService") || m.getName().equals("getProjectService")) {
                    return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {m.getReturnType()}, this);
                } else if (m.getName().equals("getTimepoints")) {
                    return new TimePoint[timePoints];
                } else if (m.getName().equals("getProjectUsers")) {
                    return new User[users];
                } else if (m.getName().equals("getAllEnumOptionsForKey")) {
                    EnumOption[] options = new EnumOption[types.length];
                    for (int i = 0; i < types.length; i++) {
                        options[i] = new EnumOption(types[i], types[i], null);
                    }
                    return options;
                }
                // Every other call is taken as a count query whose first argument is the query
                // text, with the project prefix stripped. For example, "project.id:P AND
                // type:task" becomes "type:task", and "project.id:P" alone becomes the empty
                // string.
                int count = counts.applyAsInt(((String) args[0]).replaceFirst("^project.id:P( AND )?", ""));
                if (count < 0) {
                    // A negative count turns into a RemoteException, which lets a test see how the
                    // report copes with a failing server.
                    throw new RemoteException("down");
                }
                return count;
            }
        };
        return new CMMIReport(new SystemStreamLog(), (WSClientHelper.IWSClient) Proxy.newProxyInstance(
                CMMIReportTest.class.getClassLoader(), new Class[] {WSClientHelper.IWSClient.class}, server), "P");
    }

    private static String values(CMMIReport report) {
        List<Integer> areas = new ArrayList<Integer>();
        for (Object area : report.getProcessAreas()) {
            areas.add(((IKeyProcessArea) area).getValue());
        }
        return report.getValue() + " " + areas;
    }

    private static IPractice practice(CMMIReport report, int area, int goal, int practice) {
        IKeyProcessArea kpa = (IKeyProcessArea) report.getProcessAreas().get(area);
        return (IPractice) ((IGoal) kpa.getGoals().get(goal)).getPractices().get(practice);
    }

    private static AbstractGoal goal(final String... values) {
        return new AbstractGoal(null) {
            public String getDescription() {
                return null;
            }

            public List getPractices() {
                // The list is rebuilt on each call and kept in myPractices, which the test reads
                // back afterwards.
                myPractices = new ArrayList();
                for (final String value : values) {
                    myPractices.add(new AbstractPractice() {
                        public String getDescription() {
                            return null;
                        }

                        public String getInternalValue() {
                            if (value == null) {
                                // The exception surfaces in the practice's value as "Could not
                                // evaluate: no data".
                                throw new IllegalStateException("no data");
                            }
                            return value;
                        }
                    });
                }
                return myPractices;
            }
        };
    }

    @Test
    public void goalsScoreRatedPracticesAndAreasAverageRatedGoals() {
        AbstractGoal goal = goal("FI", "LI", "PI", "NI", "N/A", null);
        // Four practices are rated and average to 50; the N/A practice and the one that throws are
        // left out.
        assertEquals(50, goal.getValue());
        assertEquals("Could not evaluate: no data", ((IPractice) goal.myPractices.get(5)).getValue());
        // A goal with no rated practice reports -1, and "see above" counts as unrated too.
        assertEquals(-1, goal("N/A", "see above").getValue());
        final List<IGoal> goals = Arrays.<IGoal>asList(goal("FI", "LI"), goal("N/A"), goal("LI", "PI", "N/A"));
        AbstractKeyProcessArea area = new AbstractKeyProcessArea(null) {
            public String getDescription() {
                return null;
            }

            public List getGoals() {
                return myGoals = goals;
            }
        };
        // The middle goal is -1 and is skipped, so only the first and last goals enter the mean of
        // 67.
        assertEquals(67, area.getValue());
    }

    @Test
    public void reportAveragesItsAreasOverTheProjectsItems() throws Exception {
        assertEquals("28 [11, 16, 41, 10, 44, 23, 53]", values(report(q -> 0, 0, 0)));
        assertEquals("72 [75, 75, 62, 80, 72, 68, 69]", values(report(q -> 10, 1, 1, "task", "noncompliance")));
        CMMIReport failing = report(q -> -1, 1, 1);
        // When every query fails, the work-item count falls back to 0 and the practice is rated
        // NI, instead of the report failing.
        assertEquals(0, failing.getWorkItemsCount());
        assertEquals("NI", practice(failing, 0, 0, 2).getValue());
    }

    @Test
    public void requirementsAreRatedByOwnerDecisionAndCompleteFields() throws Exception {
        StringBuilder ratings = new StringBuilder();
        // Each row holds the total, accepted and typology counts; queries mentioning accepted or
        // typology get the second or third number, and all others get the first.
        for (final int[] c : new int[][] {{0, 0, 0}, {4, 0, 0}, {4, 2, 0}, {4, 4, 3}, {4, 4, 4}}) {
            CMMIReport report = report(q -> q.contains("accepted") ? c[1] : q.contains("typology") ? c[2] : c[0], 0, 0);
            ratings.append(practice(report, 0, 0, 0).getValue()).append(' ');
        }
        // Row by row: no items gives NI, four with none accepted PI, half accepted LI, all
        // accepted but 3 of 4 with typology LI, and all four complete FI.
        assertEquals("NI PI LI LI FI ", ratings.toString());
    }

    @Test
    public void planningCountsTasksWithRisksAndTheShareOfEstimates() throws Exception {
        // One task that also matches the risk query is rated LI and gets the note on risks at
        // index 4. The same task without a risk match is rated PI.
        IPractice scope = practice(report(q -> q.equals("type:task") || q.equals("type:task AND risk:[!* TO ~*]") ? 1 : 0, 0, 0), 1, 0, 0);
        assertEquals("LI", scope.getValue());
        assertEquals("Risks are identified - see WorkItem of type 'Task' where custom field 'Risk' is used",
                ((INote) scope.getNotes().get(4)).getText());
        assertEquals("PI", practice(report(q -> q.equals("type:task") ? 1 : 0, 0, 0), 1, 0, 0).getValue());
        StringBuilder ratings = new StringBuilder();
        for (final int estimated : new int[] {0, 1, 2, 3}) {
            // The empty query returns the project's total of 4, so 0, 1, 2 and 3 estimated items
            // out of 4 give NI, PI, LI and FI.
            CMMIReport report = report(q -> q.isEmpty() ? 4 : q.equals("HAS_VALUE:initialEstimate") ? estimated : 0, 0, 0);
            ratings.append(practice(report, 1, 1, 6).getValue()).append(' ');
        }
        assertEquals("NI PI LI FI ", ratings.toString());
    }
}
