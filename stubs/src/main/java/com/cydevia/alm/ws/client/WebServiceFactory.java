// Stand-in for the ALM server and its web-service client (com.cydevia.alm.ws.client), which cannot
// be had. Its services are being written; until then each getter refuses.
package com.cydevia.alm.ws.client;

import com.cydevia.alm.ws.client.builder.BuilderWebService;
import com.cydevia.alm.ws.client.projects.ProjectWebService;
import com.cydevia.alm.ws.client.security.SecurityWebService;
import com.cydevia.alm.ws.client.session.SessionWebService;
import com.cydevia.alm.ws.client.tracker.TrackerWebService;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.rpc.ServiceException;

public class WebServiceFactory {
    private final URL baseUrl;

    public WebServiceFactory(String baseUrl) throws MalformedURLException {
        this.baseUrl = new URL(baseUrl);
    }

    private ServiceException notYet() {
        return new ServiceException("no server behind " + baseUrl + " yet");
    }

    public SessionWebService getSessionService() throws ServiceException {
        throw notYet();
    }

    public ProjectWebService getProjectService() throws ServiceException {
        throw notYet();
    }

    public TrackerWebService getTrackerService() throws ServiceException {
        throw notYet();
    }

    public SecurityWebService getSecurityService() throws ServiceException {
        throw notYet();
    }

    public BuilderWebService getBuilderService() throws ServiceException {
        throw notYet();
    }
}
