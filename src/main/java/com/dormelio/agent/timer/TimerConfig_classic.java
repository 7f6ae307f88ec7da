/*
 * Timer configuration kept as a DOM over timer-config.xml with the root element timer. loadConfig
 * makes sure the file exists, writing a sample document if needed, then opens it and checks the
 * root. loadBasicSettings reads the Hibernate SQL log switch.
 */
package com.dormelio.agent.timer;

import com.dormelio.pub.templates.AbstractAgentConfig_classic;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.util.StringEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.Element;

/**
 * 
 * 配置管理。 该类属于配置数据，无须由框架管理。
 *	
 */
public class TimerConfig_classic  extends AbstractAgentConfig_classic{

	
	public int sleepLen = 100; 
 
 

	/**
	 * 该进程配置文件的根记录名称
	 */
	public final static String timerJnidName = "timer";

 

	public TimerConfig_classic() {
		super();
		
		//.... 修改下列项目值 。其余项目无须修改。
		configFileName = "timer-config.xml";
		xmlRoot = timerJnidName;
	}
  

	@Override
	public boolean loadConfig() {
 
		// A missing file is replaced by the sample from writeInitialConfig before it is opened
		// below.
		if(!checkConfigFileExist(true)){
			writeInitialConfig();
		}
		/*-----------------尝试读入配置文件到内存做DOM分析--------------------------*/
		if (!dom.openDocument(this.configFileName)) {
			log.warn("failed to create the config file (" + configFileName
					+ "), schedule hated.");
			return false;
		}
		Element root = checkRootExist(true);
		if (root == null) {
			return false;
		}

		 
		// No values are read in this method; success means only that the document opened and has a
		// root.
		return true;
	}

	@Override
	public void writeInitialConfig() {
		dom.createNewDocument();
		Element root = dom.getDocument().addElement(xmlRoot);
		root.addAttribute("scheduleAttr01", "scheduleVal01");
		Element e1 = root.addElement("scheduleElement01");
		for (int i = 0; i < 2; i++) {
			Element ech = e1.addElement("Elem");
			// The loop yields two Elem children, e.g. X is "x valueschedule-0" and then "x
			// valueschedule-1".
			String v = String.format("schedule-%d", i);
			ech.addAttribute("X", "x value" + v);
			ech.addAttribute("Y", "y value" + v);
			ech.addAttribute("Z", "z value" + v);
		}

		Element mapkeys = root.addElement("scheduleMaps");
		List<StringEntry> m = new ArrayList<StringEntry>();
		for (int j = 0; j < 5; j++) {
			// Five entries, from key0 with val_0 up to key4 with val_4.
			m.add(new StringEntry("key" + j, "val_" + j));
		}
		dom.putEntryListToElement(mapkeys, m, "map", "key", "val");

		writeToFile();
	}
	
	public boolean isHibernateSqlLogEnabled = false;
	
	//加载基本设置
	@Override
	public void loadBasicSettings(Element basicRoot, LinkedHashMap<String, StringEntry> m){
		assert m!=null;
		
		 // A missing entry is created with the value "no" before being parsed to a boolean.
		 isHibernateSqlLogEnabled = Numtool.parseBooleanEx(getMapVal_CreateOnNull(m, basicRoot,
				"isHibernateSqlLogEnabled", "no", "prop", "key", "val"));
	}
 
}
