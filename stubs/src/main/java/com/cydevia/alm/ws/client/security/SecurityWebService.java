// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// the security service, of which the project calls no method.
package com.cydevia.alm.ws.client.security;

import java.rmi.Remote;

public interface SecurityWebService extends Remote {
}
