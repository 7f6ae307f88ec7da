/*
 * Runs the persistence service as its own process. main parses the config arguments, builds the
 * service, starts it, binds an RMI remote object, runs the inherited main loop, and then unbinds,
 * unregisters and exits. The constructor loads the configuration singleton, applies its log
 * settings, obtains the session manager and creates an independent workspace. startService loads
 * that workspace, and startRmiServer wraps the same workspace in the remote implementation. Both
 * start steps build the RMI address from the active host configured under "bca-ps" plus the
 * application's RMI name.
 */
package com.dormelio.service.ps;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.AbstractService;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.registry.Registry;

import javax.swing.JFrame;

public class PersistService extends AbstractService {

	public static Log log = LogFactory.getLog("persist", "persist-log.properties");
	public final PersistServiceConfig cfg;

	I_PersistService_Impl persistImpl;

	public final WfSessionManager wfSessionManager;

	@Override
	public String getAppName() {
		return "persist-service";
	}

	final PersistWorkSpace ws;

	StringBuffer errInfo = new StringBuffer();

	public PersistService() {

		super.sinit();

		cfg = PersistServiceConfig.getConfig();
		// Hibernate SQL logging follows the isHibernateSqlLogEnabled setting, which
		// loadBasicSettings reads as false when meta-service-config.xml lacks the key.
		log.setLibLogsEnable(cfg.getCfgBean().isHibernateSqlLogEnabled);
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());

		// Messages from obtaining the session manager go into the errInfo field, which
		// startService later clears.
		wfSessionManager = Htool.getBcaSessionManager(errInfo);
		ws = new PersistWorkSpace_independ(this);
	}

	@Override
	public boolean startRmiServer() {
		try {
			StringBuffer errInfo = new StringBuffer();
			shutdownOnSysFlag();

			String url = this.pubcfg.getActiveServerHost("bca-ps");
			Registry reg = Nettool.getRmiRegistry(url);
			// Without a registry at the configured host nothing is bound and false is returned, so
			// main goes to its delayed exit with code 1.
			if (reg == null) {
				return false;
			}

			final String wholeURL = url + "/" + this.app.getRmiName();
			persistImpl = new I_PersistService_Impl(ws, wholeURL);
			log.info("persist-service 远程对象绑定开始：<%s>....", wholeURL);
			// rebind replaces any object already bound under the same URL instead of failing.
			Naming.rebind(wholeURL, persistImpl);

			log.info("persist-service 远程对象绑定成功：<%s>:%s\n....持久化服务就绪。", wholeURL, persistImpl);

			// reg server
			regMyAppToBcaBase(url);

			return true;

		} catch (final Exception ex) {
			// Any exception from the registry lookup, binding or registration is logged as fatal
			// and reported as false rather than thrown.
			String s = String.format("rmi错误:%s", ex.getMessage());
			log.fatal(s, ex);
			return false;
		}

	}

	@Override
	public boolean stopRmiServer() {
		try {
			String jndiName = "persist";
			Naming.unbind(jndiName);
			log.info("persist-service 远程对象绑定已释放:<%s>。", jndiName);
			return true;
		} catch (final Exception ex) {
			// An unbind failure is logged and reported as false, so shutdown in main continues.
			log.error("%s : %s", ex.getClass().getName(), ex.toString());
			return false;
		}
	}

	public static void main(String[] args) {

		SGlobal.parseConfigArgs(args);
		PersistService app = new PersistService();

		// A failed start passes 5000 and exit code 1 to SystemDelayExit; a normal shutdown at the
		// end passes 0 instead.
		if (!app.startService()) {
			Toolfunc.SystemDelayExit(5000, 1);
		}

		if (!app.startRmiServer()) {
			Toolfunc.SystemDelayExit(5000, 1);
		}

		// After the main loop, the shutdown steps run in reverse order of startup: RMI first, then
		// the service, then process unregistration.
		app.mainRunningLoop();

		// stop service
		app.stopRmiServer();
		app.stopService();

		app.unregProcess();

		Toolfunc.SystemDelayExit(5000, 0);
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	public boolean startService() {

		String url = this.pubcfg.getActiveServerHost("bca-ps");
		Nettool.getRmiRegistry(url);
		// The address is built exactly as in startRmiServer, so the check below concerns the very
		// name this process will later bind.
		final String wholeURL = url + "/" + this.app.getRmiName();


		Nettool.findUrl_exitSysOnAlreadyReady(wholeURL, this.app.getAppName());

		// If the workspace cannot confirm its metadata container is ready, the service does not
		// start.
		if (!ws.load()) {
			return false;
		}

		// Session managers for the main and log databases are obtained here. Their messages
		// collect in errInfo, which is then cleared, so they are not reported.
		Htool.getBcaSessionManager(errInfo);

		Htool.getBcaLogSessionManager(errInfo);

		errInfo.setLength(0);
		


		return true;
	}

	@Override
	public boolean stopService() {
		WfBaseClientApi wfBaseClientApi = new WfBaseClientApi();
		wfBaseClientApi.connectServer();
		// Unregistering through the base client happens only when its connection is ready;
		// otherwise it is skipped with a warning.
		if (wfBaseClientApi.isReady()) {
			wfBaseClientApi.unregProcess(getProcessBean().getProcessId(), new Ret());
		} else {
			log.warn("wfBaseClientApi 未就绪，注销进程被忽略。");
		}
		return false;
	}

	@Override
	protected void mainLoopProc() {

	}

	@Override
	protected String[] getEmbededPoClasses() {
		return new String[] {

		};
	}

	@Override
	public JFrame getMainFrame() {
		return null;
	}

	@Override
	public boolean reloadConfig() {
		// Re-reads the file through the singleton; settings the constructor already applied, such
		// as the SQL log flag, are not applied again here.
		cfg.reloadConfig();
		return true;
	}

	@Override
	protected void prepareShutdown() {

	}

	@Override
	public String getRmiName() {
		return "persist";
	}
}
