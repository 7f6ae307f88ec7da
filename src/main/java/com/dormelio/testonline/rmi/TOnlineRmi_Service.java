/*
 * Runs an RMI service named TOnlineRmi. Construction loads TOnlineRmi_Config and sets up logging;
 * startService checks the service's RMI URL, and startRmiServer binds a TOnlineRmi_Service_Impl,
 * which keeps this service as its owner, under the host that PubConfig gives for bca-TOnlineRmi.
 * main calls these in that order, runs the inherited main loop, then unbinds and exits. Several
 * AbstractService hooks are left empty or return fixed values.
 */
package com.dormelio.testonline.rmi;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.AbstractService;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.registry.Registry;

import javax.swing.JFrame;

import org.apache.commons.configuration.ConfigurationException;

public class TOnlineRmi_Service extends AbstractService {
	public static Log log = LogFactory.getLog(
			"TOnlineRmi_Service", "TOnlineRmi-log.properties");
	public final TOnlineRmi_Config cfg = TOnlineRmi_Config.getConfig();
	TOnlineRmi_Service_Impl tonlineRmiImpl;
	
	public TOnlineRmi_Service() {
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());

		super.sinit();

		try {
			// If loading fails, the error is logged and writeInitialConfig writes the
			// configuration file; construction goes on either way.
			cfg.loadConfig();
		} catch (ConfigurationException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
					+ ex.getMessage(), ex);
			log.fatal("connot read config, system cannot work.");
			cfg.writeInitialConfig();
		}
		// Library log output is switched by the config's isHibernateSqlLogEnabled field.
		log.setLibLogsEnable(cfg.isHibernateSqlLogEnabled);
	}

	StringBuffer errInfo = new StringBuffer();

	@Override
	public String getAppName() {
		return "TOnlineRmi_Service";
	}

	/* 注册rmi服务 */
	@Override
	public boolean startRmiServer() {
		try {
			StringBuffer sb = new StringBuffer();
			String url = PubConfig.getConfig().getActiveServerHost(
					"bca-TOnlineRmi");
			Registry reg = Nettool.getRmiRegistry(url);
			// Without a registry for the host, the method reports failure without binding
			// anything.
			if (reg == null)
				return false;

			// The bound name is the host string from PubConfig followed by "/TOnlineRmi".
			String wholeURL = url + "/" + getRmiName();
			tonlineRmiImpl = new TOnlineRmi_Service_Impl(this, wholeURL);
			log.info(
					"bca-TOnlineRmi 远程对象绑定开始：<%s>....", 
					wholeURL);
			// rebind replaces any object already bound under the same name instead of failing.
			Naming.rebind(wholeURL, tonlineRmiImpl);
			log.info(
					"bca-TOnlineRmi 远程对象绑定成功：<%s>:%s\n"
					+ "....TOnlineRmi_Service服务就绪。", wholeURL,tonlineRmiImpl);
			return true;
		} catch (Exception ex) {
			// Any failure while creating the Impl or binding it is logged as fatal and reported as
			// false.
			String s = String.format("rmi错误:%s", ex.getMessage());
			log.fatal(s, ex);
			return false;
		}
	}

	@Override
	public String getRmiName() {
		return "TOnlineRmi";
	}

	@Override
	public boolean stopRmiServer() {
		try {
			String jndiName = getRmiName();
			Naming.unbind(jndiName);
			log.info("bca-TOnlineRmi 远程对象绑定已释放:<%s>。",
					jndiName);
			return true;
		} catch (Exception ex) {
			// Any exception from unbind is logged and reported as false.
			log.error("%s : %s", ex.getClass().getName(), ex.toString());
			return false;
		}
	}

	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);

		TOnlineRmi_Service appx = new TOnlineRmi_Service();

		// Either start failure calls SystemDelayExit with status 1; otherwise mainRunningLoop runs
		// until it returns, then the object is unbound and SystemDelayExit is called with status
		// 0.
		if (!appx.startService()) {
			Toolfunc.SystemDelayExit(5000, 1);
		}
		if (!appx.startRmiServer()) {
			Toolfunc.SystemDelayExit(5000, 1);
		}

		appx.mainRunningLoop(); 
		
		appx.stopRmiServer();
		Toolfunc.SystemDelayExit(5000, 0);
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	public boolean startService() {
		// Resolves the same URL as startRmiServer and passes it with the app name to
		// Nettool.findUrl_exitSysOnAlreadyReady before anything is bound; the method returns true
		// in every case.
		String url = PubConfig.getConfig().getActiveServerHost("bca-TOnlineRmi");
		Nettool.getRmiRegistry(url);
		String wholeURL = url + "/" + app.getRmiName();
		Nettool.findUrl_exitSysOnAlreadyReady(wholeURL, app.getAppName());
		return true;
	}

	@Override
	public boolean stopService() {
		return false;
	}

	@Override
	public JFrame getMainFrame() {
		return null;
	}

	@Override
	protected void prepareShutdown() {
		
	}

	@Override
	protected void mainLoopProc() {
		
	}

	@Override
	protected String[] getEmbededPoClasses() {
		return new String[] {};
	}

	@Override
	public boolean reloadConfig() {
		cfg.reloadConfig();
		return true;
	}

}
