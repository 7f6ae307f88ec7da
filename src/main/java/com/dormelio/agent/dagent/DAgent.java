/*
 * Entry point of the dagent process. main first builds the agent, whose constructor loads
 * dagent-config.xml and sets up logging. It then connects to the BWE server, loads the embedded
 * persistence engines, starts a DataContainer_4_DAgent service and runs the inherited main loop.
 * When that loop returns, main stops the service, unregisters the process and exits. While the
 * agent runs, the runtime-property listeners turn static log switches on and off.
 */
package com.dormelio.agent.dagent;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.LogSwitch_dagent;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.templ.pub.I_RuntimePropChangeListener;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.JFrame;

import org.apache.commons.configuration.ConfigurationException;

public class DAgent extends AbstractAgent {
	public static Log log = LogFactory.getLog("dagent", "dagent-log.properties");
	
	public DAgentConfig cfg;

	public DataContainer_4_DAgent dataManager;

	public DAgent() {
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
		super.sinit();
		cfg =  DAgentConfig.getConfig();
		
		// getConfig may already have loaded the file when it first built the instance; this call
		// loads it again, and a false result is only logged, so construction carries on with
		// whatever values the bean holds.
		try {
			if (!cfg.loadConfig())
				log.fatal("connot read config, system cannot work.");
		} catch (ConfigurationException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.fatal("connot read config, system cannot work.");
			// After a parse failure the current settings are saved through writeInitialConfig.
			cfg.writeInitialConfig();
		}
		
		log.setLibLogsEnable(cfg.getCfgBean().isHibernateSqlLogEnabled);
	}

	@Override
	public String getAppName() {
		return "dagent";
	}

	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);
		final DAgent appx = new DAgent();
		
		log.info("dagent agent start.");
		// 连接 BweServer
		appx.bweClientApi = new BweClientApi();
		// Without a BWE connection nothing else is started; main returns before the data container
		// exists.
		if (!appx.bweClientApi.connectServer().isRetSuccess()) {
			log.fatal("bweClientApi.connectBWE()  failed. dagent cannot work. please check the base and bwe process and the config.");
			return;
		} else {
			log.info("bweClientApi.connectBWE()  ok. ");
		}

		appx.loadEmbededBcaPersistEngine();
		appx.loadEmbededLogPersistEngine();

		// The container gets cfg.sleepLen, which DAgentConfig's loadConfigEx does not set, so it
		// stays 100.
		appx.dataManager = new DataContainer_4_DAgent(appx, appx.cfg.sleepLen);
		if (!appx.dataManager.startService()) {
			log.error("app.dataManager.startService() error, dagent system hated.");
			Toolfunc.SystemDelayExit(5000, 1);
		}

		log.info("DAgent has been started.");
		AbstractAgent.runningTipsMask = appx.cfg.runningTipsMask;
		
		appx.mainRunningLoop();

		// Shutdown order once the loop ends: a 2000 ms pause, stop the data service, log,
		// unregister, then a delayed exit with status 0.
		Toolfunc.sleep(2000);
		appx.dataManager.stopService();
		
		log.info(appx.getClass().getName() + " shutdown.\n");
		
		appx.unregProcess();
		Toolfunc.SystemDelayExit(5000, 0);
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	public JFrame getMainFrame() {
		return null;
	}

	@Override
	protected void prepareShutdown() {
		// do nothing	
	}

	@Override
	protected void mainLoopProc() {
		// do nothing
	}

	@Override
	public String getRmiName() {
		return "dagent";
	}

	@Override
	protected String[] getEmbededPoClasses() {
		// MetaFileTable is the only class registered as an embedded persistent class.
		String[] poClassNames = { MetaFileTable.class.getName(), };
		return poClassNames;
	}

	
	@Override
	protected void initAppRuntimeProperties() {
		// Both properties start as false. On every change the listener parses the value with
		// Numtool.parseBooleanEx and writes it into a static switch, so changing the property at
		// runtime updates the switch directly.
		runtimePropPool.initProp("RuntimeLog.BProcTrace", false, new I_RuntimePropChangeListener() {
			@Override
			public void onPropChange(String prop, Object val) {
				LogSwitch_dagent.bprocTrace = Numtool.parseBooleanEx(val);
			}
		});
		
		runtimePropPool.initProp("RuntimeLog.threadInfoEnable", false, new I_RuntimePropChangeListener() {
			@Override
			public void onPropChange(String prop, Object val) {
				SGlobal.threadInfoLogEnable = Numtool.parseBooleanEx(val);
			}
		});
	}

	@Override
	public boolean reloadConfig() {
		// Returns true no matter what the reload does.
		DAgentConfig.getConfig().reloadConfig();
		return true;
	}
}
