// Stand-in for the ALM server's build service (not served by any registry): finds the build
// artifacts it knows.
package com.cydevia.alm.builder.internal;

import com.cydevia.alm.builder.model.IBuildArtifact;

public interface IBuildArtifactFinder {

	/**
	 * The artifact with the group and artifact id, or null when there is none.
	 */
	IBuildArtifact findBuildArtifact(String groupId, String artifactId);

	/**
	 * True for an artifact that stands for a project or project group rather than a built module.
	 */
	boolean isArtificialBuildArtifact(IBuildArtifact artifact);
}
