/*
 * Process entry point for the magent agent: main parses the config arguments, builds the agent,
 * starts it, runs the inherited main loop until it returns, then stops it and exits. The
 * constructor connects to the workflow engine through BweClientApi, loads the embedded persist
 * engines and builds the MTaskManager, which holds the work pool, the organization data and the
 * RMI and web service endpoints. start then hands the client API to the manager's RMI
 * implementation, starts the manager and publishes its web service. Two runtime log switches are
 * exposed as runtime properties that set static flags in LogSwitch_magent.
 */
package com.dormelio.agent.magent;

import com.dormelio.agent.magent.notify.MaNotifyLogicReg;
import com.dormelio.agent.magent.notify.MaNotifyStep;
import com.dormelio.agent.magent.notify.MaNotifyTemplateInArg;
import com.dormelio.agent.magent.notify.MaNotifyTemplateReg;
import com.dormelio.agent.magent.plugin.general.po.MaNotifyOrder;
import com.dormelio.agent.magent.plugin.general.po.OrgDepartment;
import com.dormelio.agent.magent.plugin.general.po.OrgLoginPositionMap;
import com.dormelio.agent.magent.plugin.general.po.OrgPositionList;
import com.dormelio.agent.magent.plugin.general.po.ScLoginUser;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.ResContainer;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.LogSwitch_magent;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.templ.pub.I_RuntimePropChangeListener;
import com.dormelio.templ.pub.I_hasResContainer;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

public class MAgent extends AbstractAgent implements I_hasResContainer
{
	public static Log log = LogFactory.getLog ("magent" ,"magent-log.properties");
	public MAgentConfig cfg;
	public MTaskManager taskManager;

	public MAgent ()
	{
		super.sinit ();
		log.setStackLogLevel (PubConfig.getConfig ().getLogLevelsForStackPrinting ());
		cfg = MAgentConfig.getConfig ();
		// Library logging follows isHibernateSqlLogEnabled, which defaults to true when
		// MAgentConfig reads it from the file.
		log.setLibLogsEnable (cfg.getCfgBean ().isHibernateSqlLogEnabled);
		bweClientApi = new BweClientApi ();
		
		// Losing the engine connection is treated as fatal: the process is shut down through
		// SystemDelayExit with code 1, whereas main uses 0 for a normal shutdown.
		if (!bweClientApi.connectServer ().isRetSuccess ())
		{	log.fatal ("bweClientApi.connectBWE() failed. dagent cannot work. please check the base and bwe process and the config.");
			Toolfunc.SystemDelayExit (5000 , 1);
		}

		//加载各模块Persist引擎
		loadEmbededBcaPersistEngine ();
		loadEmbededLogPersistEngine ();

		// Built last because its super constructor takes app.bweClientApi and app.notifyMsgPool,
		// so the client must already exist.
		taskManager = new MTaskManager (this ,cfg.getCfgBean ().sleepLen);
	}

	//------------------------------------------------------------
	@Override
	public String getAppName ()//线程同步安全
	{	return "magent";
	}

	public static MAgent getApp ()//线程同步安全
	{	return (MAgent) app;
	}
	
	public boolean start ()
	{
		loadEmbededBcaPersistEngine ();

		// startRmiService inside MTaskManager builds and binds a new MAgentApi_Impl, so the client
		// is set here on the instance that ended up in magentApi_Impl.
		taskManager.magentApi_Impl.bweClientApi = bweClientApi;//在此处重新赋值。
		taskManager.start ();
		taskManager.startWebService ();
		return true;
	}
	
	public boolean stop ()
	{	if (checkWfBaseConnection (false) != null)
		{
			wfBaseClientApi.unregProcess (getProcessBean ().getProcessId () ,new Ret ());
		}
		else log.warn ("wfBaseClientApi \u672a\u5c31\u7eea\uff0c\u6ce8\u9500\u8fdb\u7a0b\u88ab\u5ffd\u7565\u3002");
		log.info ("magent stopped.");
		return true;
	}

	
	public static void main (String[] args)
	{
		SGlobal.parseConfigArgs (args);
		MAgent appx = new MAgent ();
		appx.start ();
		log.info ("magent has been started.");
		// Copied from config after start so the main loop runs with the configured tips mask.
		runningTipsMask = appx.cfg.runningTipsMask;
		// mainRunningLoop blocks until the loop ends; the 2000 ms pause, stop and delayed exit
		// below make up the normal shutdown path.
		appx.mainRunningLoop ();

		Toolfunc.sleep (2000);
		appx.stop ();
		log.info (appx.getClass ().getName () + " shutdown.\n");
		Toolfunc.SystemDelayExit (5000 , 0);
	}
	

	@Override
	public Log getLog ()
	{	return log;
	}

	@Override
	protected void prepareShutdown ()
	{
	}

	@Override
	public String getRmiName ()
	{	return "magent";
	}
	
	/**
	 * 此方法在类参数传给淅布局解析引擎时使用，解决淅布局之类无法定义JPA的Entity类的问题。
	 */
	@Override
	protected String[] getEmbededPoClasses ()
	{
		// Nine entity classes are registered by name: four organization tables followed by five
		// notify tables.
		return new String[] {
				ScLoginUser.class.getName () ,
				OrgPositionList.class.getName () ,
				OrgLoginPositionMap.class.getName () ,
				OrgDepartment.class.getName () ,
				
				MaNotifyLogicReg.class.getName () ,
				MaNotifyStep.class.getName () ,
				MaNotifyTemplateReg.class.getName () ,
				MaNotifyTemplateInArg.class.getName () ,
				MaNotifyOrder.class.getName () ,
		};
	}

	@Override
	protected void mainLoopProc ()
	{
		//此空方法覆盖了基类方法。
	}

	@Override
	public boolean reloadConfig ()
	{
		// getConfig returns the same singleton that cfg points to, so cfg sees the reloaded
		// values; this method returns true whatever happens during the reload.
		MAgentConfig.getConfig ().reloadConfig ();
		return true;
	}

	@Override
	protected void initAppRuntimeProperties ()
	{
		// Both properties start as false; each listener parses the new value with
		// Numtool.parseBooleanEx and stores it in a static LogSwitch_magent flag, so every reader
		// of that flag sees the change.
		this.runtimePropPool.initProp ("RuntimeLog.logOrgDetail" ,false , new I_RuntimePropChangeListener () {
			@Override
			public void onPropChange (String prop , Object val)
			{	LogSwitch_magent.logOrgDetail = Numtool.parseBooleanEx (val);
			}
		});
		this.runtimePropPool.initProp ("RuntimeLog.logTaskQryApi" ,false , new I_RuntimePropChangeListener () {
			@Override
			public void onPropChange (String prop , Object val)
			{	LogSwitch_magent.logTaskQryApi = Numtool.parseBooleanEx (val);
			}
		});
	}

	@Override
	public ResContainer getResContainer ()
	{	return localResContainer;
	}
}
