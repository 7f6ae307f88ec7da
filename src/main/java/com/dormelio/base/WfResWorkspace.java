/*
 * Holds the application's persistence session manager and resource containers, and starts and
 * stops them. The constructor gets the session manager from Htool and builds the template, deploy
 * and rapid containers around it. startService applies the configured library-log setting and
 * loads deployment data. It then sets the auth-check flag and the simple-login password. After
 * that it builds the template container's handle and loads styles, the template directory,
 * templates and flows. Finally it restores the log setting, registers the application's process
 * and initialises the rapid resources. stopService closes the session factory and unregisters that
 * process.
 */
package com.dormelio.base;

import com.dormelio.auth.util.BcaAuthUtil;
import com.dormelio.deploy.po.CfgBasicSetting;
import com.dormelio.pub.WfProcessManager;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**应用级别的工作区：打开持久化连接，加载部署数据与各资源容器。*/
public class WfResWorkspace {
	static Log log = LogFactory.getLog();

//===========
//域对象
//===========
	final BcaBase app;
	StringBuffer errInfo = new StringBuffer();
	private WfSessionManager wfSessionManager;
	public String jdbcURL;
	public String uID;
	public String pwd;
	public BaseResContainer baseTemplateContainer;
	final BaseDeployContainer baseDeployContainer = new BaseDeployContainer();

	final BcaRapidResContainer rapidRes;

	private final WfProcessManager processManager = new WfProcessManager();
//===========
//
//===========
	public WfResWorkspace(BcaBase app){
		this.app = app;
		// May yield null; startService checks for that before touching any container that needs a
		// session.
		wfSessionManager = Htool.getBcaSessionManager(errInfo);
		baseTemplateContainer = new BaseResContainer(wfSessionManager);
		rapidRes = new BcaRapidResContainer(app);
	}
	/**启动服务，资源初始化*/
	public boolean startService(){
		// Saves the library-log state so it can be put back once loading is done; the restore step
		// runs only on the success path.
		boolean default_isHibernateSqlLogEnabled = log.isLibLogsEnabled();
		log.setLibLogsEnable(app.cfg.getCfgBean().isHibernateSqlLogEnabled);
		errInfo.setLength(0);
		if(wfSessionManager != null){
			log.info("openPersisterLink ok, persister factory ready.");
			// Deployment data must be loaded before setSimplePassword_forLogin, which reads
			// centerConfigs from it.
			if(!baseDeployContainer.loadDeployData(wfSessionManager,errInfo)){
				log.error("loadDeployData error:"+errInfo.toString());
				return false;
			}
			BcaAuthUtil.getInst().setBcaAuthCheckEnable(app.cfg.getCfgBean().isBcaAuthCheckEnable());
			setSimplePassword_forLogin();
			log.info("startService finished: %s.",Timetool.getSysTimestamp());
			// The handle must exist before styles, templates or flows are loaded; the assert
			// requires it to be positive.
			baseTemplateContainer.createHandle();		//建立手柄；
			assert baseTemplateContainer.handle > 0;
			baseTemplateContainer.loadEditStyle();
			baseTemplateContainer.loadConnectionStyles();
			//加载模板目录
			baseTemplateContainer.reloadSubjectTemplateDir();
			log.info("loadSubjectTemplateDir finished: %s.",Timetool.getSysTimestamp());
			//加载模板
			baseTemplateContainer.loadSubjectTemplates();
			log.info("loadSubjectTemplates finished: %s.",Timetool.getSysTimestamp());

			//加载流程
			baseTemplateContainer.loadFlows();
			log.info("loadFlows finished: %s.",Timetool.getSysTimestamp());

			log.setLibLogsEnable(default_isHibernateSqlLogEnabled);

			// Registration and rapid-resource setup happen only after every loading step above has
			// run.
			processManager.regProcess(app.getProcessBean());
			rapidRes.init();
			return true;
		}
		else{
			log.error("openPersisterLink error:"+errInfo.toString());
			return false;
		}
	}
	public void stopService(){
		// Needs a non-null session manager, that is, a workspace whose constructor obtained one.
		wfSessionManager.closeSessionFactory();
		processManager.unregProcess(app.getProcessBean().getProcessId());
	}
	public WfProcessManager getProcessManager(){
		return processManager;
	}
	/**从部署配置中读取简单登录密码，设置到auth*/
	private void setSimplePassword_forLogin(){
		// When the deployment has no "Settings.BStudioPassword" entry, the fixed fallback below is
		// used instead.
		CfgBasicSetting s = baseDeployContainer.centerConfigs.get("Settings.BStudioPassword");
		if(s == null){
			BcaAuthUtil.getInst().setRightPwd_forSimpleLogin("<DEFAULT_PASSWORD>");
		}else{
			BcaAuthUtil.getInst().setRightPwd_forSimpleLogin(s.getVal());
		}
	}
}
