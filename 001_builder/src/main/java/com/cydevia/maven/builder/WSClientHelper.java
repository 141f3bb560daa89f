package com.cydevia.maven.builder;

import com.cydevia.alm.ws.client.WebServiceFactory;
import com.cydevia.alm.ws.client.builder.BuilderWebService;
import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.security.SecurityWebService;
import com.cydevia.alm.ws.client.session.SessionWebService;
import com.cydevia.alm.ws.client.tracker.TrackerWebService;
import com.cydevia.alm.ws.client.types.Property;
import com.cydevia.alm.ws.client.types.Revision;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.alm.ws.client.types.tracker.EnumOption;
import com.cydevia.alm.ws.client.types.tracker.TimePoint;
import com.cydevia.alm.ws.client.types.tracker.WorkItem;
import com.cydevia.core.util.cache.CallCacheFactory;
import com.cydevia.subterra.base.SubterraURI;
import com.cydevia.subterra.base.data.identification.ILocalId;
import com.cydevia.subterra.base.data.identification.IObjectId;
import com.cydevia.subterra.base.data.identification.ObjectId;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.rpc.ServiceException;

import org.apache.maven.execution.MavenSession;

/**
 * Provides utility methods for WS Client
 */
public class WSClientHelper {
    /** name of default repository used if no other to be used */
    public static final String DEFAULT_REPOSITORY = "default";

    /**
     * Shared by the add and strip methods below, so the two conversions undo each other. For
     * example, an id string X becomes "subterra:data-service:objects:X" and back to X.
     */
    private static final String SUBTERRA_URI_PREFIX = "subterra:data-service:objects:";

    /**
     * Matched against the prototype name of a URI's local id in getWSObject.
     */
    public static final String WORKITEM_PROTO = "WorkItem";

    //use this as a name of a work item field
    public static final String WORKITEM_KEY_PRIORITY = "priority";

    public static final String REVISION_PROTO = "Revision";

    public static final String USER_PROTO = "User";

    //use this as an id of an enum option
    public static final String ENUM_ID_PRIORITY = "priority";

    public static final class WSClient implements IWSClient {
        private final WebServiceFactory webServiceFactory;
        private final boolean useCallCache;
        private final MavenSession mavenSession;

        private TrackerWebService trackerWebService;
        private ProjectWebService projectWebService;
        private SessionWebService sessionWebService;
        private SecurityWebService securityWebService;
        private BuilderWebService builderWebService;

        public WSClient(WebServiceFactory webServiceFactory) {
            // No call cache and no Maven session.
            this(webServiceFactory, false, null);
        }

        public WSClient(WebServiceFactory webServiceFactory, boolean useCallCache, MavenSession mavenSession) {
            // Rejected here so the lazy getters below can call the factory without a null check.
            if (webServiceFactory == null) {
                throw new IllegalArgumentException("webServiceFactory is null");
            }

            this.webServiceFactory = webServiceFactory;
            this.useCallCache = useCallCache;
            this.mavenSession = mavenSession;
        }

        public BuilderWebService getBuilderService() throws ServiceException {
            if (builderWebService == null) {
                builderWebService = webServiceFactory.getBuilderService();
                if (useCallCache) {
                    // Each service is created on first request and then reused for the life of
                    // this client. With caching on, the stored instance is the wrapper, so later
                    // calls reuse it. Only the method names listed here are passed to the cache
                    // filter.
                    builderWebService = CallCacheFactory.createCallCache(BuilderWebService.class, builderWebService, CallCacheFactory.acceptMethodNamesFilter(BuilderWebService.class, new String[] {"getBuilds", "queryBuilds", "getAllBuilds"}), mavenSession);
                }
            }
            return builderWebService;
        }

        public ProjectWebService getProjectService() throws ServiceException {
            if (projectWebService == null) {
                projectWebService = webServiceFactory.getProjectService();
                if (useCallCache) {
                    projectWebService = CallCacheFactory.createCallCache(ProjectWebService.class, projectWebService, CallCacheFactory.acceptMethodNamesFilter(ProjectWebService.class, new String[] {
                            "getUser",
                            "getUsers",
                            "getProjectUsers",
                            "getRootProjectGroup",
                            "getProject",
                            "getProjectAtLocation",
                            "getProjectGroupAtLocation",
                            "getProjectGroup",
                            "getContainedProjects",
                            "getDeepContainedProjects",
                            "getContainedGroups",
                            "getProjectByURI",
                    "getUserByUri" }), mavenSession);
                }
            }
            return projectWebService;
        }

