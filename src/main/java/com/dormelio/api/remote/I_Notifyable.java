/*
 * Remote callback contract: onNotify delivers a message id with a Serializable payload,
 * getNotifyIds lists the ids of interest, and the other getters describe the receiver.
 * AgentNotifyHandler implements it.
 */
package com.dormelio.api.remote;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 提供消息通知的远程接口
 */
public interface I_Notifyable extends Remote, Serializable {
    public abstract boolean test() throws RemoteException;
	public abstract void onNotify(int messageTypeID, Serializable msgObj) throws RemoteException;
	public abstract int[] getNotifyIds() throws RemoteException;	
	public abstract int getNotifyPriority() throws RemoteException;
    public abstract String getHost() throws RemoteException;
    public abstract String getApp() throws RemoteException;
}
