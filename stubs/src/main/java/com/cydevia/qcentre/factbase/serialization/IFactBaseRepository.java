// Stand-in for the fact-base library (not served by any registry): where fact bases are kept.
package com.cydevia.qcentre.factbase.serialization;

import com.cydevia.qcentre.factbase.IFactBase;

import java.io.IOException;

public interface IFactBaseRepository {

	boolean exists(String factBaseId, String artifactId, String tag, boolean snapshot);

	/**
	 * null when nothing is stored under these keys.
	 */
	IFactBase loadFactBase(String factBaseId, String artifactId, String tag, boolean snapshot) throws IOException;

	/**
	 * Stores under the fact base's id and artifact id, and its tag when appendTag; makeSnapshot
	 * stores it under the tag "SNAPSHOT" too.
	 */
	void storeFactBase(IFactBase factBase, boolean appendTag, boolean makeSnapshot) throws IOException;
}