        public SecurityWebService getSecurityService() throws ServiceException {
            if (securityWebService == null) {
                securityWebService = webServiceFactory.getSecurityService();
                if (useCallCache) {
                    securityWebService = CallCacheFactory.createCallCache(SecurityWebService.class, securityWebService, CallCacheFactory.acceptMethodNamesFilter(SecurityWebService.class, new String[] { "getGlobalRoles", "getContextRoles", "getRolesForUser", "getContextRolesForUser", "getLocationForURI" }), mavenSession);
                }
            }
            return securityWebService;
        }

        public SessionWebService getSessionService() throws ServiceException {
            if (sessionWebService == null) {
                // Never wrapped in a call cache, even when useCallCache is set, so logIn and
                // endSession always go to the service from the factory.
                sessionWebService = webServiceFactory.getSessionService();
            }
            return sessionWebService;
        }

        public TrackerWebService getTrackerService() throws ServiceException {
            if (trackerWebService == null) {
                trackerWebService = webServiceFactory.getTrackerService();
                if (useCallCache) {
                    trackerWebService = CallCacheFactory.createCallCache(TrackerWebService.class, trackerWebService, CallCacheFactory.acceptMethodNamesFilter(TrackerWebService.class, new String[] {
                            "getRevision",
                            "getCustomField",
                            "generateHistory",
                            "queryWorkItems",
                            "getCategories",
                            "getAllowedAssignees",
                            "getAvailableActions",
                            "getOneDayLength",
                            "getWorkItemById",
                            "getWorkItemByIdsWithFields",
                            "getWorkItemByUri",
                            "getWorkItemByUriWithFields",
                            "queryWorkItemUris",
                            "queryWorkItemUrisLimited",
                            "queryWorkItemsLimited",
                            "getWorkItemsCount",
                            "getAllEnumOptionsForId",
                            "getAllEnumOptionsForKey",
                            "getEnumOptionsForKeyWithControl",
                            "getEnumOptionsForIdWithControl",
                            "getEnumControlKeyForId",
                            "getEnumControlKeyForKey",
                            "getAllEnumOptionIdsForId",
                            "getAllEnumOptionIdsForKey",
                            "getAvailableEnumOptionIdsForKey",
                            "getAvailableEnumOptionIdsForId",
                            "getEnumOptionWithKey",
                            "getEnumOptionWithEnumId",
                            "getEnumOptionsForKey",
                            "getEnumOptionsForId",
                            "getRevisionByUri",
                            "getWorkItemsLinkedToRevision",
                            "getBackLinkedWorkitems",
                            "getDefinedCustomFieldType",
                            "getCustomFieldType",
                            "getDefinedCustomFieldTypes",
                            "getCustomFieldTypes",
                            "getCustomFieldKeys",
                            "getDefinedCustomFieldKeys",
                            "getDurationHours",
                            "getTimepoints",
                            "getDocumentLocations",
                    "queryRevisionUris" }), mavenSession);
                }
            }
            return trackerWebService;
        }

        public WebServiceFactory getWebServiceFactory() {
            return webServiceFactory;
        }

        public void close() throws ServiceException, RemoteException {
            // If no session service was requested yet, this first creates one and then ends its
            // session.
            getSessionService().endSession();
        }
    }

    public static interface IWSClient {
        WebServiceFactory getWebServiceFactory();

        TrackerWebService getTrackerService() throws ServiceException;

        ProjectWebService getProjectService() throws ServiceException;

        SessionWebService getSessionService() throws ServiceException;

        SecurityWebService getSecurityService() throws ServiceException;

        BuilderWebService getBuilderService() throws ServiceException;

        void close() throws ServiceException, RemoteException;
    }

    private static IWSClient createWSClient(boolean useCallCache, MavenSession session, boolean login) throws MalformedURLException, ServiceException, RemoteException {
        // The base URL is the value of "cydevia.build.calc.support.2" followed by the fixed web
        // service path.
        String baseURL = PropertyHelper.getProperty(session, "cydevia.build.calc.support.2") + "/cydevia/ws/services/";
        IWSClient client = new WSClient(new WebServiceFactory(baseURL), useCallCache, session);
        // When login is set, the values of properties ".0" and ".1" are passed to logIn before the
        // client is returned. Otherwise the caller must log in before calling services that need a
        // session.
        if (login) {
            SessionWebService sessionWebService = client.getSessionService();
            sessionWebService.logIn(PropertyHelper.getProperty(session, "cydevia.build.calc.support.0"), PropertyHelper.getProperty(session, "cydevia.build.calc.support.1"));
        }
        return client;
    }

