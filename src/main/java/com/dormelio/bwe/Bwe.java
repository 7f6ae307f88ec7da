/*
 * Entry point and application object for the bwe agent. main parses arguments, builds the app and
 * its EngineManager, creates the instance folder, loads the embedded persistence engines and
 * starts the engine. It then loads flow configurations and the web service and blocks in the main
 * running loop. When that loop returns, main waits, ends the engine, unregisters the process and
 * exits with status 0 after a delay. em is set only in main, so getEm, getResContainer and
 * prepareShutdown depend on it.
 */
package com.dormelio.bwe;

import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.api.local.DClientApi;
import com.dormelio.bwe.cfg.BweConfig;
import com.dormelio.kernel.ResContainer;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.LogSwitch_bwe;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Flowtools;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.templ.pub.I_hasResContainer;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;

public class Bwe extends AbstractAgent implements I_hasResContainer{
	public static Log log = LogFactory.getLog("bwe", "bwe-log.properties");

	EngineManager  em;
	
	public Bwe() {
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
		super.sinit();
	}
	
	@Override
	public String getAppName() {
		return "bwe";
	}

	@Override
	public Log getLog() {
		return log;
	}
	
	/**
	 * Casts the app reference held by AbstractAgent, so it works only when the running app is a
	 * Bwe.
	 */
	public static Bwe getApp()	{return (Bwe)app;}

	public EngineManager getEm() {
		return em;
	}


    
    public static void main(String[] args) {
        SGlobal.parseConfigArgs(args);
        
        Bwe appx = new Bwe();
        log.info("bwe starting.....");
        
		appx.em = new EngineManager(appx);
		
		// Creates rd/inst relative to the working directory, where BweDAO writes each instance's
		// .inst file.
		appx.initFileSystem();
		
		appx.loadEmbededBcaPersistEngine();
		appx.loadEmbededLogPersistEngine();
		

		
		// On engine failure, startup stops before flow configs and the web service are loaded,
		// and the process ends.
		if(!appx.em.startEngine()) {
			log.fatal("引擎故障,启动失败. 请查看日志并检查相应的运行库及配置文件.\n");
			Toolfunc.SystemDelayExit(1000, 1);
		}
        
		Flowtools.reloadFlowConfigs();
        
		appx.em.startWebService();

		
		//中心循环，死等
        appx.mainRunningLoop();

        Toolfunc.sleep(1000);
        
        Toolfunc.sleep(5000);
        
        appx.em.endEngine();
        appx.unregProcess();

		log.info("bwe shutdown.\n");
        
        Toolfunc.SystemDelayExit(5000, 0);
    }


    @Override
	protected void prepareShutdown() {
    	em.prepareShutdown();
	}

	@Override
	protected void mainLoopProc() {	}

	@Override
	public String getRmiName() {
		return "bwe";
	}

	@Override
	protected String[] getEmbededPoClasses() {
		return new String[] {
				WfInstSave.class.getName(),
				WfmMorder.class.getName()
				};
    }

	
	@Override
    protected void initAppRuntimeProperties() {
    	// Each entry registers a runtime property with a default and a callback that parses the
    	// new value with Numtool.parseBooleanEx into a static log switch. The first four default
    	// to on, the last two to off.
    	runtimePropPool.initProp("RuntimeLog.BweGo", true, (p,v)->{
    		LogSwitch_bwe.bweGoEnable = Numtool.parseBooleanEx(v);});
    	runtimePropPool.initProp("RuntimeLog.bserialEnable", true, (p,v)->{
    		LogSwitch_bwe.bserialEnable = Numtool.parseBooleanEx(v);});
    	runtimePropPool.initProp("RuntimeLog.FlowScript", true, (p,v)->{
    		LogSwitch_bwe.flowScriptEnable = Numtool.parseBooleanEx(v);});
    	runtimePropPool.initProp("RuntimeLog.InstLive", true, (p,v)->{
    		LogSwitch_bwe.instLiveEnable = Numtool.parseBooleanEx(v);});
    	runtimePropPool.initProp("RuntimeLog.threadInfoEnable", false, (p,v)->{
    		SGlobal.threadInfoLogEnable = Numtool.parseBooleanEx(v);});
    	runtimePropPool.initProp("RuntimeLog.traceLogEnable2", false, (p,v)->{
    		LogSwitch_bwe.traceLogEnable2 = Numtool.parseBooleanEx(v);});
    }
	
	private void initFileSystem() {
		String dir = "rd" + File.separator + "inst";
		Filetool.createPaths(dir);
	}

	@Override
	public boolean reloadConfig() {
		BweConfig.getConfig().reloadConfig();
		return true;
	}

	
	private DClientApi dclientApi = null;
	@Override
	public ResContainer getResContainer() {
		return em.localTemplateContainer;
	}
	
	public DClientApi checkDClientReady() {
		// The client is created once and reused. A connection is attempted only while it reports
		// not ready, and null is returned if it is still not ready afterwards.
		if(dclientApi==null) {
			dclientApi = new DClientApi();
		}
		if(!dclientApi.isReady()) {
			dclientApi.connectServer();
		}
		return dclientApi.isReady()?dclientApi:null;	
	}
}
