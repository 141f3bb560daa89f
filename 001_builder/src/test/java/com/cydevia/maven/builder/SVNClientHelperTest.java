/*
 * Builds an https repository from plain session keys. It checks that the trust manager for that
 * location accepts a non-empty set of issuers, which the test expects to come from the JVM's trust
 * store.
 */
package com.cydevia.maven.builder;

import static org.junit.Assert.assertTrue;

import javax.net.ssl.X509TrustManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.io.SVNRepository;

public class SVNClientHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void anHttpsRepositoryTrustsTheCertificatesOfTheJvmsTrustStore() throws Exception {
		SVNRepository repository = SVNClientHelper.getSVNRepository(MavenRun.session(tmp.getRoot(),
				"repo", "https://localhost/svn", "login", "admin", "password", "admin"));
		X509TrustManager manager = (X509TrustManager) repository.getAuthenticationManager().getTrustManager(repository.getLocation());
		assertTrue(manager.getAcceptedIssuers().length > 0);
	}
}