    /**
     * Returns WSClient for the Cydevia server whose address and credentials are read from the session properties
     * @param session the maven session providing the server properties
     * @param login if true logs into the client, if false user must log into the client by itself
     * @return  WSClient ready to call web service
     * @throws MalformedURLException
     * @throws ServiceException
     * @throws RemoteException
     */
    public static IWSClient createWSClient(MavenSession session, boolean login) throws MalformedURLException, ServiceException, RemoteException {
        // Returns a client without call caching.
        return createWSClient(false, session, login);
    }

    public static IWSClient createCachingWSClient(MavenSession session, boolean login) throws MalformedURLException, ServiceException, RemoteException {
        // Returns a client whose builder, project, security and tracker services are wrapped with
        // call caches for the listed methods.
        return createWSClient(true, session, login);
    }

    /**
     * Prepends standard subterra prefix to given normalized object id string
     * @param objId
     * @return
     */
    public static String getSubterraURIStringForNormalizedObjectIdString(String objId) {
        return SUBTERRA_URI_PREFIX + objId;
    }

    /**
     * Removes standard subterra prefix from given subterra uri string
     * @param uri
     * @return
     */
    public static String getNormalizedObjectIdStringFromSubterraURIString(String uri) {
        // The caller must pass a string that starts with SUBTERRA_URI_PREFIX. Only that many
        // leading characters are cut off; the text itself is not compared.
        return uri.substring(SUBTERRA_URI_PREFIX.length());
    }

    /**
     * Get object id from subterra prefixed uri
     * @param uri
     * @return
     */
    public static IObjectId getObjectIdFromSubterraURI(SubterraURI uri) {
        return getObjectIdFromSubterraURI(uri.toString());
    }

    public static IObjectId getObjectIdFromSubterraURI(String uri) {
        String normObjIdStr = getNormalizedObjectIdStringFromSubterraURIString(uri);
        return ObjectId.getObjectIdFromString(normObjIdStr);
    }

    public static SubterraURI getSubterraURIForObjectId(IObjectId objectId) throws URISyntaxException {
        return SubterraURI.getSubterraURI(getSubterraURIStringForNormalizedObjectIdString(objectId.toNormalizedString()));
    }

    public static Object getWSObject(IWSClient client, SubterraURI uri) throws RemoteException, ServiceException {
        return getWSObject(client, uri.toString());
    }

    /**
     * Returns versioned work item as of specified revision
     * @param uri
     * @param revision
     * @return
     * @throws URISyntaxException
     * @throws RemoteException
     * @throws ServiceException
     */
    public static WorkItem getVersionedWorkItem(IWSClient client, SubterraURI uri, String revision) throws RemoteException, ServiceException, URISyntaxException {
        SubterraURI versionedURI = getVersionedUri(uri, revision);
        // The revision is put into the URI itself, so a normal by-URI lookup returns the work item
        // as of that revision.
        return client.getTrackerService().getWorkItemByUri(versionedURI.toString());
    }

    /**
     * Returns versioned work item as of specified revision
     * @param uri
     * @param revision
     * @param fields
     * @return
     * @throws URISyntaxException
     * @throws RemoteException
     * @throws ServiceException
     */
    public static WorkItem getVersionedWorkItemWithFields(IWSClient client, SubterraURI uri, String revision, String[] fields) throws RemoteException, ServiceException, URISyntaxException {
        SubterraURI versionedURI = getVersionedUri(uri, revision);
        // Same as getVersionedWorkItem, with only the named fields requested.
        return client.getTrackerService().getWorkItemByUriWithFields(versionedURI.toString(), fields);
    }

    /**
     * Returns versioned (repository specific) uri for specified non versioned (not repository specific) uri
     * @param uri
     * @param revision
     * @return
     * @throws URISyntaxException
     */
    public static SubterraURI getVersionedUri(SubterraURI uri, String revision) throws URISyntaxException {
        IObjectId objId = getObjectIdFromSubterraURI(uri);
        ILocalId localId = objId.getLocalId();
        // Only the revision of the local id changes; context and object name stay, and the result
        // is rebuilt with the standard prefix. Both ids are replaced through their set methods
        // rather than edited in place.
        return getSubterraURIForObjectId(objId.setLocalId(localId.setRevision(revision)));
    }

