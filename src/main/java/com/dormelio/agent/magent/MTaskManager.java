/*
 * Workspace that assembles and runs the magent runtime. The constructor performs startup in a
 * fixed order: RMI URL lookup and notify handler, BCA session factory, organization data, notify
 * manager, work pool restore, runtime data saver, duty timetables and online order restore, then
 * RMI binding, engine notify registration and subject template loading. When its thread starts,
 * onThreadStart reattaches the restored work items to this manager and creates the working
 * threads. Instance and runtime path destruction callbacks are passed on to the work pool, and
 * startWebService publishes a JAX-WS endpoint when the config enables it.
 */
package com.dormelio.agent.magent;

import com.dormelio.agent.AbstractAgentRuntimeSubject;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.magent.mitem.AbstractMWork;
import com.dormelio.agent.magent.notify.NotifyManager;
import com.dormelio.agent.magent.org.MSessionManager;
import com.dormelio.agent.magent.org.OrgManager;
import com.dormelio.agent.magent.org.OrgManager_onServer;
import com.dormelio.agent.magent.timetable.TimeTableManager;
import com.dormelio.agent.magent.workpool.MWorkPool;
import com.dormelio.agent.magent.ws.MAgentWebService;
import com.dormelio.agent.magent.ws.MAgentWsAction;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.remote.AgentNotifyHandler;
import com.dormelio.bwe.EngineManager;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.NInfo;
import com.dormelio.rd.RuntimeDataSaver_4_MAgent;

import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.xml.ws.Endpoint;

public class MTaskManager extends AbstractAgentWorkspace implements Serializable
{
	private static final long serialVersionUID = 20090527L;
	
	/**
	 * Set to null when any step in the constructor's final try block fails; MAgent.start assigns
	 * its bweClientApi afterwards.
	 */
	transient MAgentApi_Impl magentApi_Impl;
	private transient AgentNotifyHandler notifyHandler;
	
	public MWorkPool mworkPool;
	public OrgManager orgManager;
	
	/**
	 * Built with this manager as owner during field initialization, before the constructor body
	 * runs.
	 */
	public final MSessionManager sessionManager = new MSessionManager(this);

	public TimeTableManager timeTableManager; 
	
	public NotifyManager notifyManager;
	/**
	 * Obtained during field initialization and opened in the constructor before the org manager,
	 * work pool and runtime data saver are created.
	 */
	public final WfSessionManager wfSessionManager = Htool.getBcaSessionManager (null);

	PersistClientApi psApi ;
	final String alias = "bca";
	
	private RuntimeDataSaver_4_MAgent runtimeDataSaver; 
	
	MAgentWebService magentWebService;
	MAgentWsAction wsAct;
	Endpoint magentEndpoint;
	
	public MTaskManager (MAgent app, int sleepLen)
	{	super(app,
				app.bweClientApi,
				app.notifyMsgPool,
				false,false,
				sleepLen);
		this.app = app;
		
		// The host configured for "bca-magent" joined with "/" and getRmiName() forms the
		// ".../magent" URL that startRmiService binds later.
		String url = PubConfig.getConfig ().getActiveServerHost ("bca-magent");
		Nettool.getRmiRegistry (url);
		
		String wholeURL = url + "/" + app.getRmiName ();
		// The URL is checked through Nettool before the session factory, work pool or any thread
		// is set up.
		Nettool.findUrl_exitSysOnAlreadyReady (wholeURL ,app.getAppName ());
		// If AgentNotifyHandler cannot be created, the error is only logged; notifyHandler then
		// stays null, and the notifyHandler.init call below throws into the catch that clears
		// magentApi_Impl.
		try
		{	notifyHandler = new AgentNotifyHandler (this);//为实现对等通信，notifyHandler应初始化
		}
		catch (RemoteException ex) 
		{	log.error (Toolfunc.getCallLocation (ex.getStackTrace ())+":"+ex.getMessage(), ex);
		}

		// errInfoX collects error text from openSessionFactory and later from
		// regNotifyParty_byUrl; it is cleared in between so the second call starts empty.
		StringBuffer errInfoX = new StringBuffer ();
		
		wfSessionManager.openSessionFactory (errInfoX);

		// Login password checking follows checkLoginPasswordEnable, which defaults to true.
		orgManager = new OrgManager_onServer (app.cfg.getCfgBean ().checkLoginPasswordEnable);
		orgManager.reloadOrgData ();
		
		notifyManager = new NotifyManager(this);
		
		//恢复工作池到最后存档的状态
		mworkPool = new MWorkPool (this );
		mworkPool.init ();
		
		//初始化RuntimeData的保存器
		runtimeDataSaver = new RuntimeDataSaver_4_MAgent (app,wfSessionManager);
		runtimeDataSaver.start ();

		timeTableManager = new TimeTableManager(this);
		timeTableManager.loadAllDutyData();

		// Online orders are restored only after the work pool, the runtime data saver and the duty
		// timetables exist.
		mworkPool.restoreOnlineMOrders ();
		
		try
		{	magentApi_Impl = new MAgentApi_Impl (this ,wholeURL);
			startRmiService ();
			
			errInfoX.setLength(0);
			// The handler receives this host's IP address, the app name and the shared notify
			// message pool, and is then registered with the engine under getNotifyRmiName.
			notifyHandler.init (app.localInfo.getMyIpAddr()
					, app.getAppName ()
					, app.notifyMsgPool);
			app.bweClientApi.regNotifyParty_byUrl (notifyHandler
					, app.getNotifyRmiName ()
					, errInfoX);
			
			loadLocalResContainer ();
		}
		catch (Exception  ex)
		{	log.error (Toolfunc.getCallLocation (ex.getStackTrace ())+":"+ex.getMessage(), ex);
			// A failure in RMI setup, notify registration or template loading leaves the manager
			// without an API object, but construction still completes.
			magentApi_Impl = null;
		}
	}

