/*
 * Remote timer contract that lists online tasks and the nodes following a given long node id.
 */
package com.dormelio.api.remote;

import java.rmi.RemoteException;

public interface I_Timer extends I_WfRemote {
    public abstract SRDU getOnlineTasks() throws RemoteException;

    public abstract SRDU getFollowedNodes(long nodeId) throws RemoteException;    
}
