// Stand-in for the build platform that hosts the plugins (not served by any registry): the job
// that runs a build.
package com.cydevia.platform.jobs;

public interface IJob {
}
