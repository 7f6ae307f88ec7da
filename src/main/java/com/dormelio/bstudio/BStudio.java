/*
 * Desktop studio client. main parses the config arguments, builds the app, connects to the
 * bca-base wfbase service and runs the login dialog. Only then does it build and show the main
 * frame on the Swing event thread. A failed connection or a cancelled login ends the process
 * before any window appears. The app also holds the state the panes share: the wfbase client with
 * the deploy and resource containers built on it, the lazily connected bwe and dagent clients, and
 * the working flow with its build.
 */
package com.dormelio.bstudio;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.DClientApi;
import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.frame.BStudioFrame;
import com.dormelio.demo.po.DemoCode;
import com.dormelio.demo.po.DemoJtableItemReg;
import com.dormelio.kernel.LocalDeployContainer;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.hibernate.DaHibDataConnectArgValue;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_StudioConfig;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * BStudio: 连接 bca-base，登录检查后打开主窗口；各控制台面板（mmc、demo）与流程源码编辑器从菜单打开。
 * 设置来自 config/bstudio-config.xml（FlowBuilderConfig_classic）。It binds nothing on RMI; the
 * other servers (meta, ps, bwe, dagent) are connected when a pane first needs them.
 */
public class BStudio extends AbstractStudioApp {

	public static Log log = LogFactory.getLog("bstudio", "bstudio-log.properties");

	/**
	 * Final; reloadConfig refreshes this object in place.
	 */
	final StudioConfig studioConfig;

	WfBaseClientApi wfBaseClientApi;
	BweClientApi bweClientApi;
	DClientApi dclientApi;
	LocalDeployContainer localDeployContainer;
	LocalResContainer localResContainer;

	/**
	 * Both stay null until openWorkingFlow succeeds, and they always change together.
	 */
	WfFlowRegRt workingFlow;
	WfFlowBuildRt workingFlowBuild;

	public BStudio() {
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
		super.sinit();
		studioConfig = new StudioConfig();
		// Runs in the constructor, before any pane can read these classes.
		loadBcaPoClasses();
	}

	/**
	 * The PO classes the panes read through the bca session manager (Htool.getBcaSessionManager)
	 * without registering them themselves.
	 */
	private void loadBcaPoClasses() {
		StringBuffer errInfo = new StringBuffer();
		WfSessionManager sm = Htool.getBcaSessionManager(errInfo);
		// Without a session manager nothing is registered; only the error is logged and
		// construction carries on.
		if (sm == null) {
			log.error("bca session manager not ready: %s", errInfo);
			return;
		}
		// The classes are queued first and then checked in one flush, which reports failure
		// through errInfo.
		sm.preparePoClassLoadingCheck(new Class[] { HibDataConnect.class, DaHibDataConnectArgValue.class, DemoCode.class,
				DemoJtableItemReg.class });
		if (!sm.flushPoClassLoadingCheck(errInfo)) {
			log.error("loadBcaPoClasses failed: %s", errInfo);
		}
	}

	public static BStudio getApp() {
		return (BStudio) app;
	}

