/*
 * Checks that CydeviaPlatformProvider resolves Maven projects to build artifacts through the
 * finder stored in MavenPlatform's context data. The base project is the one whose artifact is the
 * build's own artifact.
 */
package com.cydevia.maven.plugins.base.internal;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydevia.alm.builder.internal.IBuildArtifactFinder;
import com.cydevia.alm.builder.internal.MavenPlatform;
import com.cydevia.alm.builder.model.IBuild;
import com.cydevia.alm.builder.model.IBuildArtifact;

import org.apache.maven.project.MavenProject;
import org.junit.Test;

public class CydeviaPlatformProviderTest {

	private static MavenProject project(String artifactId) {
		MavenProject project = new MavenProject();
		project.setGroupId("com.example");
		project.setArtifactId(artifactId);
		return project;
	}

	@Test
	public void findsArtifactsByCoordinatesAndTellsTheBaseOne() {
		final IBuildArtifact p1 = new IBuildArtifact() {};
		final IBuildArtifact p2 = new IBuildArtifact() {};
		// Context data is set through static calls before the provider is created, and the
		// provider takes no arguments, so it has to read these entries itself.
		MavenPlatform.setContextData("build", new IBuild() {
			public IBuildArtifact getBuildArtifact() {
				return p1;
			}
		});
		MavenPlatform.setContextData("buildArtifactFinder", new IBuildArtifactFinder() {
			public IBuildArtifact findBuildArtifact(String groupId, String artifactId) {
				// Only p1 and p2 are known, and any other artifactId gives null.
				return "p1".equals(artifactId) ? p1 : "p2".equals(artifactId) ? p2 : null;
			}

			public boolean isArtificialBuildArtifact(IBuildArtifact artifact) {
				return false;
			}
		});
		CydeviaPlatformProvider provider = new CydeviaPlatformProvider();
		assertSame(p2, provider.getBuildArtifactForMavenProject(project("p2")));
		assertTrue(provider.isBaseMavenProject(project("p1")));
		assertFalse(provider.isBaseMavenProject(project("p2")));
		// p3 has no artifact, and the provider is expected to throw rather than answer false.
		try {
			provider.isBaseMavenProject(project("p3"));
			throw new AssertionError("an unknown project is no base project");
		} catch (IllegalArgumentException expected) {
		}
	}
}
