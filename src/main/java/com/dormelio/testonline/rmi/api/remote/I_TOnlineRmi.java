/*
 * Remote interface through which a client reports its ID, serial counter and local time and gets
 * an SRDU reply.
 */
package com.dormelio.testonline.rmi.api.remote;

import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;

import java.rmi.RemoteException;

public interface I_TOnlineRmi extends I_WfRemote {

	SRDU notifyClientSerial(int clientID, long serial, long sysTime) throws RemoteException;
}
