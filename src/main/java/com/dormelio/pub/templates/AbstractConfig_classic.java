package com.dormelio.pub.templates;

import com.dormelio.pub.WfDom;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Base for XML config files. When a read finds no attribute, element or prop, it adds the default
 * to the DOM and sets updateOrderFlag. One writeFileOnNecessary call then saves every added
 * default.
 */
public abstract class AbstractConfig_classic {
	public static Log log = LogFactory.getLog();

	public  WfDom dom = new WfDom();
	protected String configFileName;
	public String xmlRoot = "config";

	public String bweHost;
	public final String bweApp = "bwe";
	public String publishTopicID;
	/**
	 * True while the DOM holds changes not yet written; only writeToFile clears it.
	 */
	protected boolean updateOrderFlag = false;

	abstract public void writeInitialConfig();
	abstract public boolean loadConfig();

	// 如果配置文件名不含路径分隔符，则将其定位到配置目录下。
	// 如果配置文件不存在，根据writeInitialOnAbsent的设置：如果为true，则写入初始配置文件，并且返回true；如果为false，则不写任何信息，返回false。
	public boolean checkConfigFileExist(boolean writeInitialOnAbsent) {
		if (configFileName != null && configFileName.length() != 0) {
			String oldfile = configFileName;
			if (configFileName.indexOf("/") < 0 && configFileName.indexOf("\\") < 0) {
				// A bare name like "a.xml" becomes configDir + separator + "a.xml". Names with
				// either slash are kept as they are.
				configFileName = SGlobal.configDir + File.separator + configFileName;
			}
			if (!Toolfunc.isObjectEquals(oldfile, configFileName, true)) {
				log.info("config file %s is relocated to %s.", oldfile, configFileName);
			}
		}

		boolean fileExist = Filetool.isFileExist(configFileName);

		if (fileExist) {
			return true;
		} else if (writeInitialOnAbsent == false) {
			return false;
		} else {
			// Returns true without checking that the initial file was created.
			writeInitialConfig();
			return true;
		}
	}

	// 确定root是否存在，如果存在，直接返回root；如果不存在，根据autoCreate设置：如果为true，则创建一个xmlRoot直接root；如果为false，返回null。
	public Element checkRootExist(boolean autoCreate) {
		if (dom.getDocument() == null || dom.getDocument().getRootElement() == null) {
			if (autoCreate) {
				dom.createNewDocument();
				dom.getDocument().addElement(xmlRoot);
				this.writeToFile();
			}
		}

		Element root = dom.getDocument() == null ? null : dom.getDocument().getRootElement();
		if (root == null)
			log.fatal("root not exist on config file " + configFileName + ", system hated.");
		return root;
	}

	public String getAttributeValueWithDef(Element e, String attrName) {
		return getAttributeValueWithDef(e, attrName, "");
	}

	public boolean writeAttributeValue(Element e, String attrName, String defaultVal) {
		if (e == null)
			return false;
		e.addAttribute(attrName, defaultVal);
		updateOrderFlag = true;

		return true;
	}

	// 如果有对应的属性名，返回属性值；如果不存在，写入该属性名->defVal对，并且返回defVal。
	public String getAttributeValueWithDef(Element e, String attrName, String defaultVal) {
		// A null element yields null, not defaultVal, and nothing is written.
		if (e == null)
			return null;

		String v = e.attributeValue(attrName);
		if (v == null) {
			e.addAttribute(attrName, defaultVal);
			updateOrderFlag = true;
			return defaultVal;
		} else {
			return v;
		}
	}

	// 在parentElem元素下，找到子元素为elementName的元素e，如果e存在返回e；如果e不存在，则创建该元素，并且返回该元素。
	public Element getElement_CreateOnNull(Element parentElem, String elementName, String commentOnCreating) {
		// parentElem must not be null. Only the first child with that name is returned.
		Element e = parentElem.element(elementName);
		if (e == null) {
			updateOrderFlag = true;
			e = parentElem.addElement(elementName);
			assert (e != null);
			if (commentOnCreating != null && commentOnCreating.length() != 0) {
				e.addComment(commentOnCreating);
			}
		}
		return e;
	}

