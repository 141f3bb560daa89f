/*
 * Adds Maven lookups to the shared provider: a project's build artifact, and whether that artifact
 * is the build's main one.
 */
package com.cydevia.maven.plugins.base;

import com.cydevia.alm.builder.model.IBuildArtifact;
import com.cydevia.alm.builder.spi.maven.ICydeviaPlatformProviderShared;

import org.apache.maven.project.MavenProject;

public interface ICydeviaPlatformProvider extends ICydeviaPlatformProviderShared
{
    IBuildArtifact getBuildArtifactForMavenProject(MavenProject project);
    boolean isBaseMavenProject(MavenProject project);
}
