package com.cydevia.maven.qcentre;

import static org.junit.Assert.*;

import com.cydevia.maven.qcentre.util.QueryUtils;

import org.junit.Test;

/**
 * How the gauges' work item queries are narrowed and joined.
 */
public class QueryUtilsTest {

	@Test
	public void queriesAreNarrowedToTheirProjects() {
		assertEquals("(project.id:P1) AND (type:task)", QueryUtils.adjustQuery("type:task", "P1"));
		assertEquals("((project.id:P1) AND (type:task)) AND ((NOT HAS_VALUE:resolution))",
				QueryUtils.adjustQuery("type:task", "P1", true));
		assertEquals("((project.id:P1 OR project.id:P2)) AND (type:task)",
				QueryUtils.adjustQuery("type:task", new String[] { "P1", "P2" }));
		assertEquals("type:task", QueryUtils.adjustQuery("type:task", new String[0]));
		assertEquals("project.id:P1", QueryUtils.adjustQuery("", new String[] { "P1" }));
	}

	@Test
	public void queriesAreJoinedKeepingTheirOwnPrecedence() {
		assertEquals("(a OR b) AND NOT c", QueryUtils.andQuery("a OR b ", " NOT c"));
		assertEquals("a", QueryUtils.andQuery(" a", " "));
		assertEquals("", QueryUtils.andQuery(" ", ""));
	}
}
