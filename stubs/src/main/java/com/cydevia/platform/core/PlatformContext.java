// Stand-in for the build platform that hosts the plugins (not served by any registry): outside its
// host no platform runs, so there is none to give.
package com.cydevia.platform.core;

public class PlatformContext {

	public static IPlatform getPlatform() {
		return null;
	}
}
