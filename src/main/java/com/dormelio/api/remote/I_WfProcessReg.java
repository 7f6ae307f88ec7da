/*
 * Declares remote registration of processes: a WfProcessBean is registered, then looked up or
 * unregistered by its int id, or listed together with all others.
 */
package com.dormelio.api.remote;

import com.dormelio.pub.WfProcessBean;

import java.rmi.RemoteException;

public interface I_WfProcessReg extends I_WfRemote
{
    public SRDU regProcess(WfProcessBean bean) throws RemoteException;

    public SRDU getProcess(int procId) throws RemoteException;

    public SRDU unregProcess(int procId) throws RemoteException;

    public SRDU getAllProcesses() throws RemoteException;
}
