/*
 * Runs the timer agent process: main parses the start arguments, builds the single BcaTimer
 * instance, connects the client API and loads two embedded persistence engines. It then starts a
 * TimerWorkSpace, which does the scheduling work. Control stays in the inherited main running
 * loop; when that loop returns, the workspace is stopped after a two-second pause and the process
 * exits. Other modules reach the running agent through getTimerApp, and the two class-name lists
 * tell the framework which model classes each embedded engine must map.
 */
package com.dormelio.agent.timer;

import com.dormelio.agent.magent.timetable.TtDetailDutyTime;
import com.dormelio.agent.magent.timetable.TtDuty;
import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShMonthAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.sch.ShWeekAttr;
import com.dormelio.pub.sch.ShYearAttr;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 
 * BCA应用的timer agent。
 */
public class BcaTimer extends AbstractAgent {

	public Log log = LogFactory.getLog("timer", "timer-log.properties");

	public TimerConfig cfg;

	public TimerWorkSpace timerWorkSpace;

	public BcaTimer() {
		super.sinit();
		cfg = TimerConfig.getConfig();
		log.setLibLogsEnable(cfg.isHibernateSqlLogEnabled);
		log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
	}

	/**
	 * 其它模块通过@see {@link #getTimerApp()}方法获得本单件实例，从而调用timer模块的服务。
	 */
	private static BcaTimer app = null;

	/**
	 * @return BcaTimer单件实例
	 */
	public static BcaTimer getTimerApp() {
		// The assert only runs with assertions enabled; otherwise this returns null if called
		// before main has assigned the instance.
		assert (app != null);
		return app;
	}

	@Override
	public String getAppName() {
		return "timer";
	}

	public static void main(String[] args) {
		// args为启动工程时传递的参数。 通过此参数，能够分辨出进程的编号。

		SGlobal.parseConfigArgs(args);
		// From here on getTimerApp returns this instance, including during the start-up steps
		// below.
		app = new BcaTimer();

		app.log.info("timer agent start.");

		app.bweClientApi = new BweClientApi();
		// Without a connection the agent stops here and never creates the workspace.
		if (!app.bweClientApi.connectServer().isRetSuccess()) {
			app.log.fatal("bweClientApi.connectBWE()  failed. timer cannot work. please check the base and bwe process and the config.");
			return;
		}
		app.log.info("bweClientApi.connectBWE()  ok. ");

		// Both engines are loaded before the workspace is created, so the model classes named by
		// getEmbededPoClasses and getEmbededLogPoClasses are in place when it starts.
		app.loadEmbededBcaPersistEngine();
		app.loadEmbededLogPersistEngine();

		app.timerWorkSpace = new TimerWorkSpace(app, app.cfg.sleepLen);

		boolean sret = app.timerWorkSpace.startService();
		if (!sret) {
			app.log.error("app.dataManager.startService() error, timer system hated.");
			Toolfunc.SystemDelayExit(5000, 1);
		}
		app.log.info("timer has been started.");

		// 启动工作进程的服务后，再启动rpc/socket接收消息的进程
		runningTipsMask = app.cfg.runningTipsMask;

		// Blocks here until the inherited loop ends; mainLoopProc below does nothing, so all timer
		// work happens in the workspace started above.
		app.mainRunningLoop();

		Toolfunc.sleep(2000);
		app.timerWorkSpace.stopService();
		app.log.info(app.getClass().getName() + " shutdown.\n");
		Toolfunc.SystemDelayExit(5000, 0);
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	protected void prepareShutdown() {
		// 无须做额外工作
	}

	@Override
	protected void mainLoopProc() {
		// 本循环中无须做额外工作。由于服务由端口接口提供，所以实际上主过程会block于此。
		// 此处并不运行任何业务，也不提供任何服务，属于发呆进程
		// 该进程的作用是给socket命令服务提供环境
	}

	@Override
	public String getRmiName() {
		return "timer";
	}

	/**
	 * 
	 * @return 框架通过此方法，得到内嵌hibernate模型类类名表。
	 *         框架加载Hibernate组件时会通过调用此方法，获得子系统有关模型类的类名。 业务子系统用此类名来建立支撑服务
	 */
	@Override
	protected String[] getEmbededPoClasses() {
		return new String[] { 
				ShBasicAttr.class.getName(),
				ShWeekAttr.class.getName(), 
				ShMonthAttr.class.getName(),
				ShYearAttr.class.getName(), 
				ShAbsoluteRunTime.class.getName(),
				ShSchedule.class.getName() };
	}

	@Override
	public boolean reloadConfig() {
		// Reports success whatever the reload does.
		TimerConfig.getConfig().reloadConfig();
		return true;
	}
	
	/**
	 * 
	 * @return 框架通过此方法，得到的模型类类名表。
	 */
	@Override
	protected String[] getEmbededLogPoClasses() {
		return new String[] { 
				WfLogSchedule.class.getName(),
				TtDuty.class.getName(), 
				TtDetailDutyTime.class.getName() };
	}
}
