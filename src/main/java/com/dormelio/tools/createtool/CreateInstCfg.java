/*
 * XML-backed configuration for the instance-creation tool, kept as a lazily created singleton.
 * getConfig builds it from the given file, or create-inst-config.xml when the name is null or
 * empty, and loads it. A load error triggers writing a default that defines one CallLsn instance
 * on channel twu_ex. loadBasicSettings reads the semicolon-separated groups to create into
 * enabledGroups, which the tool checks before creating each group's instances.
 */
package com.dormelio.tools.createtool;

import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;

public class CreateInstCfg extends BcaXmlConfiguration {

	private String flowGrpToCreate;
	private boolean isHibernateSqlLogEnabled;

	private static CreateInstCfg inst;

	private CreateInstCfg(String configFile) throws ConfigurationException {
		super(configFile == null || configFile.length() == 0 ? "create-inst-config.xml" : configFile);
	}

	/**
	 * The first call fixes the file; later calls return the same instance and ignore configFile.
	 * If the constructor throws, inst stays null and null is returned.
	 */
	public static CreateInstCfg getConfig(String configFile) {
		if (inst == null) {
			try {
				inst = new CreateInstCfg(configFile);
				inst.loadConfig();
			} catch (ConfigurationException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
				if (inst != null) {
					inst.writeInitialConfig();
				}
			}
		}
		return inst;
	}

	@Override
	protected boolean loadConfigEx() {
		try {
			// After loading, writeFile saves the file back; any ConfigurationException writes the
			// default config and reports failure.
			load();
			loadBasicSettings();

			writeFile();
		} catch (ConfigurationException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			writeInitialConfig();
			return false;
		}
		return true;
	}

	@Override
	protected void prepareSave() {

	}

	public void writeInitialConfig() {
		writeTwu2InitialConfig();
	}

	private final List<String> enabledGroups = new ArrayList<>();
	
	private void loadBasicSettings() {
		// With the default "CallLsn;DemoFlow", enabledGroups gets CallLsn and DemoFlow, each
		// trimmed; entries are appended, not replaced.
		flowGrpToCreate = getString("BasicSettings.flowGrpToCreate", "CallLsn;DemoFlow");
		for(String s : flowGrpToCreate.split(";")) {
			enabledGroups.add(s.trim());
		}
		
		isHibernateSqlLogEnabled = getBoolean("BasicSettings.isHibernateSqlLogEnabled", false);
	}


	private void writeShuBangInitialConfig() {
		loadBasicSettings();
		for (int i = 0; i < 32; i++) {
			// Skips indexes whose low four bits are zero (0 and 16), so 30 instances
			// CallLsn01..CallLsn31 are written, each on the pcm channel of the same number.
			if ((i & 0xf) == 0) continue;
			String name = String.format("CallLsn%02d", i);
			String ch = String.format("pcm%02d", i);
			saveProperty("Instance.CallLsn." + name + ".flowName", "org.bca.ivr.CallIn");
			saveProperty("Instance.CallLsn." + name + ".instId", 0);
			saveProperty("Instance.CallLsn." + name + ".inArgs.pcmChannelName", ch);
		}
		writeFile();
	}

	private void writeCallInPcm30Config() {
		loadBasicSettings();
		for (int i = 0; i < 64; i++) {
			// The same rule over 0..63 drops 0, 16, 32 and 48, giving 60 DemoFlow instances.
			if ((i & 0xf) == 0) continue;
			String name = String.format("DemoFlow%02d", i);
			String ch = String.format("pcm%02d", i);
			saveProperty("Instance.DemoFlow." + name + ".flowName", "org.bca.ivr.CallIn");
			saveProperty("Instance.DemoFlow." + name + ".instId", 0);
			saveProperty("Instance.DemoFlow." + name + ".inArgs.pcmChannelName", ch);
		}
		writeFile();
	}

	private void writeTwu2InitialConfig() {
		loadBasicSettings();
		// Writes one instance CallLsn.CallLsn with instId 0 and channel twu_ex; getConfig and
		// loadConfigEx fall back to this.
		String name = "CallLsn";
		String ch = "twu_ex";
		saveProperty("Instance.CallLsn." + name + ".flowName", "org.bca.ivr.CallIn");
		saveProperty("Instance.CallLsn." + name + ".instId", 0);
		saveProperty("Instance.CallLsn." + name + ".inArgs.pcmChannelName", ch);
		writeFile();
	}

	public boolean isIsHibernateSqlLogEnabled() {
		return isHibernateSqlLogEnabled;
	}

	public String getFlowGrpToCreate() {
		return flowGrpToCreate;
	}

	public List<String> getEnabledGroups() {
		return enabledGroups;
	}
	
	
}
