/*
 * Sets up log4j once, with BasicConfigurator's console output and the root level at INFO. The
 * static flag makes every later call return at once.
 */
package com.cydevia.maven.builder;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.maven.plugin.logging.Log;

public class LogHelper {

	private static volatile boolean initialized = false;
	public static void init(Log log) {
		if(initialized) return;
		BasicConfigurator.configure();
		Logger.getRootLogger().setLevel(Level.INFO);
		initialized = true;
	}
	
}
