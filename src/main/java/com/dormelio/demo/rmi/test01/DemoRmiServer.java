/*
 * Publishes a DemoRmiServer instance under DEMO_NAME in the RMI registry and keeps the process
 * alive so remote callers can reach test, which answers each call with a success SRDU and ignores
 * the map.
 */
package com.dormelio.demo.rmi.test01;

import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

/**
 * 本类未使用 Tq communicator，是 java RMI 原生态的通用示范。
 */

public class DemoRmiServer extends UnicastRemoteObject implements I_DemoRmi {
	static Log log = LogFactory.getLog();
	/**
	 * No port is given in the URL, so the registry on the default RMI port 1099 of the local host
	 * is used.
	 */
	public static final String DEMO_NAME = "rmi://127.0.0.1/test";
	
	public DemoRmiServer() throws RemoteException {}
	
	/**
	 * 实现接口 I_DemoRmi ，为客户端提供的方法
	 * @param para
	 * @return 成功结果
	 */
	@Override
	public SRDU test(Map<String, Object> para)	throws RemoteException {
		return SRDU.getSuccessRDU("");
	}
	
	public static void main(String args[]) {
		try{
			SGlobal.parseConfigArgs(args);//参数：配置文件路径名
			DemoRmiServer s = new DemoRmiServer();
			log.info("wf-demo 远程对象绑定开始：<%s>....", DEMO_NAME);
			Naming.rebind(DEMO_NAME, s); //它先获取到LocateRegistry注册表，然后把名字和远程对象绑定到注册表中，从而把远程对象发布到Server上。
		}catch(Exception ex) {
		      System.out.println(ex.getClass().getName() + " : " + ex.toString() );
	    	  Toolfunc.SystemDelayExit(5000, 1);
	    }
		
		// Keeps main from returning after the bind by sleeping in an endless loop.
		while(true){
			Toolfunc.sleep(1000);
		}
	}
	
}
