/*
 * Defines the remote contract for the demo service: one call reports a client's serial and clock
 * and gets back a result.
 */
package com.dormelio.service.demo.api.remote;

import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;

import java.rmi.RemoteException;

public interface I_DemoService extends I_WfRemote {
	SRDU notifyClientSerial(int clientID, int serial, long clientTime) throws RemoteException;
	
}
