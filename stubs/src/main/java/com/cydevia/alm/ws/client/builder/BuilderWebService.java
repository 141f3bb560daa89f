// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// the build service, of which the project calls no method.
package com.cydevia.alm.ws.client.builder;

import java.rmi.Remote;

public interface BuilderWebService extends Remote {
}
