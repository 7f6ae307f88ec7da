/*
 * Acts as a load-test client for the demo service. main parses the arguments, builds the app,
 * connects DemoClientApi and, on success, starts testDemo. testDemo schedules 20 tasks through
 * Wftool.invokeLater. Each task takes a distinct client ID from one shared counter and loops
 * without end, sending serials from a second shared counter and calling Toolfunc.sleep(1) between
 * calls.
 */
package com.dormelio.service.demo.test;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.demo.DemoServiceConfig;
import com.dormelio.service.demo.api.local.DemoClientApi;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JFrame;

import org.apache.commons.configuration.ConfigurationException;

public class TestDemoService extends AbstractSysApp {
	//------------------------ start PUBLIC constants and variable ----------------------
	public static Log log=LogFactory.getLog();
	public DemoServiceConfig cfg = DemoServiceConfig.getConfig();
	public DemoClientApi demoApi=new DemoClientApi();
	
	public String called = "00000000000";
	//------------------------ end PUBLIC constants and variable ----------------------

	//------------------------ start PUBLIC methods ----------------------
	/** constructor */
	public TestDemoService(){
		try{
			cfg.loadConfig();
		}catch( ConfigurationException  ex){
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			log.fatal("connot read config, system cannot work.");
			cfg.writeInitialConfig();
		}
		log.setLibLogsEnable(cfg.isHibernateSqlLogEnabled);
		
		// Unlike DemoService, sinit runs here after the configuration load.
		super.sinit();
	}
	@Override
	public String getAppName(){
		return "xxx";
	}
	
	public void testDemo(){
		AtomicInteger clientIDptr = new AtomicInteger(0);
		// Serials are shared by all tasks, so one task can see gaps, for example 1, 3, 4, while
		// client IDs run from 1 to 20.
		AtomicInteger serial = new AtomicInteger(0);
		for(int i=0;i<20;i++){
			Wftool.invokeLater(new Runnable() {
				@Override
				public void run() {
					int clientID = clientIDptr.incrementAndGet();
					long servTime;
					int serialaa;
					
					// Each task keeps its own log window, logging at most once per 30000 time
					// units.
					long time_4_logSerial=0;
					while(true){
						serialaa = serial.incrementAndGet();
						// servTime is -1 whenever the client call fails.
						servTime = demoApi.notifyClientSerial(clientID, serialaa, Timetool.getSysTime());
						if(Timetool.nowTime > time_4_logSerial){
							time_4_logSerial=Timetool.nowTime + 30000;
							log.debug("testDemo: clientID=%d, serialaa=%d, servTime=%s", clientID, serialaa, new Timestamp(servTime));
						}
						Toolfunc.sleep(1);
					}
				}
			});
		}
	}
	
	/** main function */
	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);
		
		TestDemoService t = new TestDemoService();
		StringBuffer info=new StringBuffer();
		// If the connection fails, main returns without starting any tasks.
		if(t.demoApi.connectServer().isRetSuccess()){
			String classLocation = t.demoApi.getClassLocation(AbstractAgent.class.getName(), new Ret());
			if(SGlobal.debugLogEnable ) {
				log.debug("%s : %s", AbstractAgent.class.getName(), classLocation, info);
				
			}
			t.testDemo();
		}
	}
	@Override
	public Log getLog(){ return log; }
	@Override
	protected void prepareShutdown() {
		
	}
	@Override
	protected void mainLoopProc() {
		
	}
	@Override
	public JFrame getMainFrame() {
		return null;
	}
	@Override
	public String getRmiName() {
		// Uses the same name the service binds under.
		return "demo";
	}
	@Override
	protected String[] getEmbededPoClasses() {
		return new String[0];
	}
	@Override
	public boolean reloadConfig() {
		DemoServiceConfig.getConfig().reloadConfig();
		return true;
	}
}