    /**
     * Retrieves object from Cydevia according to given cydevia URI
     * @param client
     * @param uri
     * @return
     * @throws RemoteException
     * @throws ServiceException
     */
    public static Object getWSObject(IWSClient client, String uri) throws RemoteException, ServiceException {
        IObjectId objId = getObjectIdFromSubterraURI(uri);
        // The prototype name chooses the service that can resolve the URI. The constant is
        // compared first, so a null prototype falls through to the exception instead of failing on
        // equals.
        String proto = objId.getLocalId().getPrototypeName();

        if (WORKITEM_PROTO.equals(proto)) {
            return client.getTrackerService().getWorkItemByUri(uri);
        } else if (REVISION_PROTO.equals(proto)) {
            return client.getTrackerService().getRevisionByUri(uri);
        } else if (USER_PROTO.equals(proto)) {
            return client.getProjectService().getUserByUri(uri);
        } else {
            // Only WorkItem, Revision and User URIs are supported, matching isWSObject and
            // getWSObjectURI.
            throw new IllegalArgumentException("Unknown object prototype '" + proto + "' specified by URI '" + uri + "'");
        }
    }

    public static boolean isWSObject(Object wsObject) {
        // Null is not an instance of any type, so it gives false.
        return (wsObject instanceof WorkItem) || (wsObject instanceof Revision) || (wsObject instanceof User);
    }

    /**
     * Accepts the same three types as isWSObject and throws for anything else, including null.
     */
    public static String getWSObjectURI(Object wsObject) {
        if (wsObject instanceof WorkItem) {
            return ((WorkItem)wsObject).getUri();
        } else if (wsObject instanceof Revision) {
            return ((Revision)wsObject).getUri();
        } else if (wsObject instanceof User) {
            return ((User)wsObject).getUri();
        } else {
            throw new IllegalArgumentException("Unable to determine URI of given object: " + wsObject);
        }
    }

    /**
     * Get object name from subterra prefixed uri
     * @param uri
     * @return
     */
    public static String getWSObjectName(SubterraURI uri) {
        return getWSObjectName(uri.toString());
    }

    public static String getWSObjectName(String uri) {
        // Returns the object name of the local id.
        return getObjectIdFromSubterraURI(uri).getLocalId().getObjectName();
    }

    /**
     * Get value of configured property from enum option
     * @param option
     * @param key property key
     * @return value of property or null
     */
    public static String getEnumOptionProperty(EnumOption option, String key) {
        Property[] props = option.getProperties();

        if (props != null) {
            for (Property property : props) {
                // The first property with a matching key wins. Missing or empty properties give
                // null. The key must not be null when the option has properties.
                if (key.equals(property.getKey())) {
                    return property.getValue();
                }
            }
        }

        return null;
    }

    /**
     * @param array
     * @return null or empty check for given array
     */
    public static boolean isEmptyArray(Object[] array) {
        // Null and zero length are treated alike.
        return array == null || array.length == 0;
    }

    public static WorkItem getWorkItemByUri(IWSClient client, String workItemUri) throws RemoteException, ServiceException {
        // A null URI gives null without calling the tracker service.
        if (workItemUri == null) {
            return null;
        }
        return client.getTrackerService().getWorkItemByUri(workItemUri);
    }

    /**
     *
     * @param groupEntity {@link Project} or {@link ProjectGroup}
     * @return for a Project the location of the group containing it, for a ProjectGroup its own location
     */
    public static ILocation getGroupEntityLocation(Object groupEntity) {
        if (groupEntity instanceof Project) {
            // Goes up two levels from the project's own location, while a group uses its own
            // location unchanged.
            return Location.deserializeLocation(((Project)groupEntity).getLocation()).getParentLocation().getParentLocation();
        } else if (groupEntity instanceof ProjectGroup) {
            return Location.deserializeLocation(((ProjectGroup)groupEntity).getLocation());
        } else {
            throw new IllegalArgumentException("'" + groupEntity + "' is not group entity");
        }
    }

    /**
     *
     * @param groupEntity {@link Project} or {@link ProjectGroup}
     * @return parent group of the entity
     */
    public static ProjectGroup getParentGroupForGroupEntity(IWSClient client, Object groupEntity) throws RemoteException, ServiceException {
        String parentURI = null;
        if (groupEntity instanceof Project) {
            parentURI =((Project)groupEntity).getProjectGroupURI();
        }
        if (groupEntity instanceof ProjectGroup) {
            parentURI =((ProjectGroup)groupEntity).getParentURI();
        }
        // A Project supplies its group URI and a ProjectGroup its parent URI.
        return client.getProjectService().getProjectGroup(parentURI);
    }

