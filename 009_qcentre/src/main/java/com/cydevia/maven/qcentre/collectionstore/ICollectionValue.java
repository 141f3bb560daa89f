/*
 * Contract for a stored collection as written and read by CollectionsStore; only the format
 * version can be changed.
 */
package com.cydevia.maven.qcentre.collectionstore;

import java.util.Collection;

import org.w3c.dom.Element;

public interface ICollectionValue
{
    public String getPrototype();

    public String getCollectionId();

    public Collection getCollection();

    public Element getExtraData();

    public String getFormatVersion();

    public void setFormatVersion(String formatVersion);
}
