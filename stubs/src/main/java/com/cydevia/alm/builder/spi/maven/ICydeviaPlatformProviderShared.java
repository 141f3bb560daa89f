// Stand-in for the ALM server's build service (not served by any registry): what its Maven
// builds ask the plugins' platform provider for.
package com.cydevia.alm.builder.spi.maven;

import com.cydevia.alm.builder.model.IBuild;
import com.cydevia.alm.builder.model.IBuildArtifact;
import com.cydevia.platform.core.IPlatform;
import com.cydevia.platform.jobs.IJob;
import com.cydevia.platform.jobs.ILogger;

public interface ICydeviaPlatformProviderShared {

	IPlatform getPlatform();

	IBuild getBuild();

	IJob getJob();

	ILogger getLogger();

	boolean isBaseBuildArtifact(IBuildArtifact artifact);

	boolean isArtificialBuildArtifact(IBuildArtifact artifact);
}