    public static ILocation getProjectLocation(IWSClient client, String prjId) throws RemoteException, ServiceException {
        Project project = client.getProjectService().getProject(prjId);
        // Returns the location of the group containing the project, not the project's own
        // location.
        return getGroupEntityLocation(project);
    }

    /**
     * Null-safe TimePoint closed check.
     * @param tp
     * @return true if TimePoint is closed, false otherwise
     */
    public static boolean isTimePointClosed(TimePoint tp) {
        // getClosed may return null, which counts as not closed; checking it first avoids unboxing
        // null. The time point itself must not be null.
        return tp.getClosed() != null && tp.getClosed();
    }

    /**
     * Creates query string suitable as input to Cydevia web service QueryWorkItems* methods from given collection of !normalized! subterra uris
     * @param uris
     * @return given uris in query form 'id:project/A OR id:project/B OR id:project/C...', or null if input is null or empty
     */
    public static String getWorkItemsQuery(Collection<SubterraURI> uris) {
        // A null or empty collection gives null rather than an empty query, so callers must check
        // for null before querying.
        if (uris == null || uris.isEmpty()) {
            return null;
        }
        StringBuffer buff = new StringBuffer();
        Iterator<SubterraURI> iter = uris.iterator();
        while (iter.hasNext()) {
            SubterraURI uri = iter.next();
            IObjectId id = getObjectIdFromSubterraURI(uri);
            // " OR " is written before every term except the first, so the query never starts or
            // ends with a separator. For example, two URIs in context p with objects A and B give
            // "id:p/A OR id:p/B".
            if (buff.length() > 0) {
                buff.append(" OR ");
            }
            buff.append("id:" + id.getContextId().getContextName() + "/" + id.getLocalId().getObjectName());
        }
        return buff.toString();
    }

    /**
     * Creates query string suitable as input to Cydevia web service queryRevisionUris method from given collection of revision names.
     * If input collection is null or empty returns null.
     * @param revisionNames collection of names
     * @return given collection in query form 'name:A OR name:B OR name:C...'
     */
    public static String getRevisionsQuery(Collection<String> revisionNames) {
        if (revisionNames == null || revisionNames.isEmpty()) {
            return null;
        }
        StringBuffer buff = new StringBuffer();
        Iterator<String> iter = revisionNames.iterator();
        while (iter.hasNext()) {
            String name = iter.next();
            // Same joining rule as getWorkItemsQuery. Names "1" and "2" give "name:1 OR name:2".
            if (buff.length() > 0) {
                buff.append(" OR ");
            }
            buff.append("name:" + name);
        }
        return buff.toString();
    }

    /**
     * Splits {@link Collection} of items to List of collections of specified maximum size. Each of output collection contains
     * corresponding items of original collection in exactly the same ordering that are in given collection if its {@link Iterator} returns the items in specified order.
     * @param items
     * @param maxSize must be greater than zero
     * @return empty list if input items empty, otherwise list of non-empty collections of maximal size maxSize containing original items.
     * The collections in result list are {@link java.util.List} containing the items in the ordering in which they are returned by the input {@link Iterator}
     * @exception java.lang.IllegalArgumentException if maxSize is less than one
     */
    public static Collection<Collection> split(Collection items, int maxSize) {
        // Zero or a negative size would never fill a part, so it is rejected before any item is
        // read. A null items collection fails at the iterator call.
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize must be positive: " + maxSize);
        }
        Collection<Collection> result = new ArrayList<Collection>();
        Collection part = new ArrayList<Object>();
        Iterator iter = items.iterator();
        while (iter.hasNext()) {
            Object item = iter.next();
            // A part is stored only when the next item arrives and it is already full, so no empty
            // part is ever added. For example, five items with maxSize 2 give [a, b], [c, d], [e],
            // each in iterator order.
            if (part.size() == maxSize) {
                result.add(part);
                part = new ArrayList<Object>();
            }
            part.add(item);
        }
        // Adds the last, possibly short, part. Empty input leaves part empty, so the result is an
        // empty list and never holds an empty collection.
        if (!part.isEmpty()) {
            result.add(part);
        }
        return result;
    }
}
