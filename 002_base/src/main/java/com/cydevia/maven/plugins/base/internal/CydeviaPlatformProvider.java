/*
 * Reads the platform, build, job, logger and artifact finder from MavenPlatform context data under
 * fixed keys, so each call reflects whatever that context holds at the moment. Project lookups go
 * through the finder by group and artifact id, and the base check compares the result with the
 * build's main artifact using equals.
 */
package com.cydevia.maven.plugins.base.internal;

import com.cydevia.alm.builder.internal.IBuildArtifactFinder;
import com.cydevia.alm.builder.internal.MavenPlatform;
import com.cydevia.alm.builder.model.IBuild;
import com.cydevia.alm.builder.model.IBuildArtifact;
import com.cydevia.maven.plugins.base.ICydeviaPlatformProvider;
import com.cydevia.platform.core.IPlatform;
import com.cydevia.platform.core.PlatformContext;
import com.cydevia.platform.jobs.IJob;
import com.cydevia.platform.jobs.ILogger;

import org.apache.maven.project.MavenProject;

public class CydeviaPlatformProvider implements ICydeviaPlatformProvider
{
    public IPlatform getPlatform()
    {
        return PlatformContext.getPlatform();
    }

    public IBuild getBuild()
    {
        return (IBuild) MavenPlatform.getContextData("build");   
    }

    public IJob getJob()
    {
        return (IJob) MavenPlatform.getContextData("job");   
    }

    public ILogger getLogger()
    {
        return (ILogger) MavenPlatform.getContextData("logger");   
    }
    
    @Override
    public IBuildArtifact getBuildArtifactForMavenProject(MavenProject project)
    {
        if (project == null) {
            throw new IllegalArgumentException("project is null");
        }
        
        IBuildArtifactFinder finder = (IBuildArtifactFinder) MavenPlatform.getContextData("buildArtifactFinder");
        // Matching uses only the group id and artifact id, so the project's version plays no part
        // in the lookup.
        IBuildArtifact artifact = finder.findBuildArtifact(project.getGroupId(), project.getArtifactId());
        if (artifact == null) {
            // An unmatched project raises instead of yielding null, so callers such as
            // isBaseMavenProject always receive a non-null artifact.
            throw new IllegalArgumentException("Unknown project " + project);
        } else {
            return artifact;
        }
    }
    
    @Override
    public boolean isBaseMavenProject(MavenProject project)
    {        
        // A null or unknown project propagates the IllegalArgumentException from the lookup.
        return isBaseBuildArtifact(getBuildArtifactForMavenProject(project));
    }

    public boolean isBaseBuildArtifact(IBuildArtifact artifact)
    {
        if (artifact == null) {
            throw new IllegalArgumentException("artifact is null");
        }
        
        IBuildArtifact mainArtifact = getBuild().getBuildArtifact();
        // Equality comes from the main artifact's equals method, with the argument passed in as
        // the compared object.
        return mainArtifact.equals(artifact);
    }

    public boolean isArtificialBuildArtifact(IBuildArtifact artifact)
    {
        IBuildArtifactFinder finder = (IBuildArtifactFinder) MavenPlatform.getContextData("buildArtifactFinder");
        // No null check is made here; the argument goes to the finder as given.
        return finder.isArtificialBuildArtifact(artifact);
    }
}
