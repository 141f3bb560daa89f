// Stand-in for the ALM server's build service (not served by any registry): the context data it
// hands the plugins of a Maven build, filled by its host.
package com.cydevia.alm.builder.internal;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MavenPlatform {

	private static final Map<String, Object> contextData = Collections.synchronizedMap(new HashMap<String, Object>());

	/**
	 * The value the host set under the key, or null.
	 */
	public static Object getContextData(String key) {
		return contextData.get(key);
	}

	public static void setContextData(String key, Object value) {
		contextData.put(key, value);
	}
}