	// 读取BasicSettings节点（不存在则创建），载入runningTipsMask，再交给子类载入其余基本参数。
	public void loadBaseConfig(Element root) {
		Element basicSettingNode = getElement_CreateOnNull(root, "BasicSettings", "基本参数配置");
		assert (basicSettingNode != null);
		LinkedHashMap<String, StringEntry> m = dom.getMapFromElements(basicSettingNode, "prop", "key", "val");
		assert (m != null);
		// Runs before loadBasicSettings and also puts the key into m, so the subclass sees
		// runningTipsMask in the map. The default 63 equals 0x3f, the field initializer.
		String val = getMapVal_CreateOnNull(m, basicSettingNode, "runningTipsMask", "63", "prop", "key", "val");
		runningTipsMask = Numtool.parseInt(val, 63);
		loadBasicSettings(basicSettingNode, m);
	}

	public abstract void loadBasicSettings(Element basicSettingNode, LinkedHashMap<String, StringEntry> basicSettingMap);

	// 如果修改了整个文档，使用该方法写入文档。
	public void writeToFile() {
		dom.writeToFile(configFileName);
		// The flag is cleared only after the write returns, so an exception leaves it set.
		updateOrderFlag = false;
	}

	// 如果updateOrderFlag为true，按照configFileName写入配置文件。
	public void writeFileOnNecessary() {
		if (updateOrderFlag) {
			writeToFile();
		}
	}

	// 获得由xpath描述的节点，如果没找到返回null。
	public Element getElementByXPath(String xpath) {
		try {
			Node n = dom.getDocument().selectSingleNode(xpath);
			// The catch returns null if the xpath is invalid, the node is not an Element, or there
			// is no document.
			Element e = (Element) n;

			if (e == null) {
				log.info("xpath(" + xpath + ") not found from config file:" + configFileName);
			}
			return e;
		} catch (Exception e) {
			log.error(e.getClass().getName() + " : " + e.getMessage() + ". xpath:" + xpath);
		}
		return null;
	}

	// 根据xpath，在进程的dom树中，找到xpath描述的节点，然后将(attr, val)写入该属性。如果xpath为null、空或"root"，则设置根节点。
	public boolean setAttributeValueOnXPath(String xpath, String attr, String val) {
		if (dom == null || dom.getDocument() == null) {
			log.warn("dom not init. writeAttributeOnXPath failed.");
			return false;
		}

		Element e = null;
		// Null, empty or the literal "root" selects the root element without an XPath lookup.
		if (xpath == null || xpath.length() == 0 || xpath.equals("root")) {
			e = dom.getDocument().getRootElement();
		} else {
			e = getElementByXPath(xpath);
		}

		if (e == null) {
			log.warn("xpath " + xpath + " not found. writeAttributeOnXPath failed.");
			return false;
		}
		e.addAttribute(attr, val);
		return true;
	}

	// 在map中查找key对应的值；不存在时以defVal创建该项，同时写入parentElem下，并返回defVal。
	public String getMapVal_CreateOnNull(LinkedHashMap<String, StringEntry> m, Element parentElem, String key, String defVal,
		String elementNamePattern, String keyAttrName, String valAttrName) {
		assert(m != null);
		StringEntry entry = m.get(key);
		if (entry == null) {
			entry = new StringEntry(key, defVal);
			m.put(key, entry);

			// A one-entry map keeps the other entries of m out of putMapToElement.
			LinkedHashMap<String, StringEntry> mtemp = new LinkedHashMap<>();
			mtemp.put(key, entry);
			dom.putMapToElement(parentElem, mtemp, elementNamePattern, keyAttrName, valAttrName);
			updateOrderFlag = true;
		}

		return entry.getVal();
	}

	public int removeElements(Element parentElement, String elementNameToRemove) {
		int removed = 0;
		for (Iterator itor = parentElement.elements().iterator(); itor.hasNext();) {
			Element e = (Element) itor.next();
			if (e.getName().equals(elementNameToRemove)) {
				parentElement.remove(e);
				++removed;
			}
		}
		return removed;
	}

	public void reloadConfig() {
	}

	public String getConfigFileName() {
		return configFileName;
	}

	public int runningTipsMask = 0x3f;
	public static final String Xml_pa_runningTipsMask = "runningTipsMask";

}
