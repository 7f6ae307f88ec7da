/*
 * Adapts the shared FlowBuilderConfig_classic to I_StudioConfig. The getters read from it, the two
 * save methods update a BasicSettings prop and write the file when needed, and every load variant
 * calls loadConfig.
 */
package com.dormelio.bstudio;

import com.dormelio.templ.pub.I_StudioConfig;

import org.dom4j.Element;

/**
 * The studio's settings as I_StudioConfig: config/bstudio-config.xml read through
 * FlowBuilderConfig_classic. The compare tool sits beside the editor as the BasicSettings prop
 * externalCompareTool. No listener registers here, so reload and reloadConfig both reload the file.
 */
public class StudioConfig implements I_StudioConfig {

	public static final String fbXml_pa_externalEditor = "externalEditor";
	public static final String fbXml_pa_externalCompareTool = "externalCompareTool";

	/**
	 * Taken from FlowBuilderConfig_classic.getConfig when this object is built; every method here
	 * reads and writes this one instance.
	 */
	final FlowBuilderConfig_classic cfg = FlowBuilderConfig_classic.getConfig();

	public FlowBuilderConfig_classic getFlowBuilderConfig() {
		return cfg;
	}

	@Override
	public String getExternalEditor() {
		return cfg.externalEditor;
	}

	/**
	 * "" until a tool is saved.
	 */
	@Override
	public String getExternalCompareTool() {
		// Read straight from the XML tree on each call, unlike the editor, which is also held in
		// cfg.externalEditor.
		Element e = cfg.getElementByXPath(String.format("/%s/BasicSettings/prop[@key='%s']",
				FlowBuilderConfig_classic.BStudio_root, fbXml_pa_externalCompareTool));
		return e == null ? "" : e.attributeValue("val", "");
	}

	@Override
	public void saveExternalEditor(String value) {
		// The field is set as well as the prop, so getExternalEditor returns the new value without
		// a reload.
		cfg.externalEditor = value;
		cfg.updateBasicSetting(fbXml_pa_externalEditor, value);
		cfg.writeFileOnNecessary();
	}

	@Override
	public void saveExternalCompareTool(String value) {
		cfg.updateBasicSetting(fbXml_pa_externalCompareTool, value);
		cfg.writeFileOnNecessary();
	}

	@Override
	public void load() {
		cfg.loadConfig();
	}

	@Override
	public boolean loadConfig() {
		// Only this variant passes on loadConfig's result; load, reload and reloadConfig drop it.
		return cfg.loadConfig();
	}

	@Override
	public void reload() {
		cfg.loadConfig();
	}

	@Override
	public void reloadConfig() {
		cfg.loadConfig();
	}

	@Override
	public void writeFile() {
		cfg.writeToFile();
	}
}