	public static void main(String[] args) throws Exception {
		SGlobal.parseConfigArgs(args);
		final BStudio appx = new BStudio();
		log.info("bstudio starting.....");

		if (!appx.connectBase()) {
			Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "连接 bca-base 失败，请检查 bca-base 是否启动。");
			Toolfunc.SystemDelayExit(0, 1);
			return;
		}
		if (!appx.login()) {
			log.info("bstudio login cancelled.");
			// Cancelling is not an error, so the status is 0. System.exit does not return; the
			// return after it only ends the method for the compiler.
			System.exit(0);
			return;
		}
		// invokeAndWait builds the frame on the event dispatch thread and makes main wait until it
		// is shown. An exception thrown there comes back wrapped and leaves main, which declares
		// throws Exception.
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				appx.openMainFrame().setVisible(true);
			}
		});
	}

	/**
	 * Connects the wfbase client (retry count and interval from bca-config.xml) and builds the
	 * containers that read through it.
	 */
	public boolean connectBase() {
		wfBaseClientApi = new WfBaseClientApi();
		// On failure both containers stay null, so callers must not continue after a false result.
		if (!wfBaseClientApi.connectServer().isRetSuccess()) {
			return false;
		}
		// Both containers read through the single wfbase client that was just connected.
		localDeployContainer = new LocalDeployContainer(wfBaseClientApi);
		localResContainer = new LocalResContainer(wfBaseClientApi);
		return true;
	}

	/**
	 * 登录对话框：用户名与密码由 bca-base 检查（checkBcaAuth）。A refused login asks again; Cancel
	 * returns false.
	 */
	public boolean login() {
		// The panel is reused across retries, so the user name, which starts as "bca", survives a
		// refused attempt while the password field is cleared.
		JTextField userField = new JTextField("bca");
		JPasswordField passField = new JPasswordField();
		JPanel p = new JPanel(new GridLayout(2, 2, 4, 4));
		p.add(new JLabel("用户名:"));
		p.add(userField);
		p.add(new JLabel("密码:"));
		p.add(passField);
		String title = "BStudio 登录";
		// Loops while the user presses OK; Cancel or closing the dialog returns another option and
		// ends with false.
		while (JOptionPane.showConfirmDialog(null, p, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
			// getPassword returns a char array, which is turned into a String for the remote
			// check.
			if (checkLogin(userField.getText(), new String(passField.getPassword()))) {
				return true;
			}
			title = "BStudio 登录：用户名或密码错误";
			passField.setText("");
		}
		return false;
	}

	/**
	 * The base's verdict; on success the user becomes the login user.
	 */
	public boolean checkLogin(String userId, String password) {
		Ret r = wfBaseClientApi.checkBcaAuth(userId, password);
		if (!r.isRetSuccess()) {
			log.warn("login <%s> refused: %s", userId, r.getInfoString());
			return false;
		}
		// The login user is recorded only after the base has accepted the credentials.
		setLoginUserId(userId);
		log.info("login <%s> ok.", userId);
		return true;
	}

	/**
	 * Builds the main window (menu, docking layout); the caller shows it.
	 */
	public BStudioFrame openMainFrame() {
		BStudioFrame f = new BStudioFrame(this);
		// Recorded as the app's main frame before the caller makes it visible.
		mainFrame = f;
		return f;
	}

	/**
	 * Loads a flow and its latest build from the base as the working flow.
	 */
	public boolean openWorkingFlow(String flowName, StringBuffer errInfo) {
		WfFlowRegRt flow = localResContainer.getFlow(flowName, true);
		if (flow == null) {
			errInfo.append(String.format("流程<%s>不存在。", flowName));
			return false;
		}
		// The build loaded is the one numbered by the flow's latest save serial.
		WfFlowBuildRt build = localResContainer.getFlowVerBuild(flow.getFlowId(), flow.getLatestSaveSerial(), true);
		if (build == null) {
			errInfo.append(String.format("流程<%s>的设计草稿<%d>装载失败。", flowName, flow.getLatestSaveSerial()));
			return false;
		}
		// Assigned only after both loads succeed, so a failure keeps the previous working flow and
		// build.
		workingFlow = flow;
		workingFlowBuild = build;
		return true;
	}

	@Override
	public WfFlowRegRt getWorkingWfFlowReg() {
		return workingFlow;
	}

	@Override
	public WfFlowBuildRt getWorkingWfFlowBuild() {
		return workingFlowBuild;
	}

	@Override
	public String getExternalEditor() {
		return studioConfig.getExternalEditor();
	}

	@Override
	public String getExternalExternalCompareTool() {
		return studioConfig.getExternalCompareTool();
	}

	@Override
	public I_StudioConfig getStudioConfig() {
		return studioConfig;
	}

	public FlowBuilderConfig_classic getFlowBuilderConfig() {
		return studioConfig.getFlowBuilderConfig();
	}

	@Override
	public BweClientApi getBweClientApi() {
		return bweClientApi;
	}

	@Override
	public DClientApi getDclientApi() {
		return dclientApi;
	}

	@Override
	public LocalDeployContainer getLocalDeployContainer() {
		return localDeployContainer;
	}

	@Override
	public LocalMetaDataContainer getLocalMetaDataContainer() {
		// A process-wide container obtained through a static call, not a field of this app.
		return LocalMetaDataContainer.getLocalMetaDataContainer();
	}

	@Override
	public LocalResContainer getLocalResContainer() {
		return localResContainer;
	}

	/**
	 * Null until checkLocalMetaContainerReady has connected.
	 */
	@Override
	public MetaClientApi getMetaClientApi() {
		return getLocalMetaDataContainer().getMetaClientApi();
	}

	@Override
	public WfBaseClientApi getWfBaseClientApi() {
		return wfBaseClientApi;
	}

	@Override
	public boolean checkBweClientReady() {
		// The client is created once and reused, but connectServer runs on every check, not only
		// the first.
		if (bweClientApi == null) {
			bweClientApi = new BweClientApi();
		}
		return bweClientApi.connectServer().isRetSuccess();
	}

	@Override
	public boolean checkDClientReady() {
		// Same pattern as the bwe client: created on first use, connected on every check.
		if (dclientApi == null) {
			dclientApi = new DClientApi();
		}
		return dclientApi.connectServer().isRetSuccess();
	}

	@Override
	public boolean checkLocalMetaContainerReady() {
		// A fresh error buffer is passed and then dropped, so the reason for a false result is not
		// returned to the caller.
		return getLocalMetaDataContainer().checkReady(new StringBuffer());
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	public String getAppName() {
		return "bstudio";
	}

	@Override
	public String getRmiName() {
		return "bstudio";
	}

	@Override
	protected void mainLoopProc() {
	}

	@Override
	protected void prepareShutdown() {
	}

	@Override
	public boolean reloadConfig() {
		studioConfig.reloadConfig();
		return true;
	}
}
