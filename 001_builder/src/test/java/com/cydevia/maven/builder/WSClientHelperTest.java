/*
 * Checks the query strings and the list splitting of WSClientHelper.
 */
package com.cydevia.maven.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cydevia.subterra.base.SubterraURI;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.junit.Test;

public class WSClientHelperTest {

	@Test
	public void queriesJoinTermsWithOr() throws Exception {
		// Each work item becomes id:<project>/<id>, with the "#3" revision suffix dropped, and the
		// terms are joined with " OR ".
		assertEquals("id:p/A OR id:q/B", WSClientHelper.getWorkItemsQuery(Arrays.asList(
				SubterraURI.getSubterraURI("subterra:data-service:objects:p/{WorkItem}A"),
				SubterraURI.getSubterraURI("subterra:data-service:objects:q/{WorkItem}B#3"))));
		assertEquals("name:1 OR name:2", WSClientHelper.getRevisionsQuery(Arrays.asList("1", "2")));
		// Empty or null input yields null rather than an empty query.
		assertNull(WSClientHelper.getWorkItemsQuery(Collections.<SubterraURI>emptyList()));
		assertNull(WSClientHelper.getRevisionsQuery(null));
	}

	@Test
	public void splitKeepsOrderAndLeavesNoEmptyPart() {
		Collection<Collection> parts = WSClientHelper.split(Arrays.asList("a", "b", "c", "d", "e"), 2);
		// Five items split into parts of two give three parts, and the last part holds the single
		// leftover item.
		assertEquals("[[a, b], [c, d], [e]]", parts.toString());
		assertEquals(0, WSClientHelper.split(Collections.emptyList(), 2).size());
	}

	@Test(expected = IllegalArgumentException.class)
	public void splitRejectsANonPositiveSize() {
		WSClientHelper.split(Arrays.asList("a"), 0);
	}
}
