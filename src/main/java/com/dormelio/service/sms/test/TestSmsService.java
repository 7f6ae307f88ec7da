/*
 * A manual test program that loads the SMS service configuration, connects the SMS client to its
 * server and, if that works, sends one message to a fixed recipient list and logs the result.
 * `main` parses the config arguments and builds the app; the constructor runs the base
 * initialisation and then loads the config. `main` then connects, optionally logs where
 * `AbstractAgent` was loaded from, calls `testSMS` and ends through a delayed exit.
 */
package com.dormelio.service.sms.test;

import com.dormelio.api.local.SmsClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.sms.SmsServiceConfig;
import com.dormelio.templ.pub.AbstractAgent;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.JFrame;

public class TestSmsService extends AbstractSysApp {
	public static Log log = LogFactory.getLog();
	public SmsServiceConfig cfg = new SmsServiceConfig(null);
	public SmsClientApi smsApi = new SmsClientApi();
	/**
	 * Recipients as semicolon-separated `rid:` entries; `testSMS` passes this same string as both
	 * the first and the third argument of `sendSms`.
	 */
	public String called = "rid:user01;rid:user02";

	public TestSmsService() {
		// Base-class initialisation runs before the service config is loaded.
		super.sinit();
		cfg.loadConfig();
	}

	@Override
	public String getAppName() {
		return "xxx";
	}

	public void testSMS() {
		// This timestamped text is replaced inside the loop before any send, so it is never sent.
		String message = String.format(
				"%s\" \":经过专家的严格评审程序和科技部、财政部的批准，祝贺。", Timetool.getSysTimestamp()
						.toString());
		// The loop body runs once, with `i` = 0; the format string has no placeholder, so `i` does
		// not change the text.
		for (int i = 0; i < 1; i++) {
			String msg = String.format("我出发了。晚了怕来不及。有事就发短信吧。",
					i);
			message = msg;
			StringBuffer retval = new StringBuffer();
			// `retval` collects text from the client, which is appended to the log line on both
			// success and failure.
			int ret = smsApi.sendSms(this.called, "9000", called, message,
					Timetool.getSysTimestamp(), retval);
			if (Ret.isRetSuccess(ret)) {
				log.info("testSMS", 1, "smsSendMessage ok." + retval);
			} else {
				log.error("smsSendMessage failed." + retval);
			}
		}
	}

	public static void main(String[] args) {
		SGlobal.parseConfigArgs(args);

		TestSmsService t = new TestSmsService();

		StringBuffer sb = new StringBuffer();
		// `testSMS` runs only when the connection succeeds; otherwise control goes straight to the
		// delayed exit.
		if (t.smsApi.connectServer().isRetSuccess()) {
			String client = t.smsApi.getClassLocation(
					AbstractAgent.class.getName(), new Ret());
			if (SGlobal.debugLogEnable) {
				log.debug("%s : %s", AbstractAgent.class.getName(), client, sb);
			}
			t.testSMS();
		}

		// Both the connected and the unconnected paths reach this exit call.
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
		return new String[] {};
	}

	@Override
	public boolean reloadConfig() {
		cfg.reloadConfig();
		return true;
	}
}
