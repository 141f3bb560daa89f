// Stand-in for the ALM server's build service (not served by any registry): an artifact it builds.
package com.cydevia.alm.builder.model;

public interface IBuildArtifact {
}