	boolean startRmiService()
	{	try
		{
			// shutdownOnSysFlag runs before any binding; a null registry ends the method with
			// false and nothing bound.
			app.shutdownOnSysFlag ();
			String url = PubConfig.getConfig ().getActiveServerHost ("bca-magent");
			Registry reg = Nettool.getRmiRegistry (url);
			if (reg == null) return false;
			String wholeURL = url + "/" + app.getRmiName ();
      magentApi_Impl = new MAgentApi_Impl (this , wholeURL);

			log.info ("magent \u8fdc\u7a0b\u5bf9\u8c61\u7ed1\u5b9a\u5f00\u59cb\uff1a<%s>....", wholeURL);
      // rebind replaces any object already bound under the same URL; after it succeeds, the agent
      // registers itself in the process topology using the same host URL.
      Naming.rebind (wholeURL, magentApi_Impl);
      log.info ("magent \u8fdc\u7a0b\u5bf9\u8c61\u7ed1\u5b9a\u6210\u529f\uff1a<%s>:%s\n....\u4eba\u5de5\u4ee3\u7406\u5c31\u7eea\u3002", 
      		wholeURL
      		, magentApi_Impl);
      
      //注册进程拓扑树
      app.regMyAppToBcaBase (url);
      
      return true;
    }
    catch (Exception ex)
    {	String s = String.format("rmi\u9519\u8bef:%s", ex.getMessage ());
				log.fatal(s, ex);
        return false;
    }

	}
	/**
	 * 注册 IIOP Context.初始化
	 */
	public boolean startRmi_iiop_Server()
	{
		try{
			// Builds a CosNaming JNDI environment with the provider URL from rmi_IIOP_URL_STRING;
			// the method reports success when InitialContext can be created, and the context is
			// not kept.
			Properties iiopProperties = new Properties();
			iiopProperties.put("java.naming.factory.initial",// Context.INITIAL_CONTEXT_FACTORY,
					"com.sun.jndi.cosnaming.CNCtxFactory");

			iiopProperties.put("java.naming.provider.url",
					app.pubcfg.rmi_IIOP_URL_STRING );
			new InitialContext(iiopProperties);
			log.info("MTaskManager start rebind server:magent in the IIOP ....");
			
			log.info("magent bound in the IIOP Registry and is up and ready for magent...");
			return true ;
		}catch(Exception e){
			log.error(Toolfunc.getCallLocation (e.getStackTrace ())+":"+e.getMessage(), e);
			return false;
		}
	}


	public boolean closeRmiServer ()
	{
		try
		{
			String jndiName = "magent";
			// The bare name is resolved by java.rmi.Naming against the registry on the local host
			// at the default port, not against the full URL used for rebind.
			Naming.unbind (jndiName);
			log.info ("magent \u8fdc\u7a0b\u5bf9\u8c61\u7ed1\u5b9a\u5df2\u91ca\u653e:<%s>\u3002", jndiName);
			return true;
		}
		catch (Exception ex)
		{	log.fatal ("%s on run<%s.stopBaseService> : %s.\u3002", 
						ex.getClass ().getSimpleName (), 
						this.getClass ().getSimpleName () , 
						ex.toString ());
			return false;
		}
	}

	@Override
	public void sleepDefaultLen ()
	{
		// An interrupt ends the wait early and is logged only when debug logging is on; the caller
		// receives no sign of it.
		try
		{	this.sleep (this.sleepLen);
		}
		catch (InterruptedException e)
		{
			if (SGlobal.debugLogEnable) log.debug (e.getMessage ());
		}
	}

