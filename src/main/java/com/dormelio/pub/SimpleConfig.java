/*
 * Configuration read from one XML file whose root element name is given at construction: the
 * constructor opens the file into the inherited dom and then calls checkRootExist(true). The
 * overridden hooks write and load nothing, and loadConfig simply reports success.
 */
package com.dormelio.pub;

import com.dormelio.pub.templates.AbstractConfig_classic;
import com.dormelio.pub.util.StringEntry;

import java.util.LinkedHashMap;

import org.dom4j.Element;

/**
 * simple config used to store system configuration informations 
 */

public class SimpleConfig extends AbstractConfig_classic{
	
	
	public SimpleConfig(String configFileName, String Xml_root){
		super();
		this.configFileName = configFileName;
		this.xmlRoot = Xml_root;

		dom.openDocument(configFileName);
		//true表示没有节点就补齐(默认)
		this.checkRootExist(true);
	 }
	
	/**
	 * Construct function
	 * 仅仅为了屏蔽默认构造函数
	 */
	public SimpleConfig(){
		// Always throws, so every instance needs a file name and a root name.
		throw new UnsupportedOperationException("StandardConfig.StandardConfig() is unsupported, Please use other constructor instead.");
	}
	
	@Override
	public void writeInitialConfig(){
		/**
		 * 重载父类方法，不作任何处理
		 */
	}
	
	@Override
	public boolean loadConfig(){
		/**
		 * 重载父类方法，简化config类
		 * 不需要在这里重新加载config
		 */
		return true;
	}

	@Override
	public void loadBasicSettings(Element basicSettingNode,
			LinkedHashMap<String, StringEntry> basicSettingsMap) {
		/**
		 * 重载父类方法，不作任何处理
		 */
	}

	
}
