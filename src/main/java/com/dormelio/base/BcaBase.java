/*
 * Central server process. The constructor applies the log levels and reads WfBaseConfig. main then
 * runs start-up in a fixed order: registry URL, duplicate-instance check, the embedded bca and
 * bcalog persistence engines, reset of the shutdown signal file, the WfResWorkspace start, and the
 * two RMI bindings. It blocks in mainRunningLoop until a remote shutdown, then unbinds both names,
 * stops the workspace and exits. The workspace is the shared state: the remote implementations
 * read it when constructed, and getResContainer exposes its template container.
 */
package com.dormelio.base;

import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.deploy.po.CfgGrp;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.ResContainer;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShMonthAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.sch.ShTaskExecMode;
import com.dormelio.pub.sch.ShWeekAttr;
import com.dormelio.pub.sch.ShYearAttr;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.templ.pub.I_hasResContainer;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;

import javax.swing.JFrame;

/**
 * BCA中心服务(bca-base)。打开内嵌的bca、bcalog持久引擎，加载部署数据、模板与流程，
 * 绑定 &lt;bca-base&gt;/wfbase (I_WfBaseAPI) 和 &lt;bca-base&gt;/bca-rapid-res (I_RapidBcaRes)。
 * It is the registry of the other processes, so it never registers with itself.
 */
public class BcaBase extends AbstractSysApp implements I_hasResContainer {

	public static Log log = LogFactory.getLog("bca-base", "bca-base-log.properties");

	/**
	 * Final, so reloadConfig cannot swap it; the reload goes through WfBaseConfig.getConfig()
	 * instead.
	 */
	public final WfBaseConfig cfg;

	/**
	 * Built in main after the persistence engines are open; I_WfBaseAPI_Impl and
	 * I_RapidBcaRes_Impl read it in their constructors.
	 */
	public WfResWorkspace wfResContainer;

	I_WfBaseAPI_Impl wfBaseApi_Impl;

	I_RapidBcaRes_Impl rapidRes_Impl;

	public BcaBase() {
		// The stack-printing levels are applied before sinit, so they already cover any logging
		// sinit does.
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
		super.sinit();
		cfg = WfBaseConfig.getConfig();
	}

	public static BcaBase getApp() {
		// The cast assumes the running application is a BcaBase; any other type throws
		// ClassCastException.
		return (BcaBase) app;
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	public String getAppName() {
		return "bca-base";
	}

	/**
	 * Called during AbstractSysApp field initialisation, so it must not read fields of this class.
	 */
	@Override
	public String getRmiName() {
		return "wfbase";
	}

	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);
		BcaBase appx = new BcaBase();
		log.info("bca-base starting.....");

		String url = appx.pubcfg.getActiveServerHost("bca-base");
		Nettool.getRmiRegistry(url);
		// Both names share the host URL, as <url>/wfbase and <url>/bca-rapid-res.
		final String wholeURL = url + "/" + appx.getRmiName();
		final String rapidResURL = url + "/" + "bca-rapid-res";
		// 先测试是否已启动。既有系统应当退出。
		Nettool.findUrl_exitSysOnAlreadyReady(wholeURL, appx.getAppName());

		// As in Bwe, a failure here is only logged; startService below fails when the bca
		// database cannot be reached.
		if (!appx.loadEmbededBcaPersistEngine()) {
			log.error("loadEmbededBcaPersistEngine(%s) failure.", alias);
		}
		if (!appx.loadEmbededLogPersistEngine()) {
			log.error("loadEmbededLogPersistEngine(%s) failure.", logalias);
		}

		// The signal left by a previous ShutdownAll would make every process stop again at start.
		Filetool.saveStringToTextFile("bca_down_signal.txt", "false");

		appx.wfResContainer = new WfResWorkspace(appx);
		// Without a running workspace the server has nothing to serve, so start-up is abandoned
		// here.
		if (!appx.wfResContainer.startService()) {
			log.fatal("wfResContainer.startService() failure, system halted.");
			Toolfunc.SystemDelayExit(5000, 1);
		}

		// Bound only after everything is loaded, so remote calls find the data ready.
		try {
			appx.wfBaseApi_Impl = new I_WfBaseAPI_Impl(appx, wholeURL);
			log.info("bca-base 远程对象绑定开始：<%s>....", wholeURL);
			// rebind replaces an existing binding under the same name instead of failing the way
			// bind would.
			Naming.rebind(wholeURL, appx.wfBaseApi_Impl);
			log.info("bca-base 远程对象绑定成功：<%s>:%s", wholeURL, appx.wfBaseApi_Impl);

			// The rapid-resource object receives only the app, whereas the wfbase implementation
			// also receives its own URL.
			appx.rapidRes_Impl = new I_RapidBcaRes_Impl(appx);
			Naming.rebind(rapidResURL, appx.rapidRes_Impl);
			log.info("bca-base 远程对象绑定成功：<%s>:%s\n....BCA中心服务就绪。", rapidResURL, appx.rapidRes_Impl);
		} catch (Exception ex) {
			log.fatal(String.format("rmi错误:%s", ex.getMessage()), ex);
			Toolfunc.SystemDelayExit(5000, 1);
		}

		// 中心循环，直到远程 shutdownApp
		appx.mainRunningLoop();

		// Both names are unbound before the workspace stops, so no new remote call arrives while
		// it shuts down.
		unbind(wholeURL);
		unbind(rapidResURL);
		appx.wfResContainer.stopService();

		log.info("bca-base shutdown.\n");
		Toolfunc.SystemDelayExit(5000, 0);
	}

	/**
	 * Failures are logged and swallowed, so the second unbind and the rest of the shutdown still
	 * run.
	 */
	private static void unbind(String wholeURL) {
		try {
			Naming.unbind(wholeURL);
			log.info("bca-base 远程对象绑定已释放:<%s>。", wholeURL);
		} catch (Exception ex) {
			log.error("%s : %s", ex.getClass().getName(), ex.toString());
		}
	}

	/**
	 * The templates: WfNodeRt.checkActivityTemplate finds a node's activity template here (nodes of
	 * a build saved by updateFlowBuild arrive without it).
	 */
	@Override
	public ResContainer getResContainer() {
		// Null until main has built the workspace.
		return wfResContainer == null ? null : wfResContainer.baseTemplateContainer;
	}

	@Override
	public JFrame getMainFrame() {
		// A headless server: it has no main frame, and isGuiEnabled reports false.
		return null;
	}

	@Override
	public boolean isGuiEnabled() {
		return false;
	}

	/**
	 * The server needs no extra steps before shutdown or on each pass of the main loop.
	 */
	@Override
	protected void prepareShutdown() {
	}

	@Override
	protected void mainLoopProc() {
	}

	/**
	 * The schedule classes are deleted with every flow build (FlowDataUpdateManager); the deploy
	 * classes are read by BaseDeployContainer through the same bca session manager.
	 */
	@Override
	protected String[] getEmbededPoClasses() {
		return new String[] {
				ShSchedule.class.getName(),
				ShAbsoluteRunTime.class.getName(),
				ShBasicAttr.class.getName(),
				ShMonthAttr.class.getName(),
				ShWeekAttr.class.getName(),
				ShYearAttr.class.getName(),
				ShTaskExecMode.class.getName(),
				WfAgentReg.class.getName(),
				WfAgentProcessReg.class.getName(),
				CfgBasicSetting.class.getName(),
				CfgGrp.class.getName()
		};
	}

	@Override
	public boolean reloadConfig() {
		// Returns true whatever the reload does.
		WfBaseConfig.getConfig().reloadConfig();
		return true;
	}
}
