/*
 * Loads an XML configuration file whose root element must be "wfbase", first writing a file
 * holding only that root when none exists. getConfig builds one shared instance on its first call
 * and runs loadConfig on it. loadConfig reads the base settings and then the
 * FlowSubPersistantClasses section. An empty section is seeded with the six built-in schedule
 * classes and flagged for write-back. Each listed class name is resolved through the shared
 * ClassPool into flowSubclasses, and the file is written back at the end when a step asked for it.
 */
package com.dormelio.base;

import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShMonthAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.sch.ShWeekAttr;
import com.dormelio.pub.sch.ShYearAttr;
import com.dormelio.pub.templates.AbstractConfig_classic;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.pub.util.UniqueArrayList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Element;

public class WfBaseConfig_classic extends AbstractConfig_classic{
	public static final String Xml_root = "wfbase";
	/**
	 * Filled in the order of the SubClass entries; it stays empty if loadConfig stops before
	 * reaching that section.
	 */
	public List<Class> flowSubclasses = new UniqueArrayList<Class>();

	/**
	 * Static, so every configuration instance resolves class names through the same pool.
	 */
	public static ClassPool classPool = ClassPool.getClassPool();
//=================
//接口部分
//=================
	private static WfBaseConfig_classic cfg = null;
	/**
	 * Only sets the file name; nothing is read until getConfig calls loadConfig.
	 */
	private WfBaseConfig_classic(){
		super();
		configFileName = "bca-base-config.xml";
	}
//没有同步
	public static WfBaseConfig_classic getConfig(){
		if(cfg==null){
			cfg = new WfBaseConfig_classic();
			// The boolean from loadConfig is not checked, so the instance is cached and returned
			// even when loading stopped early.
			cfg.loadConfig();
		}
		return cfg;
	}
	@Override
	public void writeInitialConfig() {
		// Writes a document with just the root; loadConfig then adds the missing sections through
		// its create-on-null helpers.
		dom.createNewDocument();
		dom.getDocument().addElement(Xml_root);	//根元素
		writeToFile();
	}
	@Override
	public boolean loadConfig() {
		if(!checkConfigFileExist(true)){		//没有文件则自动生成；
			writeInitialConfig();
		}
		if(!dom.openDocument(configFileName)){
			log.warn("failed to create the config file (" + configFileName + "), wfbase hated.");
			return false;
		}
		Element root = dom.getDocument().getRootElement();
		// Returning here skips both sections, leaving flowSubclasses empty and nothing written
		// back.
		if(!root.getName().equals(Xml_root)){
			log.fatal("root name (" + root.getName() + ") not matched. config failed.");
			return false;
		}
		//请主要按照Config Items顺序，逐次读入，以便阅读：
		//1.
		loadBaseConfig(root);
		//2.读入内置的子类对象；
		Element flowSubclassesElem = super.getElement_CreateOnNull(root,"FlowSubPersistantClasses","");
		// Base settings are read before the subclass list.
		loadSubPersistantClassesOfFlow(flowSubclassesElem);
		// Writing back here lets seeded defaults, such as the SubClass entries, reach the file.
		writeFileOnNecessary();
		return true;
	}
	/**
	1.读入
	2.如果结点为空，回写内置子类*/
	public void loadSubPersistantClassesOfFlow(Element subclassesElem){
		assert subclassesElem != null;
		// Seeds only when the element has no children at all; a section with even one entry is
		// left as it is.
		if(subclassesElem.elements().size()==0){//如果结点为空，写入btasker内置的子类；
			List<StringEntry> m = new ArrayList<StringEntry>();
			m.add(new StringEntry(ShSchedule.class.getName(),""));
			m.add(new StringEntry(ShAbsoluteRunTime.class.getName(),""));
			m.add(new StringEntry(ShBasicAttr.class.getName(),""));
			m.add(new StringEntry(ShMonthAttr.class.getName(),""));
			m.add(new StringEntry(ShWeekAttr.class.getName(),""));
			m.add(new StringEntry(ShYearAttr.class.getName(),""));
			dom.putEntryListToElement(subclassesElem, m,
				"SubClass","Class","Note");
			// Set so that writeFileOnNecessary, at the end of loadConfig, has a reason to save the
			// seeded entries.
			updateOrderFlag = true;
		}
		// Shared by every entry and never reset inside the loop.
		StringBuffer errInfo = new StringBuffer();
		// Re-reads the element, so seeded and hand-written entries go through the same resolution
		// path.
		List<StringEntry> m = dom.getEntryListFromElements(subclassesElem,"SubClass","Class","Note");
		assert m != null;
		for(StringEntry entry: m){
			Class c = classPool.getClass(entry.getKey(),errInfo);
			if(c!=null){
				flowSubclasses.add(c);		//重复的类不会被加入；
			}else{
				log.warn("loadSubPersistantClassesOfFlow warning: class %s load error:%s. ",entry.getKey(),errInfo);
			}
		}
	}
	/**
	 * Stays false until loadBasicSettings reads the "isHibernateSqlLogEnabled" property.
	 */
	boolean isHibernateSqlLogEnabled = false;
	@Override
	public void loadBasicSettings(Element basicRoot, LinkedHashMap<String, StringEntry> m){
		assert m!= null;
		// When the key is missing it is created with the text "no"; the stored text is then parsed
		// by Numtool.parseBooleanEx.
		isHibernateSqlLogEnabled = Numtool.parseBooleanEx(super.getMapVal_CreateOnNull(m, basicRoot,
			"isHibernateSqlLogEnabled", "no", "prop", "key", "val"));
	}
}
