/*
 * Checks the query helpers of QueryUtils. adjustQuery narrows a query to one or more projects, and
 * optionally to unresolved items; andQuery joins two queries; createDistribution counts the items
 * each query matches on the example server. The string cases need no server. The last test opens a
 * web service client on a session over the target folder.
 */
package com.cydevia.maven.qcentre;

import static org.junit.Assert.*;

import com.cydevia.maven.builder.MavenRun;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.gauges.values.IQueryValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.IValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.Distribution;
import com.cydevia.maven.qcentre.gauges.values.impl.DistributionValueMetaData;
import com.cydevia.maven.qcentre.gauges.values.impl.IntValue;
import com.cydevia.maven.qcentre.gauges.values.impl.QueryValueMetaData;
import com.cydevia.maven.qcentre.util.QueryUtils;
import com.cydevia.maven.qcentre.util.QueryUtils.NamedQuery;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * How the gauges' work item queries are narrowed and joined.
 */
public class QueryUtilsTest {

	@Test
	public void queriesAreNarrowedToTheirProjects() {
		// Each operand is bracketed, so an OR inside the query cannot bind across the project
		// term.
		assertEquals("(project.id:P1) AND (type:task)", QueryUtils.adjustQuery("type:task", "P1"));
		// The true flag adds an unresolved-items clause around the query that is already narrowed,
		// which gives a second level of brackets.
		assertEquals("((project.id:P1) AND (type:task)) AND ((NOT HAS_VALUE:resolution))",
				QueryUtils.adjustQuery("type:task", "P1", true));
		// Several projects are joined by OR inside their own brackets.
		assertEquals("((project.id:P1 OR project.id:P2)) AND (type:task)",
				QueryUtils.adjustQuery("type:task", new String[] { "P1", "P2" }));
		// With no projects the query is returned as given, and with an empty query only the
		// project term remains.
		assertEquals("type:task", QueryUtils.adjustQuery("type:task", new String[0]));
		assertEquals("project.id:P1", QueryUtils.adjustQuery("", new String[] { "P1" }));
	}

	@Test
	public void queriesAreJoinedKeepingTheirOwnPrecedence() {
		// Both parts are trimmed; here only the OR part gains brackets and the NOT part stays
		// bare.
		assertEquals("(a OR b) AND NOT c", QueryUtils.andQuery("a OR b ", " NOT c"));
		// A blank part drops out and leaves the other part unbracketed; two blank parts give an
		// empty string.
		assertEquals("a", QueryUtils.andQuery(" a", " "));
		assertEquals("", QueryUtils.andQuery(" ", ""));
	}

	@Test
	public void distributionsCountTheItemsOfEachQuery() throws Exception {
		WSClientHelper.IWSClient client = WSClientHelper.createWSClient(MavenRun.exampleServerSession(new File("target")), true);

		// On the example data the two queries count 4 and 2, and the last argument, 0.5, comes
		// back as the score.
		Distribution byQuery = (Distribution) QueryUtils.createDistribution(client, new NamedQuery[] {
				new NamedQuery("open", "Open", QueryUtils.adjustQuery("status:open", "P1")),
				new NamedQuery("done", "Done", QueryUtils.adjustQuery("status:verified-done", "P1")) }, 0.5);
		assertEquals("[4;2]", byQuery.getAsString());
		assertEquals(0.5, byQuery.getScore(), 0);
		// The value of each entry carries metadata with its label and its narrowed query.
		IQueryValueMetaData open = (IQueryValueMetaData) byQuery.getValue("open").getValue().getMetaData();
		assertEquals("Open", open.getLabel());
		assertEquals("(project.id:P1) AND (status:open)", open.getQuery());
		// An empty query array gives null rather than an empty distribution.
		assertNull(QueryUtils.createDistribution(client, new NamedQuery[0]));

		// LinkedHashMap keeps the keys in insertion order, defects then all.
		Map<String, IValueMetaData> queries = new LinkedHashMap<String, IValueMetaData>();
		queries.put("defects", new QueryValueMetaData("Defects", null, "P1", QueryUtils.adjustQuery("type:defect", "P1")));
		queries.put("all", new QueryValueMetaData("All", null, null, "project.id:P1"));
		Distribution byKey = (Distribution) QueryUtils.createDistribution(client, new DistributionValueMetaData("Types", queries));
		assertEquals(6, ((IntValue) byKey.getValue("all").getValue()).getIntValue());
		// With all at 6, a 25 percent share means defects counts 2, since 2 of 2 + 6 is 25
		// percent.
		assertEquals(25, byKey.getValue("defects").getSizePercent());
		assertEquals("Defects", byKey.getValue("defects").getValue().getMetaData().getLabel());
	}
}
