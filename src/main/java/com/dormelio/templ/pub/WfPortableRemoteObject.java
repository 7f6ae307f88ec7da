/*
 * Extends PortableRemoteObject, whose constructor exports the new instance for remote calls over
 * RMI-IIOP, and holds an IIOP InitialContext that callers set and read.
 */
package com.dormelio.templ.pub;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.RemoteException;

import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;

public class WfPortableRemoteObject extends PortableRemoteObject {

	public static Log log=LogFactory.getLog(); 

	/**
	 * IIOP 命名上下文
	 */
	protected InitialContext iiopContext;

	/**
	 * @throws RemoteException
	 */
	protected WfPortableRemoteObject() throws RemoteException {

	}

	/**
	 * @return the iiopContext
	 */
	public InitialContext getIiopContext() {
		return iiopContext;
	}

	/**
	 * @param iiopContext the iiopContext to set
	 */
	public void setIiopContext(InitialContext iiopContext) {
		this.iiopContext = iiopContext;
	}

}
