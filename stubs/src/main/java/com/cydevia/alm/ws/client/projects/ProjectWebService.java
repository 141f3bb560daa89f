// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// the project service: groups, projects and users. Arrays come back empty, never null.
package com.cydevia.alm.ws.client.projects;

import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.alm.ws.client.types.projects.User;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface ProjectWebService extends Remote {
    /** An unknown id gives an unresolvable user. */
    User getUser(String userId) throws RemoteException;

    User getUserByUri(String userUri) throws RemoteException;

    User[] getUsers() throws RemoteException;

    User[] getProjectUsers(String projectId) throws RemoteException;

    /** An unknown id gives an unresolvable project. */
    Project getProject(String projectId) throws RemoteException;

    Project getProjectByURI(String projectUri) throws RemoteException;

    /** Null when the serialized location is not a project's root folder. */
    Project getProjectAtLocation(String serializedLocation) throws RemoteException;

    /** An unknown URI gives an unresolvable group. */
    ProjectGroup getProjectGroup(String groupUri) throws RemoteException;

    /** Null when the serialized location is not a group's folder. */
    ProjectGroup getProjectGroupAtLocation(String serializedLocation) throws RemoteException;

    Project[] getContainedProjects(String groupUri) throws RemoteException;

    Project[] getDeepContainedProjects(String groupUri) throws RemoteException;

    ProjectGroup[] getContainedGroups(String groupUri) throws RemoteException;
}
