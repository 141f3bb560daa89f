// Stand-in for the ALM server (com.cydevia.alm.ws.client), which cannot be had: its project
// service over the groups, projects and users of ServerData. Unknown ids and URIs give
// unresolvable objects; arrays are never null.
package com.cydevia.alm.ws.client;

import com.cydevia.alm.ws.client.ServerData.Group;
import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.subterra.base.data.identification.IObjectId;
import com.cydevia.subterra.base.data.identification.ObjectId;
import com.cydevia.subterra.base.location.ILocation;
import com.cydevia.subterra.base.location.Location;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

final class ProjectService implements ProjectWebService {
    private final WebServiceFactory factory;

    ProjectService(WebServiceFactory factory) {
        this.factory = factory;
    }

    static IObjectId parse(String uri) throws RemoteException {
        if (uri == null || !uri.startsWith(ServerData.PREFIX)) {
            throw new RemoteException("not an object URI: " + uri);
        }
        return ObjectId.getObjectIdFromString(uri.substring(ServerData.PREFIX.length()));
    }

    /** The object name of a URI whose prototype is the given one, else null. */
    static String name(String uri, String prototype) throws RemoteException {
        IObjectId id = parse(uri);
        return prototype.equals(id.getLocalId().getPrototypeName()) ? id.getLocalId().getObjectName() : null;
    }

    static Project project(ServerData.Project p) {
        return new Project(ServerData.uri(null, "Project", p.id), p.id, p.name, p.location, ServerData.uri(null, "ProjectGroup", p.group.id), false);
    }

    private static ProjectGroup group(Group g) {
        return new ProjectGroup(ServerData.uri(null, "ProjectGroup", g.id), g.name, g.location, g.parent == null ? null : ServerData.uri(null, "ProjectGroup", g.parent.id), false);
    }

    private static User user(ServerData d, String id) {
        return new User(ServerData.uri(null, "User", id), d.userNames.get(id), !d.userNames.containsKey(id));
    }

    public User getUser(String userId) throws RemoteException {
        return user(factory.session(), userId);
    }

    public User getUserByUri(String userUri) throws RemoteException {
        String id = name(userUri, "User");
        ServerData d = factory.session();
        return id != null ? user(d, id) : new User(userUri, null, true);
    }

    public User[] getUsers() throws RemoteException {
        ServerData d = factory.session();
        List<User> users = new ArrayList<User>();
        for (String id : d.userNames.keySet()) {
            users.add(user(d, id));
        }
        return users.toArray(new User[0]);
    }

    public User[] getProjectUsers(String projectId) throws RemoteException {
        ServerData d = factory.session();
        List<User> users = new ArrayList<User>();
        if (d.projects.containsKey(projectId)) {
            for (String id : d.projects.get(projectId).users) {
                users.add(user(d, id));
            }
        }
        return users.toArray(new User[0]);
    }

    public Project getProject(String projectId) throws RemoteException {
        ServerData.Project p = factory.session().projects.get(projectId);
        return p != null ? project(p) : new Project(ServerData.uri(null, "Project", projectId), projectId, null, null, null, true);
    }

    public Project getProjectByURI(String projectUri) throws RemoteException {
        ServerData.Project p = factory.session().projects.get(name(projectUri, "Project"));
        return p != null ? project(p) : new Project(projectUri, parse(projectUri).getLocalId().getObjectName(), null, null, null, true);
    }

    public Project getProjectAtLocation(String serializedLocation) throws RemoteException {
        ILocation location = Location.deserializeLocation(serializedLocation);
        for (ServerData.Project p : factory.session().projects.values()) {
            if (location != null && ServerData.rootOf(p).getLocationPath().equals(location.getLocationPath())) {
                return project(p);
            }
        }
        return null;
    }

    private Group find(String groupUri) throws RemoteException {
        return factory.session().groups.get(name(groupUri, "ProjectGroup"));
    }

    public ProjectGroup getProjectGroup(String groupUri) throws RemoteException {
        Group g = find(groupUri);
        return g != null ? group(g) : new ProjectGroup(groupUri, null, null, null, true);
    }

    public ProjectGroup getProjectGroupAtLocation(String serializedLocation) throws RemoteException {
        ILocation location = Location.deserializeLocation(serializedLocation);
        for (Group g : factory.session().groups.values()) {
            if (location != null && Location.deserializeLocation(g.location).getLocationPath().equals(location.getLocationPath())) {
                return group(g);
            }
        }
        return null;
    }

    public Project[] getContainedProjects(String groupUri) throws RemoteException {
        List<Project> projects = new ArrayList<Project>();
        Group g = find(groupUri);
        for (ServerData.Project p : g == null ? new ArrayList<ServerData.Project>() : g.projects) {
            projects.add(project(p));
        }
        return projects.toArray(new Project[0]);
    }

    public Project[] getDeepContainedProjects(String groupUri) throws RemoteException {
        List<Project> projects = new ArrayList<Project>();
        Group g = find(groupUri);
        if (g != null) {
            addDeep(g, projects);
        }
        return projects.toArray(new Project[0]);
    }

    private static void addDeep(Group g, List<Project> projects) {
        for (ServerData.Project p : g.projects) {
            projects.add(project(p));
        }
        for (Group child : g.groups) {
            addDeep(child, projects);
        }
    }

    public ProjectGroup[] getContainedGroups(String groupUri) throws RemoteException {
        List<ProjectGroup> groups = new ArrayList<ProjectGroup>();
        Group g = find(groupUri);
        for (Group child : g == null ? new ArrayList<Group>() : g.groups) {
            groups.add(group(child));
        }
        return groups.toArray(new ProjectGroup[0]);
    }
}
