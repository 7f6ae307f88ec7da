/*
 * Loads meta-service-config.xml once into a lazily created singleton and copies its BasicSettings
 * into a MetaServiceConfigBean that the service reads. Loading also writes the file back. If
 * loading fails after construction, the initial settings are written instead.
 */
package com.dormelio.service.meta;

import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

/** 元数据服务信息配置类：meta-service-config.xml。 */
public class MetaServiceConfig extends BcaXmlConfiguration {

	private final MetaServiceConfigBean cfgBean;

	private MetaServiceConfig() throws ConfigurationException {
		super("meta-service-config.xml");
		cfgBean = new MetaServiceConfigBean();
	}

	private static MetaServiceConfig inst;

	public static MetaServiceConfig getConfig() {
		if (inst == null)
			try {
				// If the constructor throws, inst stays null, nothing is written and null is
				// returned. If loadConfig throws, inst exists, so writeInitialConfig runs and the
				// half-loaded instance is returned.
				inst = new MetaServiceConfig();
				inst.loadConfig();
			} catch (ConfigurationException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
						+ ex.getMessage(), ex);
				if (inst != null)
					inst.writeInitialConfig();
			}
		return inst;
	}

	@Override
	protected boolean loadConfigEx() {
		// 加载基础设置
		loadBasicSettings();

		// The file is written back every time the settings are read.
		writeFile();
		return true;
	}

	@Override
	protected void prepareSave() {
	}

	// InitialConfig

	public void writeInitialConfig() {
		loadBasicSettings();
		writeFile();
	}

	// BasicSettings

	private void loadBasicSettings() {
		// A missing key leaves Hibernate SQL logging off.
		cfgBean.isHibernateSqlLogEnabled = getBoolean(
				"BasicSettings.isHibernateSqlLogEnabled", false);
	}

	final StringBuffer errInfo = new StringBuffer();

	public MetaServiceConfigBean getCfgBean() {
		return cfgBean;
	}
}
