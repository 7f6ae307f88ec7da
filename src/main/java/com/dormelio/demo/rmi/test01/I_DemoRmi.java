package com.dormelio.demo.rmi.test01;

import com.dormelio.api.remote.SRDU;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * 本类未使用 Tq communicator，是 java RMI 原生态的通用示范。
 */

// 远程接口
public interface I_DemoRmi extends Remote {
	/**
	 * 为客户端提供的方法
	 * @param para
	 */
	public SRDU test(Map<String, Object> para)	throws RemoteException;
	
	
	
}
