/*
 * Runs the demo RMI service. The constructor loads configuration and obtains a session manager.
 * startService forms the service URL and passes it to a Nettool check. startRmiServer binds an
 * I_DemoService_Impl at that URL, and stopRmiServer unbinds it. main calls these in order:
 * startService, startRmiServer, the inherited running loop, then stopRmiServer. It requests a
 * delayed exit with status 1 when either start step returns false.
 */
package com.dormelio.service.demo;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.AbstractService;
import com.dormelio.templ.pub.I_RuntimePropChangeListener;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.registry.Registry;

import javax.swing.JFrame;

import org.apache.commons.configuration.ConfigurationException;

public class DemoService extends AbstractService {
	public static Log log = LogFactory.getLog("demoservice","demo-log.properties");
	/**
	 * Taken from the singleton at field initialisation, so it already exists when the constructor
	 * body calls loadConfig.
	 */
	public final DemoServiceConfig cfg = DemoServiceConfig.getConfig();
	
	/**
	 * Set by startRmiServer to the exported object bound in the registry.
	 */
	I_DemoService_Impl demo_Impl;
	
	public final WfSessionManager wfSessionManager;  //注意提前初始化
	
	/**
	 * Shared buffer: the constructor hands it to the session-manager lookup, and startRmiServer
	 * empties it before each attempt.
	 */
	StringBuffer errInfo = new StringBuffer();
	
	//----------------public methods -----------------
	public DemoService(){
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
		super.sinit();
		try {
			cfg.loadConfig();
		} catch (ConfigurationException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			log.fatal("connot read config, system cannot work.");
			// The exception is not rethrown, so construction goes on with cfg's field defaults;
			// for example isHibernateSqlLogEnabled stays false.
			cfg.writeInitialConfig();
		}
		// Runs after the load attempt so the flag reflects the file when loading succeeded.
		log.setLibLogsEnable(cfg.isHibernateSqlLogEnabled);
		wfSessionManager  = Htool.getBcaSessionManager(errInfo);
	}
	
	//----------------implement abstract methods -----------------
	@Override
	public String getAppName(){
		return "demo-service";
	}
	
	@Override
	public boolean startRmiServer(){
		try{
			errInfo.setLength(0);
			
			String url=PubConfig.getConfig().getActiveServerHost("bca-demo");
			Registry reg=Nettool.getRmiRegistry(url);
			// Without a registry nothing is bound and the caller sees false.
			if(reg==null) return false;
			
			// With host H this gives "H/demo", the same string stopRmiServer and startService
			// build.
			String wholeURL = url+"/"+this.getRmiName();
			
			demo_Impl=new I_DemoService_Impl(this, wholeURL);
			
			log.info("wf-demo 远程对象绑定开始：<%s>....",wholeURL);
			// rebind replaces any object already registered under the name rather than failing.
			Naming.rebind(wholeURL,demo_Impl);
			
			log.info("wf-demo 远程对象绑定成功：<%s>:%s\n....DEMO服务就绪。",wholeURL,demo_Impl);
			return true;
		}catch(Exception ex){
			// Any failure in lookup, export or binding is logged as fatal and reported as false,
			// not thrown.
			String s=String.format("rmi错误:%s",ex.getMessage());
			log.fatal(s,ex);
			return false;
		}
	}
	
	@Override
	public boolean stopRmiServer(){
		try
		{
			// unbind the same URL that startRmiServer bound
			String jndiName=PubConfig.getConfig().getActiveServerHost("bca-demo")+"/"+this.getRmiName();
			// If nothing is bound at the name, unbind throws, and the catch below turns that into
			// false.
			Naming.unbind(jndiName);
			log.info("wf-demo 远程对象绑定已释放:<%s>。",jndiName);
			return true;
		}
		catch(Exception ex){
			log.error("%s : %s", ex.getClass().getName(), ex.toString());
			return false;
		}
	}
	
	//
	//----------------main function for debug/test------------------
	public static void main(String[] args){
		// Arguments are parsed first because the constructor reads configuration.
		SGlobal.parseConfigArgs(args);
		
		DemoService appx = new DemoService();
		
		if(!appx.startService()){ //没有处理失败起不来 
			Toolfunc.SystemDelayExit(5000, 1); 
		}
		
		if(!appx.startRmiServer()){ //没有处理失败起不来
			Toolfunc.SystemDelayExit(5000, 1);
		}
		
		appx.mainRunningLoop();
		// Unbinding happens only once mainRunningLoop has returned.
		appx.stopRmiServer();
		
		Toolfunc.SystemDelayExit(5000, 0);
	}
	
	@Override
	protected void prepareShutdown() {
	}
	@Override
	protected void mainLoopProc() {
		
	}

	@Override
	public Log getLog(){ return log; }
	@Override
	protected void initAppRuntimeProperties() {
		// Registers the property with default false; the listener ignores changes.
		runtimePropPool.initProp("RuntimeLog.tempLogEnable", false, new I_RuntimePropChangeListener() {
			@Override
			public void onPropChange(String prop, Object val) {
				
			}
		});	
	}
	@Override
	protected String[] getEmbededPoClasses() {
		return new String[0];
	}
	@Override
	public JFrame getMainFrame() {
		return null;
	}
	@Override
	public boolean reloadConfig() {
		// Reloads the shared singleton and reports success unconditionally.
		DemoServiceConfig.getConfig().reloadConfig();
		return true;
	}
	@Override
	public boolean startService() {
		String url=PubConfig.getConfig().getActiveServerHost("bca-demo");
		// The returned registry is ignored here, unlike in startRmiServer.
		Nettool.getRmiRegistry(url);
		
		String wholeURL = url+"/"+app.getRmiName();
		Nettool.findUrl_exitSysOnAlreadyReady(wholeURL, app.getAppName());
		// startService reports true whatever the URL check found.
		return true;
	}
	@Override
	public boolean stopService() {
		return false;
	}
	@Override
	public String getRmiName() {
		// Client code hardcodes the same "demo" suffix when it builds its lookup URL.
		return "demo";
	}
}
