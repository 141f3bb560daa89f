// Stand-in for the fact-base library (not served by any registry): a repository that keeps what it loads.
package com.cydevia.qcentre.factbase.serialization;

import com.cydevia.qcentre.factbase.IFactBase;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands everything on to its delegate, and keeps the fact bases loaded or stored through it in the
 * map that initializeMap gives, keyed by id, artifact id, tag (blank as none) and snapshot.
 */
public class CachedFactBaseRepository implements IFactBaseRepository {

	private final IFactBaseRepository delegate;
	private final Map cache;

	public CachedFactBaseRepository(IFactBaseRepository delegate) {
		this.delegate = delegate;
		this.cache = initializeMap();
	}

	/**
	 * The map of the cache; by default one that never drops an entry.
	 */
	protected Map initializeMap() {
		return new HashMap();
	}

	private static List key(String factBaseId, String artifactId, String tag, boolean snapshot) {
		if (tag != null && tag.trim().length() == 0) {
			tag = null;
		}
		return Arrays.asList(factBaseId, artifactId, tag, Boolean.valueOf(snapshot));
	}

	public boolean exists(String factBaseId, String artifactId, String tag, boolean snapshot) {
		return delegate.exists(factBaseId, artifactId, tag, snapshot);
	}

	public synchronized IFactBase loadFactBase(String factBaseId, String artifactId, String tag, boolean snapshot)
			throws IOException {
		List key = key(factBaseId, artifactId, tag, snapshot);
		IFactBase factBase = (IFactBase) cache.get(key);
		if (factBase == null) {
			factBase = delegate.loadFactBase(factBaseId, artifactId, tag, snapshot);
			if (factBase != null) {
				cache.put(key, factBase);
			}
		}
		return factBase;
	}

	public synchronized void storeFactBase(IFactBase factBase, boolean appendTag, boolean makeSnapshot) throws IOException {
		delegate.storeFactBase(factBase, appendTag, makeSnapshot);
		cache.put(key(factBase.getId(), factBase.getArtifactId(), appendTag ? factBase.getTag() : null, false), factBase);
	}
}
