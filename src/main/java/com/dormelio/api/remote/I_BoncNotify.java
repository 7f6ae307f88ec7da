/*
 * Minimal RMI interface that returns a test string of a requested length and an int version, which
 * is enough to check that the remote end answers.
 */
package com.dormelio.api.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface I_BoncNotify extends Remote {
    /**
     * 用于测试的统计方法
     */
    public abstract String getTestString(int length) throws RemoteException;
    
    public int getVersion() throws RemoteException;
}
