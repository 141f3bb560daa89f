/*
 * Holds one stored collection: its prototype, its id, the caller's backing collection kept by
 * reference, optional XML extra data, and a format version set after construction.
 */
package com.cydevia.maven.qcentre.collectionstore;

import java.util.Collection;

import org.w3c.dom.Element;

public class CollectionValue implements ICollectionValue
{
    private String prototype;
    private String id;
    private Collection collection;
    private Element extraData;

    /**
     * Null until setFormatVersion runs; CollectionsStore writes the format attribute only when
     * this is non-null.
     */
    private String formatVersion;

    public CollectionValue(String prototype, String id, Collection backingCollection, Element extraData)
    {
        this.prototype = prototype;
        this.id = id;
        this.collection = backingCollection;
        this.extraData = extraData;

    }

    public String getPrototype()
    {
        return prototype;
    }

    public String getCollectionId()
    {
        return id;
    }

    public Collection getCollection()
    {
        return collection;
    }

    public Element getExtraData()
    {
        return extraData;
    }

    public String getFormatVersion()
    {
        return formatVersion;
    }

    public void setFormatVersion(String formatVersion)
    {
        this.formatVersion = formatVersion;
    }

}
