/*
 * Looks up projects, project ids and user ids through the client's project service, and builds
 * scope strings from a project id or a repository location. A location is first tried as a single
 * project; when no project sits there, getProjectIds and getScope treat it as a project group
 * instead. Ids are the names that WSClientHelper.getWSObjectName takes from each returned URI.
 * RemoteException and ServiceException are wrapped in MetricsException everywhere except
 * getProject, which lets them propagate. All methods are static and keep no state, so every call
 * goes to the remote service again.
 */
package com.cydevia.maven.qcentre.util;

import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.alm.ws.client.types.projects.User;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.maven.qcentre.MetricsException;
import com.cydevia.subterra.base.location.ILocation;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.rpc.ServiceException;

public class ProjectUtils {

	/**
	 * A null id is rejected before any remote call is made; remote failures reach the caller
	 * unwrapped, unlike in the other lookups here.
	 */
	public static Project getProject(WSClientHelper.IWSClient client, String id) throws RemoteException, ServiceException {
		if (id == null) {
			throw new NullPointerException("Project id cannot be null");
		}
		return client.getProjectService().getProject(id);
	}

	/**
	 * Returns null when no project sits exactly at the location; getProjectIds and getScope rely
	 * on that null to fall back to treating the location as a group.
	 */
	public static String getProjectIdForPath(WSClientHelper.IWSClient client, ILocation repoPath) throws MetricsException {
		try {
			Project project = client.getProjectService().getProjectAtLocation(repoPath.serialize());
			if (project == null) {
				return null;
			} else {
				return WSClientHelper.getWSObjectName(project.getUri());
			}
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}
	}
	
	/**
	 * If the location denotes a particular project, then an array with a single project id is returned. Otherwise all projects contained in the
	 * location are listed.
	 */
	public static final String[] getProjectIds(WSClientHelper.IWSClient wsClient, ILocation repoPath) throws MetricsException {
		String projectId = getProjectIdForPath(wsClient, repoPath);
		if (projectId != null) {
			return new String[] { projectId };
		} else {
			// Because of this fallback, a location that is neither a project nor a group yields an
			// empty array, never null.
			return getProjectIdsForPath(wsClient, repoPath);
		}
	}

	/**
	 * Takes every project at any depth below the group at the location and maps each URI to its
	 * name, keeping the service's order; an empty array is returned when there is no group or the
	 * service returns null.
	 */
	public static String[] getProjectIdsForPath(WSClientHelper.IWSClient client, ILocation path) throws MetricsException {
		try {
			ProjectGroup group = client.getProjectService().getProjectGroupAtLocation(path.serialize());
			if (group != null) {
				Project[] projects = client.getProjectService().getDeepContainedProjects(group.getUri());
				if (projects != null) {
					String[] projectIds = new String[projects.length];
					int i = 0;
					for (Project project : projects) {
						projectIds[i] = WSClientHelper.getWSObjectName(project.getUri());
						i++;
					}
					return projectIds;
				}
			}
			return new String[0];
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}	
	}
	
	/**
	 * Same group lookup as getProjectIdsForPath, but returns the Project objects themselves and an
	 * empty array instead of null.
	 */
	public static Project[] getProjectsForPath(WSClientHelper.IWSClient client, final ILocation path) throws MetricsException {
		try {
			ProjectGroup group = client.getProjectService().getProjectGroupAtLocation(path.serialize());
			if (group != null) {
				Project[] projects = client.getProjectService().getDeepContainedProjects(group.getUri());
				if(projects != null) {
					return projects;
				}
			}
			return new Project[0];
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}
	}
	
	/**
	 * Returns one name per user, in the order the service gives them; when the service returns
	 * null the result is the immutable empty list, so callers must not add to it.
	 */
	public static List<String> getUserIds(WSClientHelper.IWSClient client) throws MetricsException {
		try {
			User[] users = client.getProjectService().getUsers();
			if (users != null) {
				List<String> usersIds = new ArrayList<String>(users.length);
				for (User user : users) {
					usersIds.add(WSClientHelper.getWSObjectName(user.getUri()));
				}
				return usersIds;
			} else {
				return Collections.emptyList();
			}
		} catch (RemoteException e) {
			throw new MetricsException(e);
		} catch (ServiceException e) {
			throw new MetricsException(e);
		}
	}


	/**
	 * For example, projectId "p1" gives "project/p1"; a null id gives "project/null".
	 */
	public static String getScope(String projectId) {
		return "project/" + projectId;
	}

	/**
	 * The group form joins "group" directly to the location path with no separator, so it only
	 * reads as a path if getLocationPath supplies its own leading separator.
	 */
	public static String getScope(WSClientHelper.IWSClient client, ILocation path) throws MetricsException {
		String projectId = getProjectIdForPath(client, path);
		if (projectId != null) {
			return "project/" + projectId;
		} else {
			return "group" + path.getLocationPath();
		}
	}


}
