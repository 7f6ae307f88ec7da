/*
 * Lazily created singleton over dagent-config.xml. loadConfigEx, the hook run on each load, copies
 * the settings into a single DAgentConfigBean and falls back to built-in defaults for missing
 * keys.
 */
package com.dormelio.agent.dagent;

import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

public class DAgentConfig extends BcaXmlConfiguration {
	
	private static DAgentConfig inst;
	
	private final DAgentConfigBean cfgBean = new DAgentConfigBean();
	
	/**
	 * loadConfigEx never sets this field, so it keeps 100.
	 */
	public int sleepLen = 100;
	
	/**
	 * Builds and loads the instance once; later calls return the cached instance without
	 * reloading. If the constructor throws, inst stays null and null is returned; if only the load
	 * fails, the instance is kept and saved through writeInitialConfig.
	 */
	public static DAgentConfig getConfig(){
		if( inst == null ){
			try {
				inst = new DAgentConfig();
				inst.loadConfig();
			} catch (ConfigurationException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
						+ ex.getMessage(), ex);
				if( inst != null ){
					inst.writeInitialConfig();
				}
			}
		}
		return inst;
	}
	
	private DAgentConfig() throws ConfigurationException {
		super("dagent-config.xml");
	}

	public void writeInitialConfig() {
		try {
			super.save();
		} catch (ConfigurationException ex) {
	
		}
	}

	private void loadBasicSettings() {
		cfgBean.isHibernateSqlLogEnabled = getBoolean("BasicSettings.isHibernateSqlLogEnabled", false);
		cfgBean.dbConnectWaitLen_ms = super.getInt("BasicSettings.dbConnectWaitLen_ms", 5000);
		cfgBean.maxJdbcThreads = super.getInt("BasicSettings.maxJdbcThreads", 200);
	}

	@Override
	protected boolean loadConfigEx() {
		loadBasicSettings();
		loadEtlSettings();
		loadOracleSettings();
		return true;
	}

	@Override
	protected void prepareSave() {

	}

	public DAgentConfigBean getCfgBean() {
		return cfgBean;
	}

	private void loadEtlSettings() {
		
	}

	private void loadOracleSettings() {
		cfgBean.sqlldrPath = super.getString("oracle.sqlldrPath", "sqlldr");
	}

}
