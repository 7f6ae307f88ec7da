/*
 * Holds the online test settings (thread count, maximum test count, sleep) read from
 * TOnlineRmi-config.xml through BcaXmlConfiguration, exposed through a lazily created shared
 * instance and plain getters.
 */
package com.dormelio.testonline.rmi;

import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

public class TOnlineRmi_Config extends BcaXmlConfiguration {

	private static TOnlineRmi_Config inst = null;

	public static TOnlineRmi_Config getConfig() {
		// Created on first call; if the constructor throws ConfigurationException, the error is
		// logged, inst stays null and null is returned, so the next call tries again.
		if (inst == null) {
			try {
				inst = new TOnlineRmi_Config();
			} catch (ConfigurationException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
						+ ex.getMessage(), ex);
			}
		}
		return inst;
	}
	
	int testThreads = 20;
	int maxTestCount = 0;
	int testSleep = 1;
	
	/**是否打印hibernate的sql语句*/
	public boolean isHibernateSqlLogEnabled = false;

	public TOnlineRmi_Config() throws ConfigurationException {
		super("TOnlineRmi-config.xml");
	}

	public void writeInitialConfig() {
		super.writeFile();
	}
	
	@Override
	protected boolean loadConfigEx() {

		// Each value falls back to its default when its key is absent: 20 threads, 0 for the
		// maximum count and 1 for sleep.
		testThreads = super.getInteger("test.Threads",20);
		maxTestCount = super.getInteger("test.MaxTestCount",0);
		testSleep = super.getInteger("test.sleep",1);

		// The configuration file is written back after every load.
		super.writeFile();

		return true;
	}

	@Override
	protected void prepareSave() {

	}
	
	public int getTestThreads() {
		return testThreads;
	}

	public int getMaxTestCount() {
		return maxTestCount;
	}

	public int getTestSleep() {
		return testSleep;
	}
}
