/*
 * Reads XML configuration documents for a group entity from an SVN repository. When asked, it
 * falls back along the chain of parent groups. Parsed documents are cached per MavenSession in a
 * weak map of size-limited caches keyed by repository location, so repeated reads in one build do
 * not go back to the server.
 */
package com.cydevia.maven.builder;

import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.core.util.SimpleCache;
import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.subterra.base.location.ILocation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;

import org.apache.maven.execution.MavenSession;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class RepositoryConfigHelper {

	/**
	 * The size limit comes from the system property of that name, defaulting to 10000. It is read
	 * once, when the class loads.
	 */
	final static int MAX_CACHE_SIZE = Integer.getInteger(
			"cydevia.max.repository.config.cache.size", 10000).intValue();

	private RepositoryConfigHelper() {
	}

	private static final class ConfigurationsCacheValue {

		private final Document configuration;

		public ConfigurationsCacheValue(Document configuration) {
			this.configuration = configuration;
		}

		public Document getConfiguration() {
			return configuration;
		}

	}

	private static final class ConfigurationsCache {

		/**
		 * The name includes this object's default toString, which gives each per-session cache its
		 * own name.
		 */
		private final SimpleCache cache = new SimpleCache("ConfigurationsCache."
				+ this, MAX_CACHE_SIZE, null, 1);

		public Document getConfiguration(ILocation loc) {
			ConfigurationsCacheValue value = (ConfigurationsCacheValue) cache
					.get(loc);
			return value != null ? value.getConfiguration() : null;
		}

		public void setConfiguration(ILocation loc, Document doc) {
			cache.put(loc, new ConfigurationsCacheValue(doc));
		}

	}

	private final static Map<MavenSession, ConfigurationsCache> configurationsCacheMap = Collections
			.synchronizedMap(new WeakHashMap<MavenSession, ConfigurationsCache>());

	private static ConfigurationsCache getConfigurationsCache(
			MavenSession session) {
		// The first call for a session creates that session's cache. Once the session is
		// referenced nowhere else, its cache can be collected.
		if (configurationsCacheMap.containsKey(session)) {
			return configurationsCacheMap.get(session);
		}
		ConfigurationsCache cache = new ConfigurationsCache();
		configurationsCacheMap.put(session, cache);
		return cache;
	}

	public static Document readConfiguration(MavenSession session,
			SVNRepository repository, final WSClientHelper.IWSClient client,
			final Object groupEntity, String path, boolean hierarchic)
			throws SVNException, IOException, ParserConfigurationException,
			SAXException, ServiceException {
		ILocation loc = WSClientHelper.getGroupEntityLocation(groupEntity)
				.append(path);
		// A null result counts as a miss. So a null cached for a path found nowhere is looked up
		// again on every call.
		Document doc = getConfigurationsCache(session).getConfiguration(loc);
		if (doc != null) {
			return doc;
		}
		// Revision -1 asks for the latest revision. The file is fetched and parsed only if the
		// path exists there.
		if (repository.checkPath(SVNClientHelper.getPath(loc), -1) != SVNNodeKind.NONE) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			repository.getFile(SVNClientHelper.getPath(loc), -2, null,
					outputStream);
			doc = DOMHelper.parseDocument(new ByteArrayInputStream(
					outputStream.toByteArray()), null);
		} else if (hierarchic) {
			// fall back to the configuration of the parent group
			ProjectGroup parent = WSClientHelper
					.getParentGroupForGroupEntity(client, groupEntity);
			// Recursion stops at the first ancestor that holds the file. That document is also
			// cached under this entity's own location. With hierarchic false and no file, null is
			// cached and returned.
			doc = readConfiguration(session, repository, client, parent, path,
					hierarchic);
		}
		getConfigurationsCache(session).setConfiguration(loc, doc);
		return doc;
	}

}
