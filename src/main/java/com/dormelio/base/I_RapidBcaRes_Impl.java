/*
 * Exports the rapid resource container's log-serial counter as a remote BCA service. Extending
 * UnicastRemoteObject makes the constructor export the object, after it has resolved the workspace
 * and the rapid resources from BcaBase.
 */
package com.dormelio.base;

import com.dormelio.api.remote.I_RapidBcaRes;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class I_RapidBcaRes_Impl extends UnicastRemoteObject implements I_RapidBcaRes //远程BCA服务
{
	public static Log log = LogFactory.getLog();
	public BcaBase app;
	
	public WfResWorkspace ws;
    public BcaRapidResContainer rapidRes;
    
	// ///===================================================================================
	public I_RapidBcaRes_Impl( BcaBase app) throws RemoteException	// 构造函数，传入参数为BcaBase，
	{
		this.app =app;
		assert( app!=null);
		
		ws = app.wfResContainer;
		assert( ws!=null);
		
		rapidRes = ws.rapidRes;
		assert( rapidRes!=null);
    }

	// ///===================================================================================
	@Override
	public long getNextLogSerial() throws RemoteException
	{
		// Every remote call is delegated to the shared container, so all remote callers draw from
		// the same serial sequence.
		return rapidRes.getNextLogSerial();
		
	}
}
