// Stand-in for the build platform that hosts the plugins (not served by any registry): a job's log.
package com.cydevia.platform.jobs;

public interface ILogger {
}
