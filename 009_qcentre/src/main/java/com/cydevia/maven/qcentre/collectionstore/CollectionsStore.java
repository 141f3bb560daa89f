/*
 * Stores a collection of object references as an XML report and reads it back. store writes a
 * collection root carrying id, prototype and an optional format attribute, plus an optional data
 * wrapper holding a copy of the extra data. It also writes one item element per SubterraURI,
 * holding the object id without its prototype. read parses that layout and rebuilds each item as a
 * SubterraURI using the prototype passed in. Both methods rewrite the repository location the same
 * way and derive the report path from prototype and id, so a read must use the same prototype and
 * id as the store.
 */
package com.cydevia.maven.qcentre.collectionstore;

import com.cydevia.core.util.xml.DOMHelper;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.util.ReportUtils;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.data.identification.ILocalId;
import com.cydevia.subterra.base.data.identification.IObjectId;
import com.cydevia.subterra.base.data.identification.LocalId;
import com.cydevia.subterra.base.data.identification.ObjectId;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.maven.execution.MavenSession;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CollectionsStore
{
    /**
     * Created lazily on the first getInstance call and reused afterwards.
     */
    private static CollectionsStore instance = null;

    private static final String EL_COLLECTION = "collection";
    private static final String AT_PROTOTYPE = "prototype";
    private static final String AT_ID = "id";

    private static final String EL_ITEM = "item";
    private static final String AT_ITEM_ID = "id";

    private static final String EL_DATA = "data";
    private static final String AT_FORMAT_VERSION = "format";

    private CollectionsStore()
    {
    }

    public static CollectionsStore getInstance()
    {
        if (instance == null)
        {
            instance = new CollectionsStore();
        }
        return instance;
    }

    public void store(MavenSession session, ICollectionValue collectionValue, ILocation repoPath) throws Exception
    {
        // The context class loader is switched to DOMHelper's for the XML work and restored in the
        // finally block, even when an exception is thrown.
        ClassLoader old = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(DOMHelper.class.getClassLoader());
        try
        {
            Document doc = DOMHelper.createDocument();
            Element rootEl = doc.createElement(EL_COLLECTION);
            doc.appendChild(rootEl);

            String collectionId = collectionValue.getCollectionId();
            rootEl.setAttribute(AT_ID, collectionId);

            String prototype = collectionValue.getPrototype();
            rootEl.setAttribute(AT_PROTOTYPE, prototype);

            if (collectionValue.getFormatVersion() != null)
            {
                rootEl.setAttribute(AT_FORMAT_VERSION, collectionValue.getFormatVersion());
            }

            Element colExtraDataEl = collectionValue.getExtraData();
            if (colExtraDataEl != null)
            {
                // Round-trips the element through text, giving a separate element from the
                // caller's; importNode then deep-copies it into this document.
                colExtraDataEl = DOMHelper.parseElement(DOMHelper.writeElement(colExtraDataEl));
                Element dataParentEl = doc.createElement(EL_DATA);
                rootEl.appendChild(dataParentEl);
                Element dataEl = (Element) doc.importNode(colExtraDataEl, true);
                dataParentEl.appendChild(dataEl);
            }

            Collection col = collectionValue.getCollection();
            Iterator iter = col.iterator();
            while (iter.hasNext())
            {
                // Every element of the collection must be a SubterraURI, or the cast throws
                // ClassCastException.
                SubterraURI subterraUri = (SubterraURI) iter.next();
                // Only the prototype-less form is stored; read restores the prototype from its own
                // argument.
                String objId = WSClientHelper.getObjectIdFromSubterraURI(subterraUri).toPrototypeLessNormalizedString();
                Element itemEl = doc.createElement(EL_ITEM);
                rootEl.appendChild(itemEl);
                itemEl.setAttribute(AT_ITEM_ID, objId);
            }

            // A location that names its repository becomes "/" plus the repository name, followed
            // by the path relative to that repository's root; read applies the identical rewrite
            // so both address the same place.
            if (repoPath.containsRepositoryName())
            {
                repoPath = Location.getLocation("/" + repoPath.getRepositoryName()).append(
                        repoPath.getRelativeLocation(Location.getLocation(repoPath.getRepositoryName(), "/", null)));
            }

            ReportUtils.setReport(session, doc, repoPath, getReportId(prototype, collectionId));
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    /**
     * Example: prototype "WorkItem" and id "open" give
     * ".reports/xml/collections/WorkItem-open.xml".
     */
    private ILocation getReportId(String prototype, String collectionId)
    {
        return Location.getLocation(".reports/xml/collections/" + prototype + "-" + collectionId + ".xml");
    }

    /**
     * Returns null when no report exists. Otherwise it adds the stored items to backingCollection
     * without clearing it, so entries already there remain. The returned value exposes that same
     * collection.
     */
    public ICollectionValue read(MavenSession session, final String prototype, String collectionId, ILocation repoPath, Collection backingCollection)
            throws Exception
    {
        if (repoPath.containsRepositoryName())
        {
            repoPath = Location.getLocation("/" + repoPath.getRepositoryName()).append(
                    repoPath.getRelativeLocation(Location.getLocation(repoPath.getRepositoryName(), "/", null)));
        }
        Document doc = ReportUtils.getReport(session, repoPath, getReportId(prototype, collectionId));
        if (doc == null)
        {
            return null;
        }
        Element extraData = null;
        Element dataEl = DOMHelper.getContainedElement(doc.getDocumentElement(), EL_DATA);
        if (dataEl != null)
        {
            // Only the first element child of the data wrapper is kept as extra data.
            extraData = getFirstChildElement(dataEl);
        }
        CollectionValue collectionValue = new CollectionValue(prototype, collectionId, backingCollection, extraData);
        String formatVersion = DOMHelper.getAttributeValue(doc.getDocumentElement(), AT_FORMAT_VERSION);
        collectionValue.setFormatVersion(formatVersion);

        Collection collection = collectionValue.getCollection();
        List itemsEl = DOMHelper.getContainedElements(doc.getDocumentElement(), EL_ITEM);
        Iterator iter = itemsEl.iterator();
        while (iter.hasNext())
        {
            Element itemEl = (Element) iter.next();
            String id = DOMHelper.getAttributeValue(itemEl, AT_ITEM_ID);
            // The resolver returns read's prototype for every container and level, so all items
            // get the one prototype.
            IObjectId oid = ObjectId.getObjectIdFromPrototypeLessString(id, new LocalId.IPrototypeResolver() {

                public String getPrototype(ILocalId containerId, String objectName, int parentLevel)
                {
                    return prototype;
                }

            });
            SubterraURI subterraURI = WSClientHelper.getSubterraURIForObjectId(oid);
            collection.add(subterraURI);
        }

        return collectionValue;
    }

    /**
     * Skips text and other non-element nodes, such as whitespace between tags; returns null when
     * no element child exists.
     */
    private Element getFirstChildElement(Element parent)
    {
        NodeList nodeList = parent.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++)
        {
            Node n = nodeList.item(i);
            if (n.getNodeType() == Node.ELEMENT_NODE)
            {
                return (Element) n;
            }
        }
        return null;
    }
}
