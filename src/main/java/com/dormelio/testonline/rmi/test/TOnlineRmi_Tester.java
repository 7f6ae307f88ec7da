/*
 * Command-line load tester for the TOnlineRmi service. main parses arguments and builds the app,
 * which loads its config and writes a default one if loading fails. It then connects the client
 * and, on success, runs testRmiPerf. That method starts the configured number of worker tasks that
 * call notifyClientSerial in a loop, sharing atomic counters for client IDs, serials and errors,
 * until a worker clears testRunFlag by passing the maximum count. The main thread then waits, logs
 * a summary, asks the remote side to shut down and closes the client.
 */
package com.dormelio.testonline.rmi.test;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.testonline.rmi.TOnlineRmi_Config;
import com.dormelio.testonline.rmi.api.local.TOnlineRmiClientApi;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JFrame;

import org.apache.commons.configuration.ConfigurationException;

public class TOnlineRmi_Tester extends AbstractSysApp {
	public static Log log = LogFactory.getLog("TOnlineRmi_Tester", "TOnlineRmi-log.properties");
	public TOnlineRmi_Config cfg = TOnlineRmi_Config.getConfig();

	public TOnlineRmiClientApi api = new TOnlineRmiClientApi();

	public TOnlineRmi_Tester() {
		try {
			cfg.loadConfig();
		} catch (ConfigurationException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			log.fatal("connot read config, system cannot work.");
			cfg.writeInitialConfig();
		}
		log.setLibLogsEnable(cfg.isHibernateSqlLogEnabled);
		super.sinit();
	}

	// App
	@Override
	public String getAppName() {
		return "TOnlineRmi_Tester";
	}

	/**
	 * Stop flag shared by all workers and the waiting loop in testRmiPerf; in this code only a
	 * worker that passes the max test count clears it.
	 */
	boolean testRunFlag = true;
	public void testRmiPerf() {
		// Each worker takes the next client ID (1, 2, ...) and every call takes a new global
		// serial, so serials are unique across threads.
		AtomicInteger clientIDptr = new AtomicInteger(0);
		AtomicLong serial = new AtomicLong(0);
		AtomicLong errorCounter = new AtomicLong(0);

		long startTime_0 = Timetool.getSysTime();
		AtomicInteger threadCounter = new AtomicInteger(0);
		for (int i = 0; i < cfg.getTestThreads(); i++) {
			Wftool.invokeLater(new Runnable() {
				@Override
				public void run() {
					threadCounter.incrementAndGet();
					int clientID = clientIDptr.incrementAndGet();
					long time_4_logSerial = 0;
					// A max test count of 0 means no limit; any other value ends the run once a
					// serial exceeds it.
					boolean maxCheck = cfg.getMaxTestCount() != 0;
					while (testRunFlag) {
						long serialaa = serial.incrementAndGet();
						long servTime = api.notifyClientSerial(clientID, serialaa, Timetool.getSysTime());
						if (servTime == -1) {
							errorCounter.incrementAndGet();
						}

						// At most one log line per worker every 30 seconds: the next log time is
						// pushed 30000 ms past now.
						if (Timetool.nowTime > time_4_logSerial) {
							time_4_logSerial = Timetool.nowTime + 30000;
							log.debug("TOnlineRmi_Tester: clientID=%d, seriala=%,d, servTime=%s, errorCounter=%,d, sys run len:%s", clientID, serialaa, new Timestamp(servTime), errorCounter.get(), Timetool.getDiffTimeLenUnit(startTime_0, Timetool.getSysTime()).getTimeLenString());
						}
						Toolfunc.sleep(cfg.getTestSleep());
						if(maxCheck && serialaa > cfg.getMaxTestCount())testRunFlag = false;
					}
					threadCounter.decrementAndGet();
				}
			});
		}
		// The main thread polls once per second and moves on only after some worker ends the run.
		while (testRunFlag) {
			Toolfunc.sleep(1000);
		}
		
		// Gives workers at most about 100 × 10 ms = 1 s to leave their loops before the summary is
		// written.
		for(int i = 0; i < 100 && threadCounter.get() != 0; i++) {
			Toolfunc.sleep(10);
		}
		
		// Successes are reported as total serials issued minus failed calls.
		log.info("\n\n\nRMI测试结束: 测试数量:%,d, 成功数:%,d, 失败数:%,d\n开始时间:%s, 结束时间:%s, 耗时:%s", serial.get(), serial.get() - errorCounter.get(), errorCounter.get(), new Timestamp(startTime_0), Timetool.getSysTimestamp(), Timetool.getDiffTimeLenUnit(startTime_0, Timetool.getSysTime()).getTimeLenString());
		try {
			// A RemoteException from the shutdown request is ignored so the client is still
			// closed.
			api.tonlineRMI.shutdownApp();
		} catch (RemoteException ex) {
// ignore
		}
		api.close();
	}

	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);
		TOnlineRmi_Tester t = new TOnlineRmi_Tester();
		StringBuffer info = new StringBuffer();
		if (t.api.connectServer().isRetSuccess()) {
			// Looks up where the AbstractAgent class is loaded from; the result is logged only in
			// debug mode.
			String classLocation = t.api.getClassLocation(AbstractAgent.class.getName(),new Ret());
			if(SGlobal.debugLogEnable) log.debug("%s : %s", AbstractAgent.class.getName(), classLocation,info);
			t.testRmiPerf();
		}

		Toolfunc.SystemDelayExit(5000, 0);
	}

	@Override
	public Log getLog() {
		return log;
	}

	@Override
	protected void prepareShutdown() {
	}

	@Override
	protected void mainLoopProc() {
	}

	@Override
	public JFrame getMainFrame() {
		return null;
	}

	@Override
	public String getRmiName() {
		return "demo";
	}

	@Override
	protected String[] getEmbededPoClasses() {
		return new String[]{};
	}

	@Override
	public boolean reloadConfig() {
		cfg.reloadConfig();
		return true;
	}

}