	/**
	 * 工作线程池初始化。
	 * 仅在容器被加载、进入线程run之前执行一遍。每次线程启动必须加载此处的完整数据，含待办件列表。<br />
	 * 线程重新启动 = 正常初始化。
	 */
	private void restoreMWorkPool()
	{	//处理静态成员变量缓存
		// The pool's references to the app, this manager, the org manager and the session manager
		// are reassigned on every thread start, because the pool's contents come from the restore
		// in init.
		mworkPool.app = (MAgent) this.app;
		mworkPool.taskManager= this;
		mworkPool.orgManager= this.orgManager;
		mworkPool.sessionManager = this.sessionManager;
		
	  //恢复工单处理器的临时数据 (before the working threads look at the restored items)
		this.setMWorkItemTransientData (mworkPool.mworkListBuf. mWorkList_1s);
		this.setMWorkItemTransientData (mworkPool.mworkListBuf. mWorkList_10s);
		this.setMWorkItemTransientData (mworkPool.mworkListBuf. mWorkList_1m);
		this.setMWorkItemTransientData (mworkPool.mworkListBuf. mWorkList_1h);

		//开启现场工作单元
		mworkPool.createWorkingThreads ();
	}
	
	private void setMWorkItemTransientData(Map<Integer,AbstractMWork> mWorkList )
	{
		// Only the map values are touched; an empty map does nothing, and each item gets this
		// manager and the app cast to MAgent.
		for (AbstractMWork wi : mWorkList.values ())
		{	wi.taskManager = this;
			wi.app = (MAgent) this.app;
		}
	}
	
	public RuntimeDataSaver_4_MAgent getRuntimeDataSaver()
	{
		return runtimeDataSaver;
	}
	
	@Override
	protected AbstractAgentRuntimeSubject prepareSubject(NInfo ninfo)
	{
		// No runtime subject is prepared for magent; callers always receive null.
		return null;
	}

	@Override
	public String getAgentWorkSpaceName()
	{
		return "MAgentWorkSpace";
	}

	@Override
	protected void onThreadStart()
	{//重启agent时恢复线程容器中的工作工位
		restoreMWorkPool ();	
	}

	@Override
	protected void onThreadEnd()
	{
	}

	@Override
	protected void onInstanceDestroyed(NInfo ninfo)
	{
		mworkPool.onInstanceDestroyed (ninfo);
	}

	@Override
	protected void onRuntimePathDestroyed (NInfo ninfo)
	{
		mworkPool.onRuntimePathDestroyed (ninfo);
	}

	@Override
	public String getBLogBeanPackageName()
	{
		// Uses the runtime class, so a subclass in another package would report its own package;
		// for this class the result is com.dormelio.agent.magent.
		return this.getClass().getPackage().getName();
	}

	@Override
	protected void processCancelRunningNode(NInfo ninfo)
	{
		if (SGlobal.debugLogEnable) log.debug ("processCancelRunningNode is not implemented on %s" ,this.getClass().getName());
	}

	@Override
	protected String getWsLogInfo_onAgent()
	{
		return "";
	}

	public MAgentApi_Impl getMagentApi_Impl()
	{
		return magentApi_Impl;
	}
	
	public void startWebService()
	{
		// Function pool classes are loaded even when the web service is disabled, because this
		// call comes before the enable check.
		EngineManager.loadFuncPoolClass_s ();

		MAgentConfigBean cfgBean = MAgentConfig.getConfig ().getCfgBean ();
		if (!cfgBean.isWebServiceEnable()){
			log.info ("MAgentConfigBean.isWebServiceEnable = false, WebService publish skipped.");
			return;
		}
		
		// The shared MAgentWsAction singleton receives this manager before the endpoint is
		// published.
		wsAct = MAgentWsAction.getInst();
		wsAct.setTaskManager(this);
		this.magentWebService =	new MAgentWebService();
		
		//发布MagentApiEndpoint
		String url = String.format("http://%s:%d/MAgentWS"
				, cfgBean.getWsHost()
				, cfgBean.getWsPort()
				);
		try
		{
			log.debug ("publish webservice:<%s>" , url);
			magentEndpoint = Endpoint.publish(url, magentWebService);
			log.debug ("publish webservice ok:<%s>=%s" , url,magentEndpoint.getBinding ());
			boolean b = magentEndpoint.isPublished ();
			log.info ("magentEndpoint.isPublished() = %b" , b);
		}
		catch (Exception ex)
		{	log.error (Toolfunc.getCallLocation (ex.getStackTrace ())+":"+ex.getMessage(), ex);
		}
	}


	//增加本地缓存中的数据模板加载
	private void loadLocalResContainer()
	{
		// Templates are loaded into the app's localResContainer, the same container that
		// MAgent.getResContainer returns.
		app.checkWfBaseConnection (false);
		app.localResContainer.loadSubjectTemplatesFromWfBase ();
	}
}
