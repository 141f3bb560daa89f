/*
 * Checks the order in which PropertyHelper looks up a key: session user properties first, then the
 * property files listed in the session, then JVM system properties.
 */
package com.cydevia.maven.builder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.maven.execution.MavenSession;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertyHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String file(String content) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		return file.getPath();
	}

	@Test
	public void sessionThenListedFilesThenSystemProperties() throws Exception {
		// Two files joined by a newline form the list, and both set login, so the later file's
		// value is the one expected.
		String files = file("login=first\nrepo=file:///a\n") + "\n" + file("login=second\n");
		MavenSession session = MavenRun.session(tmp.getRoot(), "cydevia.build.calc.support.3", files, "repo", "file:///session");
		System.setProperty("password", "system");
		System.setProperty("login", "system");
		try {
			assertEquals("file:///session", PropertyHelper.getProperty(session, "repo", true));
			assertEquals("second", PropertyHelper.getProperty(session, "login", true));
			// Without the third argument the listed files are not consulted, so the system
			// property is found instead of "second".
			assertEquals("system", PropertyHelper.getProperty(session, "login"));
			assertEquals("system", PropertyHelper.getProperty(session, "password", true));
			assertNull(PropertyHelper.getProperty(session, "cydevia.build.calc.support.4", true));
		} finally {
			// System properties are shared by the whole JVM, so they are cleared even when an
			// assertion fails.
			System.clearProperty("password");
			System.clearProperty("login");
		}
	}
}
