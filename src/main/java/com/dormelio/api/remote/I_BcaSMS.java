/*
 * Remote SMS contract built on I_WfRemote in which every call returns an SRDU. sendSms passes a
 * code, a phone number, the text, a channel string and a send Timestamp, and getNewReceivedSms
 * takes an int fetch_size limit.
 */
package com.dormelio.api.remote;

import java.rmi.RemoteException;
import java.sql.Timestamp;

public interface I_BcaSMS extends I_WfRemote{
	public abstract SRDU getVersion() throws RemoteException;

    /**
     * 发送数据
     */
    public abstract SRDU sendSms(String smscode,
    		                     String phoneno,
    		                     String message,
    		                     String channelstr,
    		                     Timestamp sendtime) throws RemoteException;

    public abstract SRDU getNewReceivedSms(int fetch_size) throws RemoteException;

    public abstract SRDU getSmsReceivers() throws RemoteException;

    public abstract SRDU getSmsFuncGroups() throws RemoteException;    
}
