// Stand-in for the ALM server's build service (not served by any registry): a running build.
package com.cydevia.alm.builder.model;

public interface IBuild {

	/**
	 * The artifact that this build produces.
	 */
	IBuildArtifact getBuildArtifact();
}
