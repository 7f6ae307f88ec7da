/*
 * Remote text-to-speech contract in which getTTSHandle and freeTTSHandle bracket an int handle.
 * setPara, playToFile, cancelTTS, getTTSStatus and getLastError all take that handle first, while
 * closeTTSEngine addresses an engine by name instead.
 */
package com.dormelio.api.remote;

import java.rmi.RemoteException;

public interface I_BoncTTS extends I_WfRemote{
    public abstract SRDU getTTSEngineInfo() throws RemoteException;

    public abstract SRDU getTTSHandle() throws RemoteException;

    public abstract SRDU freeTTSHandle(int handle) throws RemoteException;

    public abstract SRDU setPara(int handle, int paraid, 
    		                     int paravalue, int subid) throws RemoteException;

    public abstract SRDU playToFile(int handle, String msg, 
    		                        String filename) throws RemoteException;

    public abstract SRDU cancelTTS(int handle) throws RemoteException;

    public abstract SRDU getTTSStatus(int handle) throws RemoteException;

    public abstract SRDU getLastError(int handle) throws RemoteException;

    public abstract SRDU closeTTSEngine(String engineName) throws RemoteException;
}
