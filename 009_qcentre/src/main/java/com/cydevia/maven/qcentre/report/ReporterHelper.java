/*
 * Turns a factbase artifact id into a display label through the project web service. It first
 * tries the id as a project and uses the project name. If that fails it tries the id as a project
 * group and uses the last component of the group location. If the service cannot be obtained or
 * neither lookup resolves, it falls back to the raw id.
 */
package com.cydevia.maven.qcentre.report;

import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.types.projects.Project;
import com.cydevia.alm.ws.client.types.projects.ProjectGroup;
import com.cydevia.maven.builder.WSClientHelper;
import com.cydevia.subterra.base.location.Location;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class ReporterHelper {
    public final static String getFactbaseArtifactLabel(
            WSClientHelper.IWSClient client, String factbaseArtifactId) {
        // A null id yields null without contacting the service.
        if (factbaseArtifactId == null) {
            return null;
        }
        ProjectWebService pws = null;
        try {
            pws = client.getProjectService();
        } catch (ServiceException e1) {
            return factbaseArtifactId;
        }
        try {
            Project artifact = pws.getProject(factbaseArtifactId);
            // An unresolvable project falls through to the group lookup instead of returning.
            if (!artifact.isUnresolvable()) {
                return artifact.getName();
            }
        } catch (RemoteException e) { /* Ignore - Not A Project */}
        try {
            // Unlike the project lookup, the group lookup needs the id converted to a Subterra URI
            // string.
            ProjectGroup artifact = pws.getProjectGroup(WSClientHelper
                    .getSubterraURIStringForNormalizedObjectIdString(factbaseArtifactId));
            if (artifact.isUnresolvable()) {
                return factbaseArtifactId;
            }
            return Location.deserializeLocation(artifact.getLocation()).getLastComponent();
        } catch (RemoteException e) { /* Ignore - Not A Group */
            return factbaseArtifactId;
        }
    }

}
