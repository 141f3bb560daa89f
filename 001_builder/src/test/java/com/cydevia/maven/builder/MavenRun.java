package com.cydevia.maven.builder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.maven.execution.DefaultMavenExecutionRequest;
import org.apache.maven.execution.MavenSession;
import org.apache.maven.project.MavenProject;

/**
 * Sets up sessions, projects and Mojos as Maven does for a run, with the example's mapping file.
 */
public class MavenRun {

	public static final File MAPPING = new File("../example/calc-support.properties");

	/** A session whose user properties hold the mapping file, the reports repository and the pairs. */
	public static MavenSession session(File reportsRepository, String... pairs) {
		Properties properties = new Properties();
		properties.setProperty("cydevia.build.calc.support.file", MAPPING.getAbsolutePath());
		properties.setProperty("cydevia.reports.repository", reportsRepository.getPath());
		for (int i = 0; i < pairs.length; i += 2) {
			properties.setProperty(pairs[i], pairs[i + 1]);
		}
		return new MavenSession(null, null, new DefaultMavenExecutionRequest().setUserProperties(properties), null);
	}

	/** A session as {@link #session} gives, logged in as admin to the server stand-in on the example's data. */
	public static MavenSession exampleServerSession(File reportsRepository, String... pairs) {
		List<String> all = new ArrayList<String>(Arrays.asList("cydevia.build.calc.support.0", "admin",
				"cydevia.build.calc.support.1", "admin", "cydevia.build.calc.support.2", new File("../example/server").toURI().toString()));
		all.addAll(Arrays.asList(pairs));
		return session(reportsRepository, all.toArray(new String[all.size()]));
	}

	public static MavenProject project(String artifactId, File basedir) {
		MavenProject project = new MavenProject();
		project.setGroupId("com.example");
		project.setArtifactId(artifactId);
		project.setFile(new File(basedir, "pom.xml"));
		return project;
	}

	/** Sets a Mojo field as Maven injects a parameter. */
	public static void set(Object mojo, String field, Object value) throws Exception {
		Field f = mojo.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(mojo, value);
	}
}
