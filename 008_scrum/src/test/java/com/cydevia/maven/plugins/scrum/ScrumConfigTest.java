/*
 * Checks how the text of an admin page becomes an IScrumConfig. Each case takes the example page
 * of P1 from CalculateMojoTest, edits its text with string replacements, and builds the config
 * through WikiPageConfig and ScrumConfig. A refused page must fail construction with an
 * IllegalArgumentException whose message is compared word for word. An accepted page is read back
 * through the getters.
 */
package com.cydevia.maven.plugins.scrum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.cydevia.maven.plugins.scrum.internal.ScrumConfig;
import com.cydevia.maven.plugins.scrum.internal.WikiPageConfig;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugin.logging.SystemStreamLog;
import org.junit.Test;

/**
 * The rules the admin page's text is read by (WikiPageConfig) and interpreted by (ScrumConfig),
 * on the example's page of P1 (a duration page) with changes.
 */
public class ScrumConfigTest {

	private static final Log LOG = new SystemStreamLog();

	private static IScrumConfig config(String page) throws Exception {
		// The page is read as UTF-8 bytes, and every case passes the same null, project id and
		// number, so only the page text differs between cases.
		return new ScrumConfig(new WikiPageConfig(new ByteArrayInputStream(page.getBytes(StandardCharsets.UTF_8)), LOG), LOG, null, "P1", 28800000L);
	}

	/**
	 * Returns the message of the IllegalArgumentException thrown by construction. The
	 * AssertionError from fail is not caught here, so an accepted page ends the test.
	 */
	private static String refused(String page) throws Exception {
		try {
			config(page);
			fail("accepted");
			return null;
		} catch (IllegalArgumentException e) {
			return e.getMessage();
		}
	}

	@Test
	public void pageLackingARequiredKeyIsRefused() throws Exception {
		String page = CalculateMojoTest.page("P1");
		// Each replacement removes or blanks one key, and the expected message names that key.
		assertEquals("Config value 'plannedDoneQuery' is required", refused(page.replace("plannedDoneQuery=", "plannedDone=")));
		// A value that is only a space counts as missing.
		assertEquals("Config value 'userStoryType' is required", refused(page.replace("userStoryType=userstory", "userStoryType= ")));
		assertEquals("Config value 'teams' is required", refused(page.replace("teams=A B\n", "")));
		// Enum names are matched case-sensitively, so 'Duration' fails with the standard valueOf
		// message of WorkCalculationType.
		assertEquals("No enum constant " + WorkCalculationType.class.getName() + ".Duration", refused(page.replace("=duration", "=Duration")));
		// story points need no planned-done query
		assertNull(config(page.replace("=duration", "=storyPoints").replace("plannedDoneQuery=", "plannedDone=")).getPlannedDoneQuery());
	}

	@Test
	public void pageRules() throws Exception {
		// The edits drop B's capacity, B's query and the capacity factor, and pad the parent roles
		// with blanks and a repeat. They also add release R2 ahead of R1 and put a second
		// current-sprint line above the last line, which now runs straight into </content>.
		IScrumConfig config = config(CalculateMojoTest.page("P1")
				.replace("team-capacity:B=8\n", "").replace("teamQuery:B=assignee.id:jdoe\n", "")
				.replace("teamCapacityFactor=0.3\n", "").replace("parentLinkRoles=parent", "parentLinkRoles=  parent child parent ")
				.replace("current-sprint=scrum-2", "current-sprint=scrum-1\nreleaseQuery:R2=a=b")
				.replace("plannedSprintsToRelease:R1=3\n</content>", "current-sprint=scrum-2\nplannedSprintsToRelease:R1=3</content>"));
		// a repeated key: the last value; a line without its newline is not read; releases in page order
		assertEquals("scrum-2", config.getCurrentSprint());
		assertEquals("[R2, R1]", config.getReleases().toString());
		// The R1 line is the one left without a newline, so its sprint count stays at the default
		// 0.
		assertEquals(0, config.getReleases().get(1).getPlannedSprintsToRelease());
		// Only the first '=' splits key from value, so the query keeps 'a=b'.
		assertEquals("a=b", config.getReleases().get(0).getReleaseQuery());
		assertEquals("[A, B]", config.getTeams().toString());
		assertEquals(10f, config.getTeams().get(0).getTeamCapacity(), 0);
		// B's team-capacity and teamQuery lines were removed, so B has no query and a capacity of
		// 0.
		assertNull(config.getTeams().get(1).getTeamQuery());
		assertEquals(0f, config.getTeams().get(1).getTeamCapacity(), 0);
		// With no teamCapacityFactor line the factor is 0.
		assertEquals(0f, config.getTeamCapacityFactor(), 0);
		// Blanks are trimmed and the repeated 'parent' is dropped, which leaves parent and child.
		assertEquals(2, config.getParentLinkRoles().size());
		assertEquals(SprintPhase.regular, config.getSprintPhase());
	}
}
