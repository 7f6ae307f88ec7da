/*
 * Runs the metadata service as a standalone process. main builds the service, opens and loads the
 * BaseMetaDataContainer in startService, then binds an I_WfMeta_Impl under the registry URL in
 * startRmiServer. It then preloads metadata, runs the main loop, and unbinds, closes and
 * unregisters on the way out. The container is shared between this class and the remote object.
 * The remote object reads it through the field when it is built, so the container must exist
 * before startRmiServer runs.
 */
package com.dormelio.service.meta;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.data.dc.po.DcAggregationFunction;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.AbstractService;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.registry.Registry;

import javax.swing.JFrame;

/** 元数据服务，提供了数据库、存储过程等元数据查询和权限信息数据访问的接口。 */
public class MetaService extends AbstractService {
	public static Log log = LogFactory.getLog("MetaService",
			"meta-service-log.properties");

	public MetaServiceConfig cfg;
	I_WfMeta_Impl wfMeta_Impl;
	/**
	 * Created during field initialisation, before the constructor body calls sinit, so the
	 * container exists even if a later startup step fails.
	 */
	BaseMetaDataContainer baseMetaDataContainer = new BaseMetaDataContainer(
			this);
	StringBuffer errInfo = new StringBuffer();

	public MetaService() {
		// Stack log levels are set before sinit runs. Library logging follows the service config's
		// isHibernateSqlLogEnabled flag once that config is loaded.
		log.setStackLogLevel(PubConfig.getConfig()
				.getLogLevelsForStackPrinting());
		super.sinit();
		cfg = MetaServiceConfig.getConfig();
		log.setLibLogsEnable(cfg.getCfgBean().isHibernateSqlLogEnabled);
	}

	@Override
	public String getAppName() {
		return "meta-service";
	}

	@Override
	public boolean startService() {
		String url = pubcfg.getActiveServerHost("bca-meta");
		Nettool.getRmiRegistry(url);
		String wholeURL = url + "/" + app.getRmiName();
		// 先测试是否已启动。既有系统应当退出。
		Nettool.findUrl_exitSysOnAlreadyReady(wholeURL, app.getAppName());

		// The shared errInfo is cleared before each step so one step's messages are not logged
		// again by the next.
		errInfo.setLength(0);
		// 2) 打开元数据容器。
		boolean successFlag = baseMetaDataContainer.open(errInfo);
		// Opening the container is the only step whose failure stops startup. The later loads only
		// log their errors.
		if (!successFlag)
			return false;

		errInfo.setLength(0);
		// 3) 加载HibFieldDefaultMapAttrs。
		successFlag = baseMetaDataContainer.loadHibFieldDefaultMapAttr(errInfo);
		if (!successFlag)
			log.error(errInfo.toString());

		errInfo.setLength(0);
		// 4) 加载HibDataConnects。
		successFlag = baseMetaDataContainer.loadHibDataConnects(errInfo);
		if (!successFlag)
			log.error(errInfo.toString());

		errInfo.setLength(0);
		// 5) 加载JdbcFieldAttrs。
		successFlag = baseMetaDataContainer.loadJdbcFieldAttrs(errInfo);
		if (!successFlag)
			log.error(errInfo.toString());

		errInfo.setLength(0);
		// 6) 加载 AggregationFunction。
		successFlag = baseMetaDataContainer.loadAggregationFunctions(errInfo);
		if (!successFlag)
			log.error(errInfo.toString());

		// Only the aggregation-function load decides the result. For example, a failed
		// JdbcFieldAttrs load followed by a good aggregation load still returns true.
		return successFlag;
	}

	@Override
	public boolean stopRmiServer() {
		try {
			String jndiName = "meta";
			Naming.unbind(jndiName);
			log.info("wf-meta 远程对象绑定已释放:<%s>。", jndiName);
			return true;
		} catch (Exception ex) {
			// Any unbinding failure is logged and reported as false instead of being thrown.
			log.error("%s : %s", ex.getClass().getName(), ex.toString());
		}
		return false;
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	public boolean startRmiServer() {
		try {
			StringBuffer errInfo = new StringBuffer();
			shutdownOnSysFlag();

			String url = pubcfg.getActiveServerHost("bca-meta");
			Registry reg = Nettool.getRmiRegistry(url);
			String wholeURL = url + "/" + app.getRmiName();
			// Without a registry no remote object is created or bound.
			if (reg == null) {
				return false;
			}
			wfMeta_Impl = new I_WfMeta_Impl(this, wholeURL);

			log.info("wf-meta 远程对象绑定开始：<%s>....", wholeURL);
			// rebind replaces any object already bound under this URL.
			Naming.rebind(wholeURL, wfMeta_Impl);
			log.info("wf-meta 远程对象绑定成功：<%s>:%s\n....元数据服务就绪。", wholeURL,
					wfMeta_Impl);

			// Registration with the base service happens only after a successful bind.
			regMyAppToBcaBase(url);
			return true;
		} catch (Exception ex) {
			String s = String.format("rmi错误:%s", ex.getMessage());
			log.fatal(s, ex);
		}
		return false;
	}

	@Override
	public boolean stopService() {
		baseMetaDataContainer.close();
		return true;
	}

	/** @param args the command line arguments */
	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);
		MetaService appx = new MetaService();

		// A startup failure asks for a delayed exit with status 1. A failed RMI start also closes
		// the container first.
		if (!appx.startService()) {
			log.fatal("app.startService() failure, system hated.");
			Toolfunc.SystemDelayExit(5000, 1);
		}
		if (!appx.startRmiServer()) {
			appx.stopService();
			log.fatal("app.startRmiServer() failure, system hated.");
			Toolfunc.SystemDelayExit(5000, 1);
		}

		// Preloading starts only after the remote object is bound, so clients may call in while it
		// is still running.
		appx.baseMetaDataContainer.preloadHdcMetas();

		appx.mainRunningLoop();

		appx.stopRmiServer();
		appx.stopService();
		appx.unregProcess();

		Toolfunc.SystemDelayExit(5000, 0);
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
	public String getRmiName() {
		return "meta";
	}

	@Override
	protected String[] getEmbededPoClasses() {
		// DcAggregationFunction is the only class listed here.
		String[] temp = new String[] { DcAggregationFunction.class.getName() };
		return temp;
	}

	@Override
	public boolean reloadConfig() {
		MetaServiceConfig.getConfig().reloadConfig();
		return true;
	}
}
