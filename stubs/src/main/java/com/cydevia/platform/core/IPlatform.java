// Stand-in for the build platform that hosts the plugins (not served by any registry): the
// running platform.
package com.cydevia.platform.core;

public interface IPlatform {
}
