// Stand-in for the build platform that hosts the plugins (not served by any registry): gives the
// running platform, which its host sets.
package com.cydevia.platform.core;

public class PlatformContext {

	private static volatile IPlatform platform;

	public static IPlatform getPlatform() {
		return platform;
	}

	public static void setPlatform(IPlatform platform) {
		PlatformContext.platform = platform;
	}
}
