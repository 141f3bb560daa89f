/*
 * Builds Subversion access objects from build settings: a JavaHL client and an SVNKit repository,
 * both authenticated with the login and password settings. Helpers turn locations into repository
 * paths and revision numbers. getSVNRepository makes sure SVNKit can handle http and https URLs,
 * once per class loader, before it creates the repository for the repo setting. Every setting is
 * looked up with file searching on, so it may come from execution properties, the listed property
 * files or system properties.
 */
package com.cydevia.maven.builder;

import com.cydevia.subterra.base.location.ILocation;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.maven.execution.MavenSession;
import org.tigris.subversion.javahl.SVNClient;
import org.tigris.subversion.javahl.SVNClientInterface;
import org.tmatesoft.svn.core.SVNDirEntry;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationProvider;
import org.tmatesoft.svn.core.auth.ISVNProxyManager;
import org.tmatesoft.svn.core.auth.SVNAuthentication;
import org.tmatesoft.svn.core.auth.SVNPasswordAuthentication;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.ISVNSession;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

public class SVNClientHelper {

	public static SVNClientInterface getSVNClient(MavenSession session) {
		SVNClientInterface client = new SVNClient();
		// Both credentials are passed on as found. Either may be null if no source defines it.
		client.username(PropertyHelper.getProperty(session, "login", true));
		client.password(PropertyHelper.getProperty(session, "password", true));
		return client;
	}

	// exposes the protected SVNRepositoryFactory.hasRepositoryFactory()
	private static final class SVNRepositoryFactoryChecker extends SVNRepositoryFactory {

		public static boolean hasRepositoryFactory(String scheme) {
			return SVNRepositoryFactory.hasRepositoryFactory(scheme);
		}
		
		protected SVNRepository createRepositoryImpl(SVNURL url, ISVNSession session) {
			return null;
		}
		
	}
	
	private static volatile boolean svnRepositoryInitialized = false;
	private static void initSVNRepository() {
		if(svnRepositoryInitialized) return;
		
        // DAV support is set up only if no registered factory matches the http(s) pattern. No
        // other scheme is registered here.
        if (!SVNRepositoryFactoryChecker.hasRepositoryFactory("^https?://.*$")) {
            DAVRepositoryFactory.setup();
        }
        
		svnRepositoryInitialized = true;
	}
	
	public static SVNRepository getSVNRepository(MavenSession session) throws SVNException {
		initSVNRepository();
		
		// The repo setting must already be URI-encoded, for example with spaces written as %20.
		SVNURL rootSVNURL = SVNURL.parseURIEncoded(PropertyHelper.getProperty(session, "repo", true));
		SVNRepository repository = SVNRepositoryFactory.create(rootSVNURL);
		// The credentials are read once here, so later changes to the settings do not reach this
		// repository.
		final String username = PropertyHelper.getProperty(session, "login", true);
		final String password = PropertyHelper.getProperty(session, "password", true);
		ISVNAuthenticationManager authManager = new ISVNAuthenticationManager() {
			
			@Override
			public void setAuthenticationProvider(ISVNAuthenticationProvider provider) {
			}
			
			@Override
			public boolean isAuthenticationForced() {
				// Authentication is reported as forced, so credentials are offered without waiting
				// for the server to ask for them.
				return true;
			}
			
			@Override
			public ISVNProxyManager getProxyManager(SVNURL url) throws SVNException {
				return null;
			}
			
			@Override
			public SVNAuthentication getNextAuthentication(String kind, String realm, SVNURL url) throws SVNException {
				// Only one attempt is offered. Once the first credentials are rejected, no further
				// ones are returned.
				return null;
			}
			
			@Override
			public SVNAuthentication getFirstAuthentication(String kind, String realm, SVNURL url) throws SVNException {
				// Only username and password authentication is answered. Other kinds, such as SSH
				// or SSL client certificates, get null.
				if("svn.simple".equals(kind)) {
					return new SVNPasswordAuthentication(username, password, false);
				}
				return null;
			}
			
			@Override
			public void acknowledgeAuthentication(boolean accepted, String kind, String realm, SVNErrorMessage errorMessage, SVNAuthentication authentication) throws SVNException {
			}
			
			@Override
			public void acknowledgeTrustManager(TrustManager manager) {
			}
			
			@Override
			public int getConnectTimeout(SVNRepository repository) {
	            // Timeouts are in milliseconds: 60000 is one minute to connect, and 3600000 below
	            // is one hour to read.
	            return 60000;
			}
			
			@Override
			public int getReadTimeout(SVNRepository repository) {
	            return 3600000;
			}
			
			@Override
			public TrustManager getTrustManager(SVNURL url) throws SVNException {
				// the JVM's default trust store decides which server certificates are accepted
				try {
					// The factory's first trust manager is used. A failure to set up the factory
					// is rethrown as an SVN IO_ERROR that keeps the original cause.
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					factory.init((KeyStore) null);
					return factory.getTrustManagers()[0];
				} catch (GeneralSecurityException e) {
					throw new SVNException(SVNErrorMessage.create(SVNErrorCode.IO_ERROR, e.getMessage()), e);
				}
			}
		};
		repository.setAuthenticationManager(authManager);
		return repository;
	}
	
	public static String getPath(ILocation location) {
		return location.getLocationPath();
	}

	public static long getRevision(ILocation location) {
		// A location without a revision gives -1, which SVNKit reads as the latest revision. A
		// non-numeric revision throws NumberFormatException.
		if (location.hasRevision()) {
			String revision = location.getRevision();
			return getRevisionNum(revision);
		}
		return -1;
	}

	public static long getRevisionNum(String revision) {
		return Long.parseLong(revision);
	}
	
	public static long getLastRevision(SVNRepository repository, ILocation loc)
			throws SVNException {
		long revision;
		// A null or empty location gives the newest revision of the whole repository. Otherwise
		// the result is the revision the server reports for that path, read at the location's
		// revision or at the latest one when none is set.
		if (loc == null || loc.getComponentCount() == 0) {
			revision = repository.getLatestRevision();
		} else {
			long rev = loc.getRevision() == null ? -1 : Long.parseLong(loc
					.getRevision());
			SVNDirEntry entry = repository.info(getPath(loc), rev);
			revision = entry.getRevision();
		}
		return revision;
	}

}
