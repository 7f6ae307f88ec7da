/*
 * Makes one Java RMI call: main reads config arguments, then test installs a security manager,
 * looks up the server object named DemoRmiServer.DEMO_NAME as I_DemoRmi, and calls test with a
 * one-entry map, discarding the reply.
 */
package com.dormelio.demo.rmi.test01;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.util.HashMap;
import java.util.Map;

public class DemoRmiClient {
	static Log log = LogFactory.getLog();

	void test(){
		try{
			//RMI安全管理器
			System.setSecurityManager(new RMISecurityManager());
			
			String url = DemoRmiServer.DEMO_NAME;
			if(SGlobal.debugLogEnable)
				log.debug("start Naming.lookup(%s).....", url);
			//它的作用就是获取远程对象。它使客户端能够通过远程对象的名称，从Server远程获取远程对象。
			I_DemoRmi demo = (I_DemoRmi)Naming.lookup(DemoRmiServer.DEMO_NAME);		
			Map<String, Object> m = new HashMap<String, Object>();
			m.put("a", "abc");
			demo.test(m);
		}catch(Exception ex) {
	      // Lookup or call failures are only printed here, so main still goes on to print exit.
	      System.out.println(ex.getClass().getName() + " : " + ex.toString() );
	    }
	}

    public static void main(String args[]) {   
    	SGlobal.parseConfigArgs(args);//参数：配置文件路径名
    	DemoRmiClient app = new DemoRmiClient();
    	app.test();
    	
    	System.out.println("exit");
    }
	
}
