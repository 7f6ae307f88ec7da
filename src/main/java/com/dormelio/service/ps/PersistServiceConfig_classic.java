/*
 * DOM-based reader of persist-config.xml that keeps a single flag, isHibernateSqlLogEnabled.
 * loadConfig writes a fresh document holding only the demo root when the file is missing, fails to
 * open or has no root element. It then makes sure the root exists and fills in any missing items.
 * loadBasicSettings reads the flag from its prop entry and creates that entry when it is absent.
 */
package com.dormelio.service.ps;

import com.dormelio.pub.templates.AbstractConfig_classic;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.util.StringEntry;

import java.util.LinkedHashMap;

import org.dom4j.Element;

@SuppressWarnings({ "unchecked" })
public class PersistServiceConfig_classic extends AbstractConfig_classic {

	// 属性,节点,子节点名定义
	public static final String DemoXml_root = "demo";
	static final String DemoXml_pa_rmi_IIOP_REBIND_NAME_demo = "rmi_IIOP_REBIND_NAME_demo";

	public PersistServiceConfig_classic() {
		configFileName = "persist-config.xml";
	}

	@Override
	public void writeInitialConfig() {
		dom.createNewDocument();
		dom.getDocument().addElement(DemoXml_root);
		writeToFile();
	}

	@Override
	public boolean loadConfig() {

		// 检查配置文件是否存在
		if (!checkConfigFileExist(true))
			writeInitialConfig();

		// 载入配置文件
		if (!dom.openDocument(configFileName)) {
			// A file that exists but cannot be parsed is replaced with the default document.
			log.warn("failed to load the config("
					+ configFileName
					+ "), create as default. please check the file.");
			writeInitialConfig();
		}

		Element root = dom.getDocument().getRootElement();
		if (root == null) {
			writeInitialConfig();
		}

		// 检查项目是否存在,有时手工将配置清除时用到此动作
		root = checkRootExist(true);

		// 将必要的项目补齐
		this.writeFileOnNecessary();
		// Always reports success, because each failure path above falls back to the default
		// document.
		return true;
	}

	public boolean isHibernateSqlLogEnabled = false;

	/**
	 * 从配置文件中拷贝数据到 cfgBean
	 */
	@Override
	public void loadBasicSettings(Element ppa,
			LinkedHashMap<String, StringEntry> mp) {
		assert mp != null;
		// A missing entry is created with the default "no", and parseBooleanEx turns the stored
		// text into the flag.
		isHibernateSqlLogEnabled = Numtool.parseBooleanEx(getMapVal_CreateOnNull(mp,
				ppa, "isHibernateSqlLogEnabled", "no", "prop", "key", "val"));
	}

}
