/*
 * Lazily creates one shared reader of meta-service-config.xml and copies its BasicSettings into a
 * PersistServiceConfigBean. getConfig builds and loads the instance on its first call and returns
 * the same instance afterwards. loadConfigEx and writeInitialConfig both read the settings and
 * then write the file back, so keys that were absent are saved with their default values.
 */
package com.dormelio.service.ps;

import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

public class PersistServiceConfig extends BcaXmlConfiguration {

	private final PersistServiceConfigBean cfgBean;

	private PersistServiceConfig() throws ConfigurationException {
		super("meta-service-config.xml");
		cfgBean = new PersistServiceConfigBean();
	}

	// create singleton

	private static PersistServiceConfig inst = null;

	public static PersistServiceConfig getConfig() {
		// If loading throws a ConfigurationException after construction, the initial config is
		// written and that instance is still returned; if the constructor itself throws, null is
		// returned.
		if (inst == null) {
			try {
				inst = new PersistServiceConfig();
				inst.loadConfig();
			} catch (ConfigurationException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
						+ ex.getMessage(), ex);
				if (inst != null) {
					inst.writeInitialConfig();
				}
			}
		}

		return inst;
	}

	@Override
	protected void prepareSave() {
	}

	@Override
	protected boolean loadConfigEx() {
		loadBasicSettings();

		writeFile();
		return true;
	}

	public void writeInitialConfig() {
		loadBasicSettings();

		writeFile();
	}

	/**
	 * 从配置文件中拷贝数据到 cfgBean
	 */
	private void loadBasicSettings() {
		// A missing key yields false.
		cfgBean.isHibernateSqlLogEnabled = getBoolean("BasicSettings.isHibernateSqlLogEnabled", false);
	}

	final StringBuffer errInfo = new StringBuffer();

	public PersistServiceConfigBean getCfgBean() {
		return cfgBean;
	}
}
