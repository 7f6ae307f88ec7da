/*
 * Remote contract that looks up resource groups by a string, with getHandle and freeHandle
 * bracketing an int handle.
 */
package com.dormelio.api.remote;

import java.rmi.RemoteException;

public interface I_ResDist extends I_WfRemote{
    public abstract SRDU getResGroups(String resgroup) throws RemoteException;

    public abstract SRDU getHandle() throws RemoteException;

    public abstract SRDU freeHandle(int handle) throws RemoteException;
}
