// Stand-in for the ALM server's web-service client (com.cydevia.alm.ws.client), which cannot be had:
// the session service. The in-process server behind it is WebServiceFactory.
package com.cydevia.alm.ws.client.session;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface SessionWebService extends Remote {
    /** Refuses an unknown user or a wrong password with a RemoteException. */
    void logIn(String user, String password) throws RemoteException;

    void endSession() throws RemoteException;

    void beginTransaction() throws RemoteException;

    void endTransaction(boolean rollback) throws RemoteException;
}
