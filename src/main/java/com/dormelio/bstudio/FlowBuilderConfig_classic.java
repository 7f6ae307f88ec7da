/*
 * Singleton that loads, fills in defaults for and edits the studio's XML settings file
 * "bstudio-config.xml" through the inherited dom helper. getConfig builds the one instance and
 * calls loadConfig. loadConfig makes sure the file exists and opens, checks the root name, then
 * reads the base settings, the default font, the debug settings and the data-wizard settings. The
 * inner classes DebugConfig and DataWizConfig are non-static, so they share the outer dom and
 * updateOrderFlag. Their setters edit the in-memory XML and raise updateOrderFlag; only some paths
 * call writeFileOnNecessary. Docking layouts are read only when loadDockingLayoutList is called.
 */
package com.dormelio.bstudio;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.templates.AbstractConfig_classic;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;

import java.awt.Font;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class FlowBuilderConfig_classic extends AbstractConfig_classic {
	public final static String fbXml_pa_activityIconPath = "activityIconPath";
	public final static String fbXml_pa_recentEditFlow = "recentEditFlow";
	public final static String fbXml_pa_propertyNameTextMode = "propertyNameTextMode";
	public final static String fbXml_pa_gridEnable = "gridEnable";

	public final static String BStudio_root = "BStudio";
	/**
	 * Resolved during static initialisation, so the three icon paths below are fixed from the
	 * resources root when the class loads.
	 */
	public final static PubConfig pubcfg = PubConfig.getConfig();
	public final static String activityIconPath = pubcfg.getResourcesRootDir() + "/images/activity/";
	public final static String subjectIconPath = pubcfg.getResourcesRootDir() + "/images/subject/";
	public final static String utilsIconPath = pubcfg.getResourcesRootDir() + "/images/utils/";

	public String defaultEditingFlowName;
	public int defaultEditingFlowVer;

	public boolean propertyNameTextMode;
	public boolean gridEnable;
	public boolean autoOpenLineCustDialog;
	/**
	 * The initial 1 is replaced by loadBasicSettings with the stored value, or 5 when none is
	 * stored.
	 */
	public int detaSaveSerial_4_AutoClearHistory = 1;

	public String externalEditor;
	
	public Font defFont;

	private DebugConfig debugConfig = new DebugConfig();
	private DataWizConfig dataWizConfig = new DataWizConfig();
	private LinkedHashMap<String, DockingLayoutData> dockingLayoutList = new LinkedHashMap<String, DockingLayoutData>();
	
	/**
	 * Holds the instance built by the first getConfig call.
	 */
	private static FlowBuilderConfig_classic cfg;

	/**
	 * Set by loadBasicSettings; updateBasicSetting writes under it, so loadBasicSettings must run
	 * first.
	 */
	private Element basicRoot;
	private LinkedHashMap<String, StringEntry> basicSettingsMap;

	private FlowBuilderConfig_classic() {
		configFileName = "bstudio-config.xml";
	}

	/**
	 * Later calls return the same instance even if the first loadConfig returned false; loading is
	 * not retried.
	 */
	public static FlowBuilderConfig_classic getConfig() {
		if (cfg == null) {
			cfg = new FlowBuilderConfig_classic();
			cfg.loadConfig();
		}
		return cfg;
	}

	public boolean isInDebug() {
		return debugConfig.isInDebug;
	}

	@Override
	public void writeInitialConfig() {
		// Starts an empty document whose only root is BStudio. It runs the layout reader on that
		// root, discards the result and saves the document.
		dom.createNewDocument();
		Element root = dom.getDocument().addElement(BStudio_root);
		loadDockingLayoutDataFromElement(root);
		writeToFile();
	}

	/**
	 * find the existing map-item whose key attribute equals key. when absent,
	 * create it if createOnAbsent, else return null. xpath "" or "root" means
	 * searching directly under the root element.
	 */
	public Element getMapItemByXPath(String xpath, String elementName, String keyAttrName, boolean createOnAbsent,
			String key) {
		// Example: ("root", "Layout", "layoutName", true, "A") returns the first root child
		// <Layout layoutName="A">, or appends a new one when none exists.
		assert xpath != null;

		Element elemOnXPath = null;
		if (xpath.length() == 0 || xpath.equals("root")) {
			elemOnXPath = dom.getDocument().getRootElement();
		} else {
			elemOnXPath = getElementByXPath(xpath);
		}

		if (elemOnXPath == null && createOnAbsent) {
			log.warn("xpath " + xpath + " not found. create it now.");
			// DocumentHelper.makeElement builds any missing elements along the path.
			elemOnXPath = DocumentHelper.makeElement(dom.getDocument(), xpath);
		}
		if (elemOnXPath == null)
			return null;

		// 即使elemOnXPath是新创建的，下面代码都应该运行，未找到的即为新创建
		for (Object o : elemOnXPath.elements()) {
			Element e = (Element) o;
			// The element name is tested before the key attribute, and the first child that
			// matches is returned.
			if (e.getName().equals(elementName) && e.attributeValue(keyAttrName).equals(key)) {
				return e;
			}
		}

		if (createOnAbsent) {
			Element e = elemOnXPath.addElement(elementName);
			e.addAttribute(keyAttrName, key);
			return e;
		}

		return null;
	}

	/**
	 * Wraps the single pair in a one-entry map and merges it into the prop/key/val children of
	 * basicRoot. The file is not written here.
	 */
	public void updateBasicSetting(String key, String val) {
		StringEntry entry = new StringEntry(key, val);
		LinkedHashMap<String, StringEntry> mtemp = new LinkedHashMap<String, StringEntry>();
		mtemp.put(key, entry);
		dom.putMapToElement(basicRoot, mtemp, "prop", "key", "val");
		updateOrderFlag = true;
	}

	@Override
	public boolean loadConfig() {
		// A missing file is first replaced by the initial document.
		if (!checkConfigFileExist(true)) {
			writeInitialConfig();
		}

		// A file that exists but cannot be opened is overwritten with the initial document, so its
		// old contents are lost.
		if (!dom.openDocument(configFileName)) {
			log.warn("failed to load the config(" + configFileName + "), create as default. please check the file.");
			writeInitialConfig();
		}
		// This is the second and last attempt; a second failure ends the load with false.
		if (!dom.openDocument(configFileName)) {
			log.warn("failed to create the config file (" + configFileName + "), bwf system hated.");
			return false;
		}
		Element root = checkRootExist(true);
		if (root == null)
			return false;
		// Any root other than BStudio is rejected before a setting is read.
		if (!root.getName().equals(BStudio_root)) {
			log.fatal("root name (" + root.getName() + ") not matched " + BStudio_root + ". config failed.");
			return false;
		}

		loadBaseConfig(root);

		// The font comes from the DefaultFont attributes. An unparsable style falls back to
		// Font.PLAIN, and an unparsable size falls back to 12.
		Element defFontElem = getElement_CreateOnNull(root, "DefaultFont", "");
		String defFontName = getAttributeValueWithDef(defFontElem, "name", "宋体");
		int defFontStyle = Numtool.parseInt(getAttributeValueWithDef(defFontElem, "style", "0"), Font.PLAIN);
		int defFontSize = Numtool.parseInt(getAttributeValueWithDef(defFontElem, "size", "12"), 12);
		defFont = new Font(defFontName, defFontStyle, defFontSize);
		if(defFont==null){
			defFont = new Font("宋体", Font.PLAIN, 12);
		}
		
		// Both run after loadBaseConfig and read their own child elements of the same root.
		debugConfig.loadDebugConfig(root);
		dataWizConfig.loadConfig(root);

		writeFileOnNecessary();

		return true;
	}

	/**
	 * Rebuilds the cached map from scratch on each call and returns that same shared map object.
	 */
	public LinkedHashMap<String, DockingLayoutData> loadDockingLayoutList() {
		Element root = dom.getDocument().getRootElement();
		dockingLayoutList.clear();
		Element layoutRoot = getElement_CreateOnNull(root, "DockingLayouts", "");
		// An empty DockingLayouts element gets one Layout child, so the loop below yields at least
		// one layout.
		if (layoutRoot.elements().size() == 0) {
			Element e = getElement_CreateOnNull(layoutRoot, "Layout", "");
			loadDockingLayoutDataFromElement(e);
		}
		for (Object o : layoutRoot.elements()) {
			Element e = (Element) o;
			DockingLayoutData dd = loadDockingLayoutDataFromElement(e);
			// Entries are keyed by layoutName, so layouts that share a name collapse into the last
			// one read.
			dockingLayoutList.put(dd.layoutName, dd);
		}

		writeFileOnNecessary();
		return dockingLayoutList;
	}

	/**
	 * Visibility defaults to "yes". The rates default to south 0.2, east 0.25 and west 0.15, and a
	 * non-numeric rate falls back to the same value.
	 */
	private DockingLayoutData loadDockingLayoutDataFromElement(Element elem) {
		DockingLayoutData d = new DockingLayoutData();
		d.layoutName = getAttributeValueWithDef(elem, "layoutName", "xx布局");
		d.southVisible = Numtool.parseBooleanEx(getAttributeValueWithDef(elem, "southVisible", "yes"));
		d.eastVisible = Numtool.parseBooleanEx(getAttributeValueWithDef(elem, "eastVisible", "yes"));
		d.westVisible = Numtool.parseBooleanEx(getAttributeValueWithDef(elem, "westVisible", "yes"));
		d.centerVisible = Numtool.parseBooleanEx(getAttributeValueWithDef(elem, "centerVisible", "yes"));
		d.southRate = Numtool.parseFloat(getAttributeValueWithDef(elem, "southRate", "0.2"), 0.2f);
		d.eastRate = Numtool.parseFloat(getAttributeValueWithDef(elem, "eastRate", "0.25"), 0.25f);
		d.westRate = Numtool.parseFloat(getAttributeValueWithDef(elem, "westRate", "0.15"), 0.15f);

		return d;
	}

	public DebugConfig getDebugConfig() {
		return debugConfig;
	}

	public DataWizConfig getDataWizConfig() {
		return dataWizConfig;
	}

	/**
	 * A non-static inner class whose package-private constructor is used here only by
	 * loadDockingLayoutDataFromElement.
	 */
	public class DockingLayoutData {
		public String layoutName;
		public boolean eastVisible;
		public boolean southVisible;
		public boolean westVisible;
		public boolean centerVisible;

		public float southRate;
		public float eastRate;
		public float westRate;

		DockingLayoutData() {}

		/**
		 * Dumps every field as one "name : value" line, in a fixed order.
		 */
		public String overview() {
			StringBuilder sb = new StringBuilder();
			sb.append("layoutName : ").append(this.layoutName);
			sb.append("\neastVisible : ").append(this.eastVisible);
			sb.append("\nsouthVisible : ").append(this.southVisible);
			sb.append("\nwestVisible : ").append(this.westVisible);
			sb.append("\ncenterVisible : ").append(this.centerVisible);
			sb.append("\nsouthRate : ").append(this.southRate);
			sb.append("\neastRate : ").append(this.eastRate);
			sb.append("\nwestRate : ").append(this.westRate);

			return sb.toString();
		}
	}

	/**
	 * isInDebug is filled by loadBasicSettings from the basic settings, not by loadDebugConfig.
	 */
	public class DebugConfig {
		private boolean isInDebug;
		public boolean showDataWizAtStartup;
		public boolean skipFlowLoading;
		public boolean alwaysOpenArgInputDialog;

		/**
		 * Set by loadDebugConfig; both loadArgInput and saveFlowDebugSettings assert that it has
		 * been set.
		 */
		private Element eDebug;

		DebugConfig() {}

		/**
		 * Defaults are "no" for the first two flags and "yes" for alwaysOpenArgInputDialog.
		 */
		private void loadDebugConfig(Element root) {
			assert root != null;
			eDebug = getElement_CreateOnNull(root, "DebugConfig", "");

			showDataWizAtStartup = Numtool.parseBooleanEx(getAttributeValueWithDef(eDebug, "showDataWizAtStartup", "no"));
			skipFlowLoading = Numtool.parseBooleanEx(getAttributeValueWithDef(eDebug, "skipFlowLoading", "no"));
			alwaysOpenArgInputDialog = Numtool.parseBooleanEx(getAttributeValueWithDef(eDebug, "alwaysOpenArgInputDialog", "yes"));
		}

		/**
		 * Works on defaultArgValues.clone() and returns that object, so the return value also
		 * comes back when nothing is saved for the flow.
		 */
		public WfProperties loadArgInput(int flowId, WfProperties defaultArgValues, StringBuffer instID) {
			assert eDebug != null;
			WfProperties configInArgValues = defaultArgValues.clone();
			Element eArgsList = getElement_CreateOnNull(eDebug, "ArgsListOnDebug", "");
			Element myArgsList = null;

			// The scan does not stop at a match, so if several ArgsList entries share the FlowID,
			// the last one wins.
			for (Object o : eArgsList.elements()) {
				Element e = (Element) o;
				if (flowId == Numtool.parseInt(e.attributeValue("FlowID"), 0)) {
					myArgsList = e;
				}
			}
			// With no saved entry, instID is left unchanged.
			if (myArgsList == null)
				return configInArgValues;

			// A missing InstID appends nothing; otherwise the trimmed value is appended to the
			// caller's buffer.
			String in = myArgsList.attributeValue("InstID");
			if (in == null)
				in = "";
			else
				in = in.trim();
			instID.append(in);

			// <ArgsList FlowID = "1001" InstID="">
			if (myArgsList == null)
				return configInArgValues;

			LinkedHashMap<String, StringEntry> m = dom.getMapFromElements(myArgsList, "arg", "key", "val");
			// Basic node properties and keys with no saved arg keep their defaults. For example, a
			// default x="1" with a saved arg key="x" val="7" comes back as x="7".
			for (WfPropUnit p : configInArgValues.values()) {
				if (WfNodeRt.basicPropNames.contains(p.getKey()))
					continue;
				else if (m.get(p.getKey()) == null)
					continue;

				String val = m.get(p.getKey()).getVal();
				if (p.getKey().equals("callStack")) {
				}
				if (val != null)
					p.setValX(val);
			}
			return configInArgValues;
		}

		/**
		 * Records the arguments and instance id used for one flow, replacing any earlier record
		 * for that flow. The file is not written here.
		 */
		public void saveFlowDebugSettings(int flowId, WfProperties inArgValues, int instID) {
			assert eDebug != null;
			// Boolean.toString stores "true" or "false", while the DataWizConfig setters store
			// "yes" or "no".
			eDebug.addAttribute("alwaysOpenArgInputDialog", Boolean.toString(alwaysOpenArgInputDialog));

			Element eArgsList = getElement_CreateOnNull(eDebug, "ArgsListOnDebug", "");
			// Each ArgsList whose FlowID matches flowId is removed before the new one is added.
			for (Object o : eArgsList.elements()) {
				Element e = (Element) o;
				if (flowId == Numtool.parseInt(e.attributeValue("FlowID"), 0)) {
					eArgsList.remove(e); // remove the exist ArgsList of this
											// flowID
				}
			}

			Element myArgsList = eArgsList.addElement("ArgsList");
			myArgsList.addAttribute("FlowID", Integer.toString(flowId));
			myArgsList.addAttribute("InstID", Integer.toString(instID));

			List<StringEntry> m = new ArrayList<StringEntry>();
			// Basic node properties are left out, matching the keys that loadArgInput skips when
			// reading back.
			for (WfPropUnit p : inArgValues.values()) {
				if (!WfNodeRt.basicPropNames.contains(p.getKey()))
					m.add(new StringEntry(p.getKey(), p.getValAsString()));
			}
			dom.putEntryListToElement(myArgsList, m, "arg", "key", "val");
			updateOrderFlag = true;
		}

	}

	public class DataWizConfig {
		/**
		 * Set by loadConfig; every setter below writes its attribute onto it.
		 */
		Element edw;

		private int sampleDataRows;
		private String pojoOutputDir;
		private String defaultPackage;
		private boolean pkConstructorEnable;
		private boolean fullConstructorEnable;
		private List<StringEntry> typeConverterList = new ArrayList<StringEntry>();
		boolean caseSensitive;
		private boolean viewMetaOnClickTable;
		private boolean viewSampleDataOnClickTable;

		DataWizConfig() {}

		/**
		 * Reads the data-wizard attributes with their defaults. defaultPackage may contain the
		 * #flowPackage# placeholder described in the element note.
		 */
		private void loadConfig(Element root) {
			assert root != null;
			edw = getElement_CreateOnNull(root, "DataWizConfig",
					"note: defaultPackage can write as pattern include flow package. such as #flowPackage#.orm ");
			sampleDataRows = Numtool.parseInt(getAttributeValueWithDef(edw, "sampleDataRows", "100"), 100);
			pojoOutputDir = getAttributeValueWithDef(edw, "pojoOutputDir", "./pojos");
			pkConstructorEnable = Numtool.parseBooleanEx(getAttributeValueWithDef(edw, "pkConstructorEnable", "no"));
			fullConstructorEnable = Numtool.parseBooleanEx(getAttributeValueWithDef(edw, "fullConstructorEnable", "no"));
			viewMetaOnClickTable = Numtool.parseBooleanEx(getAttributeValueWithDef(edw, "viewMetaOnClickTable", "no"));
			viewSampleDataOnClickTable = Numtool.parseBooleanEx(getAttributeValueWithDef(edw, "viewSampleDataOnClickTable", "no"));
			defaultPackage = getAttributeValueWithDef(edw, "defaultPackage", "#flowPackage#.orm");
			// Filetool.isDirExist is called with true for each output directory under
			// ./flowclasses; the return values are ignored.
			Filetool.isDirExist("./flowclasses/flow", true);
			Filetool.isDirExist("./flowclasses/flow/classes", true);
			Filetool.isDirExist("./flowclasses/de/src", true);
			Filetool.isDirExist("./flowclasses/po", true);
			Filetool.isDirExist("./flowclasses/po/classes", true);
			Filetool.isDirExist("./flowclasses/po/src", true);
			Element eTypeConv = getElement_CreateOnNull(edw, "TypeConverter",
					"Type converter for fields -> javaType. can use regular patterns.");
			// Read before loadTypeChangeMap because that method lowercases the pattern keys when
			// this flag is false.
			caseSensitive = Numtool.parseBooleanEx(getAttributeValueWithDef(eTypeConv, "caseSensitive", "no"));

			loadTypeChangeMap(eTypeConv);
		}

		private void loadTypeChangeMap(Element activityClassesElem) {
			// An empty TypeConverter is seeded with one pattern, "*Enable" mapped to boolean, and
			// the change is flagged.
			if (activityClassesElem.elements().size() == 0) {
				List<StringEntry> m = new ArrayList<StringEntry>();
				m.add(new StringEntry("*Enable", "boolean"));
				dom.putEntryListToElement(activityClassesElem, m, "TypeMap", "FieldNamePattern", "TargetJavaType");
				updateOrderFlag = true;
			}
			// Re-reading after seeding makes the list include the default entry.
			typeConverterList = dom.getEntryListFromElements(activityClassesElem, "TypeMap", "FieldNamePattern", "TargetJavaType");
			if (!caseSensitive) {
				// Only the in-memory keys are lowercased; the XML keeps the case it was written
				// in.
				for (StringEntry entry : typeConverterList) {
					entry.setKey(entry.getKey().toLowerCase());
				}
			}
		}

		/**
		 * if not match any patterns, return "";
		 */
		public String getConvertedJavaType(String fieldName) {
			// Patterns are tried in list order and the first match wins. With the seeded entry and
			// caseSensitive off, a field such as "autoEnable" is lowercased before it is tested
			// against "*enable".
			for (StringEntry entry : typeConverterList) {
				boolean match;
				if (caseSensitive) {
					match = Regxtool.matchRegularEx(fieldName, entry.getKey(), true, false);
				} else {
					match = Regxtool.matchRegularEx(fieldName.toLowerCase(), entry.getKey().toLowerCase(), true, false);
				}
				if (match) {
					return entry.getVal();
				}
			}
			return "";
		}

		public int getSampleDataRows() {
			return sampleDataRows;
		}

		public String getPojoOutputDir() {
			return pojoOutputDir;
		}

		public boolean isPkConstructorEnable() {
			return pkConstructorEnable;
		}

		public boolean isFullConstructorEnable() {
			return fullConstructorEnable;
		}

		public String getDefaultPackage() {
			return defaultPackage;
		}

		/**
		 * Unlike the setters below, this writes through writeAttributeValue and calls
		 * writeFileOnNecessary at once.
		 */
		public void setDefaultPackage(String defaultPackage) {
			this.defaultPackage = defaultPackage;
			writeAttributeValue(edw, "defaultPackage", defaultPackage);
			writeFileOnNecessary();
		}

		public boolean isViewSampleDataOnClickTable() {
			return viewSampleDataOnClickTable;
		}

		public boolean isViewMetaOnClickTable() {
			return viewMetaOnClickTable;
		}

		/**
		 * Only the XML attribute and updateOrderFlag change; the file is written by whatever later
		 * calls for a save.
		 */
		public void setPojoOutputDir(String pojoOutputDir) {
			this.pojoOutputDir = pojoOutputDir;

			edw.addAttribute("pojoOutputDir", pojoOutputDir);
			updateOrderFlag = true;
		}

		public void setViewSampleDataOnClickTable(boolean viewSampleDataOnClickTable) {
			this.viewSampleDataOnClickTable = viewSampleDataOnClickTable;
			// The flag is stored as "yes" or "no", the form parseBooleanEx reads back in
			// loadConfig.
			edw.addAttribute("viewSampleDataOnClickTable", viewSampleDataOnClickTable ? "yes" : "no");
			updateOrderFlag = true;
		}

		public void setViewMetaOnClickTable(boolean viewMetaOnClickTable) {
			this.viewMetaOnClickTable = viewMetaOnClickTable;
			edw.addAttribute("viewMetaOnClickTable", viewMetaOnClickTable ? "yes" : "no");
			updateOrderFlag = true;
		}

		public void setSampleDataRows(int sampleDataRows) {
			this.sampleDataRows = sampleDataRows;
			// Stored as a decimal string; loadConfig parses it back and falls back to 100 if it
			// cannot.
			edw.addAttribute("sampleDataRows", Integer.toString(sampleDataRows));
			updateOrderFlag = true;
		}

	}
	
	public LinkedHashMap<String, DockingLayoutData> getDockingLayoutList() {
		return dockingLayoutList;
	}

	@Override
	public void loadBasicSettings(Element basicSettingNode, LinkedHashMap<String, StringEntry> basicSettingsMap) {
		basicRoot = basicSettingNode;
		// An empty node gets a starter set of prop entries, and the change is flagged.
		if (basicRoot.elements().size() == 0) {
			List<StringEntry> m = new ArrayList<StringEntry>();
			m.add(new StringEntry("isInDebug", "no"));
			m.add(new StringEntry("bweHost", "127.0.0.1"));
			m.add(new StringEntry("activityIconPath", pubcfg.getResourcesRootDir() + "/images/activity/"));
			m.add(new StringEntry("subjectIconPath", pubcfg.getResourcesRootDir() + "/images/subject/"));

			m.add(new StringEntry("recentEditFlow", "TestFlow"));
			m.add(new StringEntry("recentEditFlowVersion", "0.0.1"));
			m.add(new StringEntry("propertyNameTextMode", "yes"));
			m.add(new StringEntry("gridEnable", "yes"));

			dom.putEntryListToElement(basicRoot, m, "prop", "key", "val");
			updateOrderFlag = true;
		}
		assert basicSettingsMap != null;

		// Each value comes from getMapVal_CreateOnNull, which takes the default shown for its key.
		debugConfig.isInDebug = Numtool.parseBooleanEx(getMapVal_CreateOnNull(basicSettingsMap, basicRoot, "isInDebug", "no", "prop", "key", "val"));
		defaultEditingFlowName = getMapVal_CreateOnNull(basicSettingsMap, basicRoot, "recentEditFlow", "TestFlow", "prop", "key", "val");
		defaultEditingFlowVer = Numtool.parseInt(getMapVal_CreateOnNull(basicSettingsMap, basicRoot, "recentEditFlowVersion", "0.0.1", "prop", "key", "val"), 0);
		propertyNameTextMode = Numtool.parseBooleanEx(getMapVal_CreateOnNull(basicSettingsMap, basicRoot, "propertyNameTextMode", "yes", "prop", "key", "val"));
		gridEnable = Numtool.parseBooleanEx(getMapVal_CreateOnNull(basicSettingsMap, basicRoot, "gridEnable", "yes", "prop", "key", "val"));
		autoOpenLineCustDialog = Numtool.parseBooleanEx(getMapVal_CreateOnNull(basicSettingsMap, basicRoot, "autoOpenLineCustDialog", "yes", "prop", "key", "val"));
		// The key starts with an upper-case "D" here, unlike the field name; the default is 5, and
		// an unparsable value also gives 5.
		detaSaveSerial_4_AutoClearHistory = Numtool.parseInt(
				getMapVal_CreateOnNull(basicSettingsMap, basicRoot, "DetaSaveSerial_4_AutoClearHistory", "5", "prop", "key", "val"), 5);
		// The default points at the Windows notepad path through the %SystemRoot% variable.
		externalEditor = getMapVal_CreateOnNull(basicSettingsMap, basicRoot, "externalEditor", "%SystemRoot%\\system32\\notepad.exe", "prop", "key", "val");
		// quote an editor path containing spaces
		if(externalEditor.contains(" ")&&!externalEditor.startsWith("\"")) externalEditor = "\"" + externalEditor + "\"";
	}

}
