/*
 * Single-method RMI interface that hands out log serial numbers as a long.
 */
package com.dormelio.api.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface I_RapidBcaRes extends Remote {
	/**
	 * 获取下一个日志流水号
	 * @return long 日志流水号
	 * @throws RemoteException
	 */
	public long getNextLogSerial() throws RemoteException;
}
