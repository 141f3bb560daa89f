// Stand-in for the ALM server and its web-service client (com.cydevia.alm.ws.client), which cannot
// be had: an in-process server over the data in the folder that the base URL names as a file: URL
// (the "/cydevia/ws/services/" that callers append is dropped). The session state lives in the
// factory: a login here authorizes the calls of every service it hands out.
package com.cydevia.alm.ws.client;

import com.cydevia.alm.ws.client.builder.BuilderWebService;
import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.security.SecurityWebService;
import com.cydevia.alm.ws.client.session.SessionWebService;
import com.cydevia.alm.ws.client.tracker.TrackerWebService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class WebServiceFactory {
    private final File folder;
    private ServerData data;
    private volatile String user;

    public WebServiceFactory(String baseUrl) throws MalformedURLException {
        int services = baseUrl.indexOf("/cydevia/ws/services");
        URL url = new URL(services < 0 ? baseUrl : baseUrl.substring(0, services));
        if (!url.getProtocol().equals("file")) {
            throw new MalformedURLException("the server stand-in reads its data from a file: URL, not " + baseUrl);
        }
        try {
            URI uri = url.toURI();
            folder = uri.isOpaque() ? new File(uri.getSchemeSpecificPart()) : new File(uri);
        } catch (URISyntaxException | IllegalArgumentException e) {
            throw new MalformedURLException(baseUrl + ": " + e.getMessage());
        }
    }

    private synchronized ServerData data() throws ServiceException {
        if (data == null) {
            try {
                data = new ServerData(folder);
            } catch (Exception e) {
                throw new ServiceException("cannot read the server data in " + folder + ": " + e, e);
            }
        }
        return data;
    }

    /** The data, for a caller that has logged in. */
    ServerData session() throws RemoteException {
        if (user == null) {
            throw new RemoteException("not logged in");
        }
        return data;
    }

    public SessionWebService getSessionService() throws ServiceException {
        final ServerData d = data();
        return new SessionWebService() {
            public void logIn(String name, String password) throws RemoteException {
                if (name == null || !d.passwords.containsKey(name) || !d.passwords.get(name).equals(password)) {
                    throw new RemoteException("login refused for user '" + name + "'");
                }
                user = name;
            }

            public void endSession() {
                user = null;
            }

            // The data is read-only, so a transaction only needs a session.
            public void beginTransaction() throws RemoteException {
                session();
            }

            public void endTransaction(boolean rollback) throws RemoteException {
                session();
            }
        };
    }

    public ProjectWebService getProjectService() throws ServiceException {
        data();
        return new ProjectService(this);
    }

    public TrackerWebService getTrackerService() throws ServiceException {
        data();
        return new TrackerService(this);
    }

    public SecurityWebService getSecurityService() throws ServiceException {
        data();
        return new SecurityWebService() {
        };
    }

    public BuilderWebService getBuilderService() throws ServiceException {
        data();
        return new BuilderWebService() {
        };
    }
}
