/*
 * Looks up build settings by name and returns the first non-null value it finds. It tries the
 * Maven session's execution properties first, then, if asked, a set of property files named by
 * another setting, and finally JVM system properties. Two shortcuts read the work directory and a
 * CSS timestamp setting in the same way.
 */
package com.cydevia.maven.builder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.maven.execution.MavenSession;

public class PropertyHelper {

	public static String getProperty(MavenSession session, String name) {
		return getProperty(session, name, false);
	}
	
	public static String getProperty(MavenSession session, String name, boolean searchCydeviaProperties) {
		String result = session.getExecutionProperties().getProperty(name);
		if(searchCydeviaProperties && result==null) {
			// An unset list, or an unreadable or missing file, skips straight to the system property lookup.
			try {
				// The file list is looked up without file searching, so it can only come from
				// execution or system properties. Later files in the list override earlier ones
				// for the same key.
				Properties props = loadPropertiesFiles(getProperty(session, "cydevia.build.calc.support.3"));
				result = props.getProperty(name);
			} catch (IOException e) {
			}
		}
		if(result==null) {
			result = System.getProperty(name);
		}
		return result;
	}

	// loads and merges the properties files given as a newline-separated list of paths
	private static Properties loadPropertiesFiles(String filesList) throws IOException {
		Properties result = new Properties();
		if(filesList==null) {
			return result;
		}
		// Each entry is opened as written, relative to the JVM working directory. If one file
		// cannot be opened, the exception drops even the files already loaded, and the caller then
		// falls back to system properties.
		for(String filePath: filesList.split("\n")) {
			InputStream is = new FileInputStream(filePath);
			try {
				result.load(is);
			} finally {
				is.close();
			}
		}
		return result;		
	}

	public static File getWorkDir(MavenSession session) {
		// If the setting is unset, the null path makes the File constructor throw
		// NullPointerException.
		return new File(getProperty(session, "cydevia.build.calc.support.4"));
	}

	public static String getCssTimestamp(MavenSession session) {
		return getProperty(session, "cydevia.build.calc.support.5");
	}

	
}
