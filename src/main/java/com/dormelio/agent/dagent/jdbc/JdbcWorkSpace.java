/*
 * A lazily created singleton; getInst is synchronized, so concurrent first calls build only one
 * instance. The constructor reads maxJdbcThreads from the DAgent configuration when the running
 * app is a DAgent, defaulting to 100, and logs it.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.dagent.DAgent;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

public class JdbcWorkSpace {
	static Log log = LogFactory.getLog();
	private static JdbcWorkSpace inst;		



	public static synchronized JdbcWorkSpace getInst(){
		if(inst==null){
			inst = new JdbcWorkSpace();
		}
		return inst;
	}


	private JdbcWorkSpace(){

		int maxThreads = 100;
		AbstractApp app = AbstractApp.getApp(); 
		if(app instanceof DAgent){
			DAgent dapp = (DAgent)app;
			maxThreads = dapp.cfg.getCfgBean().maxJdbcThreads;			
			log.info("Jdbc-threadPool: maxThreads=" + maxThreads);
		}
	}
}
