/*
 * Holds the process-wide configuration, read from an XML file with root "bwf" into fields, maps
 * and lists that the other components query. getConfig builds one instance on first call and runs
 * loadConfig, which opens (or first writes) the file and then fills in the basic settings, server
 * groups, runtime-data-saving levels, the regex transform list and the IP map list, in that order.
 * Elements that are missing get defaults through the inherited helpers, and writeFileOnNecessary
 * runs once the fields are set. Business loggers are read separately, once, by
 * checkBusinessLoggersLoading, and the RMI port set is built lazily on the first getNextCommPorts
 * call.
 */
package com.dormelio.pub;

import com.dormelio.log.I_WfLog;
import com.dormelio.log.WfLoggerReg;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.templates.AbstractConfig_classic;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.RegStrTransUnit;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.pub.util.WfNativeInfo;

import java.rmi.RMISecurityManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.dom4j.Element;

/**
 * BWF config file
 */

public class PubConfig extends AbstractConfig_classic {

    /**
     * Starts true so that getConfig, when it finds an existing instance, sleeps in 100 ms steps
     * until loading ends. loadConfig clears it, in its finally block as well, so early returns and
     * exceptions also release waiters; setDefaultValues clears it too.
     */
    private boolean loadingLock = true;
    public boolean isTraceLogEnabled = true;

    private boolean sqlLogEnabled = true;

    /**
     * These values match the standard JNDI property keys for the initial context factory and the
     * provider URL; IIOP_STRING is the JDK's CORBA naming factory class name.
     */
    final static public String CONTEXT_NAME = "java.naming.factory.initial";
    final static public String IIOP_STRING = "com.sun.jndi.cosnaming.CNCtxFactory";
    final static public String URL_NAME = "java.naming.provider.url";

    /*------------------------------------------------------------
	 ** config
	 -----------------------------------------------------------*/

    public final static String BwfXml_root = "bwf";

    /*-- jdbc configs --*/

    public final static String BwfXml_pa_jdbcDriver = "jdbcDriver";
    public final static String BwfXml_pa_jdbcURL = "jdbcURL";
    public final static String BwfXml_pa_jdbcuserID = "jdbcuserID";
    public final static String BwfXml_pa_jdbcPWD = "jdbcPWD";


    public final static String BwfXml_pa_bweHost = "bweHost";
    public final static String BwfXml_pa_magentHost = "magentHost";
    public final static String BwfXml_pa_templateLoadClass = "templateLoadClass";
    public final static String BwfXml_pa_flowLoadClass = "flowLoadClass";

    public final static String BwfXml_pv_jdbc = "jdbc";

    static final String BwfXml_pa_rmi_IIOP_URL_STRING = "rmi_IIOP_URL_STRING";

    /**
     * Read from the "active-config-grp" setting, "default" when absent.
     */
    private String activeConfigGrp;
    /**
     * Filled from "flowCompileClassPaths"; an empty setting is replaced by the java.class.path
     * system property, so after loading it is only empty if that property is.
     */
    private String flowCompileClassPaths;

    /**
     * The "utf-8" initial value only survives without a load; loadBasicSettings falls back to
     * "GBK" when the setting is missing, and setDefaultValues restores "utf-8".
     */
    private String sysEncoding = "utf-8";

    /**
     * 通信端口区间设定
     */
    private String commRmiPortSeg;

    private String logLevelsForStackPrinting = "warn";
    private final String resourcesRootDir = "/resources";


    public String templateLoadClass;
    public String flowLoadClass;
    public String defaultWfPackage;

    public String magentHost;
    public static final String magentApp = "magent";

    /**
     * Static, so each load overwrites it for every user of the class; it starts as magentApp and
     * the loaded default is magentApp as well.
     */
    public static String agentID_ofMagent = magentApp;

    public boolean wfImageNodeResizable = false;

    public boolean deleteCreatedSource;

    public String rmi_IIOP_URL_STRING;

    /**
     * When the setting is absent, the default written is the class name of
     * java.rmi.RMISecurityManager.
     */
    public String securityManagerClass;

    /**
     * 在流程启动时，尝试连接一个rmi服务进程的最大次数
     */
    public int rmiConnectMaxTryTimes;
    /**
     * 在流程启动时，尝试连接一个rmi服务进程的时间间隔（毫秒）
     */
    public int rmiConnectTryInterval;

    /**
     * Field initial values for the flow id range; loadBasicSettings replaces them from
     * "flow-id-range", whose own default is "10000-99999".
     */
    private int flowIdLowerGate = 1024;
    int flowIdUpperGate = 99999;

    /**
     * 缺省的业务日志线程的休眠时间
     */
    public int blogThreadSleep = 2000;

    /**
     * 业务日志写入一条时间戳的时间间隔
     */
    public int blogTimestampInterval = 10000;

    private Hashtable<String, String> jndiConfigs = new Hashtable<String, String>();


    /**
     * 各服务进程的JNDI名称
     */
    public static class JndiName {

        /**
         * 工作流引擎进程
         */
        public final static String BWE = "bwe";
        public final static String WFBASE = "wfbase";
        public final static String BCA_RAPID_RES = "bca-rapid-res";

        public final static String MAGENT = "magent";
        public final static String DAGENT = "dagent";
        public final static String META = "meta";
        public final static String SMS = "sms";
        public final static String TTS = "tts";
        public final static String PERSIST = "persist";
        public final static String RESDIST = "resdist";
        public final static String IVR = "ivr";

        public final static String SHELL = "shell";

        public final static String WFUTIL = "wfutil";
        public final static String WFCONSOLE = "wfconsole";
        public final static String MMC = "bcammc";
        public final static String MCLIENT = "client";
        public final static String TIMER = "timer";
        public final static String NOTIFY = "notify";
        public final static String SWM = "swm";
        public final static String STUDIO = "studio";

        public final static String DEMO = "demo";

    }


    /**
     * Returns the mapped address only when ipMapList holds a non-empty value for origIP; a missing
     * key or an empty mapped_ip returns origIP unchanged. The placeholder entry that loadipMapList
     * seeds is looked up like any other key.
     */
    public String getIpMap(String origIP){
        String mappedIP = ipMapList.get(origIP);
        if(mappedIP != null && !mappedIP.isEmpty()){
            log.debug("ip is mapped:(%s)->(%s)",origIP,mappedIP);
            return mappedIP;
        }
        return origIP;
    }

    public boolean isLogActSeizeCommit() {
        return logActSeizeCommit;
    }

    /**
     * Relative paths under ./flowclasses, resolved against the working directory. Each kind (flow,
     * de, po, ws) has a src subdirectory and a classes subdirectory, and po also has a demo one.
     */
    public static class Dirs {
        public final static String CLASS_EXPORT_DIR_ROOT = "./flowclasses";
        public final static String CLASS_EXPORT_DIR_FLOW = CLASS_EXPORT_DIR_ROOT + "/flow";
        public final static String CLASS_EXPORT_DIR_FLOW_SRC = CLASS_EXPORT_DIR_FLOW + "/src";
        public final static String CLASS_EXPORT_DIR_FLOW_CLASSES = CLASS_EXPORT_DIR_FLOW + "/classes";
        public final static String CLASS_EXPORT_DIR_DE = CLASS_EXPORT_DIR_ROOT + "/de";
        public final static String CLASS_EXPORT_DIR_DE_SRC = CLASS_EXPORT_DIR_DE + "/src";
        public final static String CLASS_EXPORT_DIR_DE_CLASSES = CLASS_EXPORT_DIR_DE + "/classes";
        public final static String CLASS_EXPORT_DIR_PO = CLASS_EXPORT_DIR_ROOT + "/po";
        public final static String CLASS_EXPORT_DIR_PO_SRC = CLASS_EXPORT_DIR_PO + "/src";
        public final static String CLASS_EXPORT_DIR_PO_DEMO = CLASS_EXPORT_DIR_PO + "/demo";
        public final static String CLASS_EXPORT_DIR_PO_CLASSES = CLASS_EXPORT_DIR_PO + "/classes";
        public final static String CLASS_EXPORT_DIR_WS = CLASS_EXPORT_DIR_ROOT + "/ws";
        public final static String CLASS_EXPORT_DIR_WS_SRC = CLASS_EXPORT_DIR_WS + "/src";
        public final static String CLASS_EXPORT_DIR_WS_CLASSES = CLASS_EXPORT_DIR_WS + "/classes";
    }

    /**
     * These match the literals 0, 1 and 2 that parsePolicyOnAllConnectionPassCheckFail returns for
     * KillPath, UseHighestPriority and UseLowestPriority.
     */
    public static final int PolicyOnAllConnectionPassCheckFail_KillPath = 0;
    public static final int PolicyOnAllConnectionPassCheckFail_UseHighestPriority = 1;
    public static final int PolicyOnAllConnectionPassCheckFail_UseLowestPriority = 2;

    private int policyOnAllConnectionPassCheckFail;

    /**
     * Keyed by level number; when two elements give the same level, the later one in the file
     * wins.
     */
    private final HashMap<Integer, RuntimeDataSavingLevel> runtimeDataSavingMap = new HashMap<Integer, RuntimeDataSavingLevel>();

    /**
     * Cleared and refilled by loadRegularTransList in file order, and only entries with a
     * non-empty orig_str are kept.
     */
    private final ArrayList<RegStrTransUnit> regularModelCharactorTransList = new ArrayList<RegStrTransUnit>();

    private final Map<String, String> ipMapList = new HashMap<String, String>();

    /**
     * 文本域中空字符串强制使用空格
     */
    public final boolean forceSpaceOnEmptyString_onTextField = true;

    /**
     * Keyed by flowpattern and kept in insertion order, so the lookups return the first matching
     * pattern in file order. A repeated pattern replaces the earlier value but keeps its original
     * position.
     */
    public final LinkedHashMap<String, WfLoggerReg> businessLoggers = new LinkedHashMap<String, WfLoggerReg>();

    private boolean logActSeizeCommit = false;

    /**
     * The literal text "null", not a null reference. A load replaces it with the configured value,
     * "" when absent.
     */
    private String passwordFactory = "null";

    private boolean isBLogEnabled = false;

    private String rmiBindIP = "_auto_";


    /**
     * Singleton slot, set by getConfig or replaced by createDummyConfig.
     */
    private static PubConfig cfg;

    /**
     * 获取编译流程时使用的依赖类路径<br>
     * 未配置时为java.class.path
     */
    public String getFlowCompileClassPaths() {
        return flowCompileClassPaths;
    }

    public String getPasswordFactory() {
        return passwordFactory;
    }

    public void setPasswordFactory(String passwordFactory) {
        this.passwordFactory = passwordFactory;
    }

    public boolean isIsBLogEnabled() {
        return isBLogEnabled;
    }

    public void setIsBLogEnabled(boolean isBLogEnabled) {
        this.isBLogEnabled = isBLogEnabled;
    }

    public String getRmiBindIP() {
        return rmiBindIP;
    }

    public void setRmiBindIP(String rmiBindIP) {
        this.rmiBindIP = rmiBindIP;
    }


    /**
     * Writes the same line to standard output and to the log, so the working directory and config
     * path show up even before logging is set up.
     */
    public void printDirInfo() {
        final String s = "PubConfig printDirInfo:user.dir=" + System.getProperty("user.dir") + ", configFileName=" + configFileName;
        System.out.println(s);
        log.info(s);

    }

    /**
     * @return the policyOnAllConnectionPassCheckFail
     */
    public int getPolicyOnAllConnectionPassCheckFail() {
        return policyOnAllConnectionPassCheckFail;
    }

    public ArrayList<RegStrTransUnit> getRegularModelCharactorTransList() {
        return regularModelCharactorTransList;
    }

    public Hashtable<String, String> getJndiConfigs() {
        return jndiConfigs;
    }

    public String getSysEncoding() {
        return sysEncoding;
    }

    /**
     * Only resolves the config path through SGlobal; nothing is read until loadConfig or
     * setDefaultValues runs.
     */
    private PubConfig() {
        configFileName = SGlobal.getConfigFilePath("bca-config.xml");
    }

    /**
     * 查阅某个层的数据保存间隔时间
     *
     * @param level 层号
     * @return 数据保存间隔（分钟），未配置该层时为3600
     */
    public int getRuntimeDataSavingInterval(int level) {
        // An unconfigured level logs a warning and returns 60 * 60 = 3600. Otherwise it returns
        // the minutes that Timetool computed from that level's saveInterval text.
        final RuntimeDataSavingLevel rdSavingLevelData = runtimeDataSavingMap.get(new Integer(level));
        if (rdSavingLevelData == null) {
            log.warn("getRuntimeDataSavingInterval failed: level " + level + ", runtime data saving is disabled. Please check the config.");
            return 60 * 60;
        } else return rdSavingLevelData.saveInterval_Minutes;
    }

    /**
     * 查阅某个层自动清理历史时的有效流水尾delta
     *
     * @param level 层号
     * @return 有效流水尾delta，未配置该层时为100
     */
    public int getDetaRuntimeSerial_4_AutoClearHistory(int level) {
        // Same lookup as getRuntimeDataSavingInterval; an unknown level returns 100. A configured
        // value is at least 1, because RuntimeDataSavingLevel raises smaller values to 1.
        final RuntimeDataSavingLevel rdSavingLevelData = runtimeDataSavingMap.get(new Integer(level));
        if (rdSavingLevelData == null) {
            log.warn("getRuntimeDataSavingInterval failed: level " + level + ", runtime data saving is disabled. Please check the config.");
            return 100;
        } else return rdSavingLevelData.detaRuntimeSerial_4_AutoClearHistory;
    }


    @Override
    public void writeInitialConfig() {
        // Replaces the whole document with an empty "bwf" root and saves it; the sections are
        // added later by the load helpers.
        dom.createNewDocument();
        dom.getDocument().addElement(BwfXml_root);
        this.writeToFile();
    }

    @Override
    public boolean loadConfig() {

        try {
            // Opening is tried at most twice: if the first attempt fails, the file is overwritten
            // with an empty root, losing its previous content, and a second failure makes
            // loadConfig return false.
            if (!checkConfigFileExist(true)) {
                writeInitialConfig();
            }
            if (!dom.openDocument(configFileName)) {
                log.warn("failed to load the config("
                        + configFileName + "), create as default. "
                        + "please check the file.");
                writeInitialConfig();
            }
            if (!dom.openDocument(configFileName)) {
                log.warn("failed to create the config file ("
                        + configFileName + "), bwf system hated.");
                return false;
            }

        /* 获取根元素 */
            Element root = checkRootExist(true);
            if (root == null) return false;

            // The root element name must be exactly "bwf"; anything else aborts the load with a
            // fatal log entry.
            if (!root.getName().equals(BwfXml_root)) {
                log.fatal("root name (" + root.getName()
                        + ") not matched " + BwfXml_root + ". config failed.");
                return false;
            }

            // The native-info singleton is created before the sections are read; the return value
            // is not used.
            WfNativeInfo.getInstance(); //加载nativeInfo
        /* 获取二级节点 */
            loadBaseConfig(root);
            loadServerGroups(root);

            loadRuntimeDataSavingLevels(root);

            loadRegularTransList(root);
            loadipMapList(root);
            // Cleared before writeFileOnNecessary so that waiters in getConfig are released even
            // while the file is being written.
            loadingLock = false; //load完成
            writeFileOnNecessary();
        } finally {
            loadingLock = false;
        }
        return true;
    }

    /**
     * Matching is exact and case-sensitive. Any other text, "" included, logs a warning and yields
     * 0 (KillPath); for example "killpath" gives 0.
     */
    private int parsePolicyOnAllConnectionPassCheckFail(String sPolicyOnAllConnectionPassCheckFail) {
        if (sPolicyOnAllConnectionPassCheckFail.equals("KillPath"))
            return 0;
        else if (sPolicyOnAllConnectionPassCheckFail.equals("UseHighestPriority"))
            return 1;
        else if (sPolicyOnAllConnectionPassCheckFail.equals("UseLowestPriority"))
            return 2;

        log.warn("parsePolicyOnAllConnectionPassCheckFail"
                , 1, "unknown PolicyOnAllConnectionPassCheckFail(" + sPolicyOnAllConnectionPassCheckFail
                + "), known:(KillPath,UseHighestPriority,UseLowestPriority). set to default:" + 0);

        return 0;
    }

    private void loadRuntimeDataSavingLevels(Element root) {
        assert root != null;

        Element levelsRoot = getElement_CreateOnNull(root, "runtimeDataSavingLevelDatas", "");

        // An empty container is seeded with one level_0 element. The helpers' return values are
        // discarded here, so these calls only prepare the new element, which the loop below then
        // reads like any configured level.
        if (levelsRoot.elements().size() == 0) {
            Element e = getElement_CreateOnNull(levelsRoot, "level_0", "");
            getAttributeValueWithDef(e, "level", "0");
            getAttributeValueWithDef(e, "saveInterval", "00D 00H 00M");
        }

        // Every child is read, whatever its element name. A non-numeric level becomes 0 and a
        // non-numeric delta becomes 100; saveInterval text is converted to minutes by Timetool
        // with 24.0F as its second argument.
        Iterator it = levelsRoot.elementIterator();
        while (it.hasNext()) {
            Element e = (Element) it.next();
            int level = Numtool.parseInt(getAttributeValueWithDef(e, "level", "0"), 0);
            int saveInterval = Timetool.getWorkTimeLen_Minutes(getAttributeValueWithDef(e, "saveInterval", "00D 00H 00M"), 24.0F);
            int detaRuntimeSerial_4_AutoClearHistory = Numtool.parseInt(getAttributeValueWithDef(e, "DetaRuntimeSerial_4_AutoClearHistory", "100"), 100);
            runtimeDataSavingMap.put(new Integer(level), new RuntimeDataSavingLevel(level, saveInterval, detaRuntimeSerial_4_AutoClearHistory));
        }

    }

    private void loadRegularTransList(Element root) {
        assert root != null;

        Element listRoot = getElement_CreateOnNull(root, "regularModelCharactorTransList", "");

        // When the list is empty, a single entry mapping "*" to ".*" is seeded, and the loop below
        // picks it up.
        if (listRoot.elements().size() == 0) {
            Element e = getElement_CreateOnNull(listRoot, "trans", "");
            getAttributeValueWithDef(e, "orig_str", "*");
            getAttributeValueWithDef(e, "target_str", ".*");
        }

        regularModelCharactorTransList.clear();

        Iterator it = listRoot.elementIterator();
        while (it.hasNext()) {
            Element e = (Element) it.next();
            String orig_str = getAttributeValueWithDef(e, "orig_str", "");
            String target_str = getAttributeValueWithDef(e, "target_str", "");
            // Entries whose orig_str is empty are dropped; an empty target_str is kept.
            if (orig_str.length() != 0)
                regularModelCharactorTransList.add(new RegStrTransUnit(orig_str, target_str));
        }
    }

    private void loadipMapList(Element root){
        assert root != null;

        Element listRoot = getElement_CreateOnNull(root, "ipMapList", "");

        // When the list is empty, a placeholder IpMap entry is seeded, and it becomes an ordinary
        // key in ipMapList.
        if (listRoot.elements().size() == 0) {
            Element e = getElement_CreateOnNull(listRoot, "IpMap", "");
            getAttributeValueWithDef(e, "orig_ip", "OrignalIpAddr_PleaseModify");
            getAttributeValueWithDef(e, "mapped_ip", "MappedIpAddr_PleaseModify");
        }

        ipMapList.clear();

        Iterator it = listRoot.elementIterator();
        while (it.hasNext()) {
            Element e = (Element) it.next();
            String orig_ip = getAttributeValueWithDef(e, "orig_ip", "");
            String mapped_ip = getAttributeValueWithDef(e, "mapped_ip", "");
            // If the same orig_ip appears twice, the later entry wins. An empty mapped_ip is
            // stored, but getIpMap treats it as no mapping.
            if (orig_ip.length() != 0)
                ipMapList.put(orig_ip,mapped_ip);
        }
    }

    /**
     * Set once the loggers are read, so later calls return at once. It is never reset, so changes
     * to the file are not picked up.
     */
    boolean businessLoggersLoading = false;

    public void checkBusinessLoggersLoading() {
        // 只加载一次
        if (businessLoggersLoading) return;

        // Reads from the document that loadConfig opened, so getConfig must have run before this.
        Element root = checkRootExist(true);

        assert root != null;

        Element loggersNode = getElement_CreateOnNull(root, "BusinessLoggers", "");

        Iterator it = loggersNode.elementIterator();
        while (it.hasNext()) {
            Element logger = (Element) it.next();
            String pattern = getAttributeValueWithDef(logger, "flowpattern", "");
            String classname = getAttributeValueWithDef(logger, "classname", "");
            // Missing attributes become "", so a logger element without flowpattern is registered
            // under the empty key.
            businessLoggers.put(pattern, new WfLoggerReg(pattern, classname));
        }

        businessLoggersLoading = true;

    }

    /**
     * Scans registrations in file order and returns the first match's class, or null after an info
     * log when nothing matches or checkBusinessLoggersLoading has not run yet.
     */
    public Class getLoggerClass(String flowCode) {
        for (WfLoggerReg r : businessLoggers.values())
            if (r.isTargetFlowMatches(flowCode))
                return r.getLoggerClass();
        log.info("Logger not found for flow <%s>. Business logger ignored.", flowCode);
        return null;
    }


    /**
     * Same first-match scan as getLoggerClass, but it returns the registration's logger instance,
     * or null.
     */
    public I_WfLog getLoggerInst(String flowCode) {
        for (WfLoggerReg r : businessLoggers.values())
            if (r.isTargetFlowMatches(flowCode))
                return r.getLoggerInst();
        log.info("Logger not found for flow <%s>. Business logger ignored.", flowCode);
        return null;
    }

    /**
     * 读取基本配置项
     *
     * @param basicRoot
     * @param m
     */
    @Override
    public void loadBasicSettings(Element basicRoot, LinkedHashMap<String, StringEntry> m) {
        // Each setting is read from m by key, with the default text passed alongside; "prop",
        // "key" and "val" name the element and attributes used for the entry. Booleans go through
        // Numtool.parseBooleanEx, and the missing-value default for most flags is "no".
        assert m != null;

        isBLogEnabled = Numtool.parseBooleanEx(getMapVal_CreateOnNull(m, basicRoot, "isBLogEnabled", "no", "prop", "key", "val"));
        // Copied to the SGlobal static, so code that reads SGlobal.blogEnable sees the loaded
        // value only after this runs.
        SGlobal.blogEnable = isBLogEnabled;
        log.info("SGlobal.blogEnable=<%b>", SGlobal.blogEnable);

        isTraceLogEnabled = Numtool.parseBooleanEx(getMapVal_CreateOnNull(m, basicRoot, "isTraceLogEnabled", "no", "prop", "key", "val"));

        sqlLogEnabled = Numtool.parseBooleanEx(getMapVal_CreateOnNull(m, basicRoot, "sqlLogEnabled", "no", "prop", "key", "val"));
        logActSeizeCommit = Numtool.parseBooleanEx(getMapVal_CreateOnNull(m, basicRoot, "logActSeizeCommit", "no", "prop", "key", "val"));
        flowCompileClassPaths = getMapVal_CreateOnNull(m, basicRoot, "flowCompileClassPaths", "", "prop", "key", "val");
        if (flowCompileClassPaths.isEmpty())
            flowCompileClassPaths = System.getProperty("java.class.path");

        activeConfigGrp = getMapVal_CreateOnNull(m, basicRoot, "active-config-grp", "default", "prop", "key", "val");

        // The default "GBK" applies only when the setting is missing from the file.
        sysEncoding = getMapVal_CreateOnNull(m, basicRoot, "sysEncoding", "GBK", "prop", "key", "val");
        log.info("PubConfig.sysEncoding:" + sysEncoding + ", file.encoding:" + SGlobal.fileEncoding);

        // Stored as text and parsed later by buildComports. The default "1530-1533;1536;1538"
        // yields the ports 1530, 1531, 1532, 1533, 1536 and 1538.
        commRmiPortSeg = getMapVal_CreateOnNull(m, basicRoot, "comm-rmi-port-seg", "1530-1533;1536;1538", "prop", "key", "val");

        logLevelsForStackPrinting = getMapVal_CreateOnNull(m, basicRoot, "logLevelsForStackPrinting", "warn", "prop", "key", "val");

        bweHost = getMapVal_CreateOnNull(m, basicRoot, BwfXml_pa_bweHost, "127.0.0.1", "prop", "key", "val");
        bweHost = Wftool.redirectIpAddr(bweHost, "bweHost");
        magentHost = getMapVal_CreateOnNull(m, basicRoot, BwfXml_pa_magentHost, "127.0.0.1", "prop", "key", "val");
        magentHost = Wftool.redirectIpAddr(magentHost, "magentHost");

        agentID_ofMagent = getMapVal_CreateOnNull(m, basicRoot, "agentID_ofMagent", magentApp, "prop", "key", "val");

        securityManagerClass = getMapVal_CreateOnNull(m, basicRoot, "security-manager-class", RMISecurityManager.class.getName(), "prop", "key", "val");

        rmiBindIP = getMapVal_CreateOnNull(m, basicRoot, "rmi-bind-ip", "_auto_", "prop", "key", "val").trim();

        String s = getMapVal_CreateOnNull(m, basicRoot, "rmi-connect-max-try-times", "10", "prop", "key", "val").trim();
        // A missing setting gives "10", so 10 tries, while text that does not parse falls back to
        // 20.
        rmiConnectMaxTryTimes = Numtool.parseInt(s, 20);
        s = getMapVal_CreateOnNull(m, basicRoot, "rmi-connect-try-interval", "5000", "prop", "key", "val").trim();
        rmiConnectTryInterval = Numtool.parseInt(s, 5000);

        s = getMapVal_CreateOnNull(m, basicRoot, "business-log-thread-sleep", "2000", "prop", "key", "val");
        blogThreadSleep = Numtool.parseInt(s, 2000);
        s = getMapVal_CreateOnNull(m, basicRoot, "business-log-timestamp-interval", "10000", "prop", "key", "val");
        blogTimestampInterval = Numtool.parseInt(s, 10000);

        String sPolicyOnAllConnectionPassCheckFail = getMapVal_CreateOnNull(m, basicRoot, "PolicyOnAllConnectionPassCheckFail", "KillPath", "prop", "key", "val");
        policyOnAllConnectionPassCheckFail = parsePolicyOnAllConnectionPassCheckFail(sPolicyOnAllConnectionPassCheckFail);

        /*--编译相关配置 --*/

        defaultWfPackage = getMapVal_CreateOnNull(m, basicRoot, "defaultWfPackage", "com.dormelio.app.flow.test", "prop", "key", "val");
        deleteCreatedSource = Numtool.parseBooleanEx(getMapVal_CreateOnNull(m, basicRoot, "deleteCreatedSource", "yes", "prop", "key", "val"));

        // The range is split on "-". For "10000-99999", ss[0] sets the lower gate and ss[1] the
        // upper one; the upper call receives the already parsed lower gate, so the order matters.
        // For "5000" only the lower gate changes, and any parts after the second are ignored.
        String flowIdRange = getMapVal_CreateOnNull(m, basicRoot, "flow-id-range", "10000-99999", "prop", "key", "val");
        String[] ss = flowIdRange.split("-");
        if (ss != null) {
            if (ss.length > 0) flowIdLowerGate = Numtool.parseInt(ss[0], 1024, Integer.MAX_VALUE, 1024);
            if (ss.length > 1)
                flowIdUpperGate = Numtool.parseInt(ss[1], this.getFlowIdLowerGate(), Integer.MAX_VALUE, 99999);
        }

        passwordFactory = getMapVal_CreateOnNull(m, basicRoot, "passwordFactory", "", "prop", "key", "val");

    }

    /**
     * A per-level record for the two runtime-data-saving lookups. It is an inner class, so each
     * record is tied to its PubConfig instance.
     */
    private class RuntimeDataSavingLevel {

        int level;                                // 层号
        int saveInterval_Minutes;                // 数据保存间隔（分钟）
        int detaRuntimeSerial_4_AutoClearHistory;    // 有效流水尾delta

        public RuntimeDataSavingLevel(int level, int saveInterval, int detaRuntimeSerial_4_AutoClearHistory) {
            super();
            this.level = level;
            this.saveInterval_Minutes = saveInterval;

            // The auto-clear delta is kept at 1 or more; for example, 0 or -5 from the file
            // becomes 1.
            if (detaRuntimeSerial_4_AutoClearHistory < 1)
                detaRuntimeSerial_4_AutoClearHistory = 1;
            this.detaRuntimeSerial_4_AutoClearHistory = detaRuntimeSerial_4_AutoClearHistory;
        }

    }

    public String getResourcesRootDir() {
        return resourcesRootDir;
    }

    public boolean isLoadingLock() {
        return loadingLock;
    }

    public String getActiveConfigGrp() {
        return activeConfigGrp;
    }


    public int getFlowIdLowerGate() {
        return flowIdLowerGate;
    }


    public String getLogLevelsForStackPrinting() {
        return logLevelsForStackPrinting;
    }

    /**
     * Null until the first getNextCommPorts call; after that it is never rebuilt, even if
     * commRmiPortSeg changes.
     */
    private TreeSet<Integer> commPorts = null;

    /**
     * The segments are split on ";" and blank ones are skipped. "a-b" adds every port from a to b
     * inclusive, and a single number adds that port. A set that ends up empty falls back to
     * 1580..1598, which is 19 ports because the bound is exclusive.
     */
    private void buildComports() {
        commPorts = new TreeSet<Integer>();
        for (String seg : commRmiPortSeg.split(";")) {
            if (Stringtool.isStringEmpty(seg, true)) continue;

            if (seg.contains("-")) {
                String[] ss = seg.split("-");
                // "1530-" splits to a single element and is rejected here.
                if (ss.length < 2) {
                    log.error("com port定义格式错误：%s", seg);
                    continue;
                }
                final int port1 = Numtool.parseInt(ss[0], 0), port2 = Numtool.parseInt(ss[1], 0);
                // A product of 0 means one side failed to parse or was 0; "-1530" gives port1 = 0
                // and is rejected, as is "1540-1530" because port1 > port2.
                if (port1 * port2 == 0 || port1 > port2) {
                    log.error("com port定义格式错误：%s", seg);
                    continue;
                }
                for (int port = port1; port <= port2; port++)
                    if (!commPorts.contains(port)) commPorts.add(port);
            } else {
                int port = Numtool.parseInt(seg, 0);
                if (port != 0 && !commPorts.contains(port)) commPorts.add(port);
            }
        }
        log.info("配置的RMI通信端口：%s", commPorts);
        if (commPorts.size() > 100) {
            log.warn("配置的RMI通信端口数太多，会引起没必要的系统开销，建议降低到10个以内。");
        }


        if (commPorts.isEmpty()) {
            for (int i = 1580; i < 1599; i++) commPorts.add(i);
            log.info("RMI通信配置:使用缺省的RMI通信端口：%s", commPorts);
        }
    }

    /**
     * 从指定点开始，获取所有的com port
     */
    public SortedSet<Integer> getNextCommPorts(int pointer) {
        // The returned set is a live tailSet view that includes pointer itself. With the default
        // segment and pointer 1532, it contains 1532, 1533, 1536 and 1538.
        if (commPorts == null) buildComports();
        return commPorts.tailSet(pointer);
    }


    public boolean isSqlLogEnabled() {
        return sqlLogEnabled;
    }

    /**
     * A TreeMap keyed by group element name, each value mapping a process key to its RMI address
     * text.
     */
    private final Map<String, Map<String, String>> serverGroups = new TreeMap<String, Map<String, String>>();

    private void loadServerGroups(Element root) {

        assert root != null;

        Element listRoot = getElement_CreateOnNull(root, "server-groups", "");
        // The active group comes from the "default" attribute, so it must equal one group's
        // element name for getActiveServerHost to find entries.
        activeServerGroup = getAttributeValueWithDef(listRoot, "default", "bonc-dss");
        // A file without groups gets one group under the default attribute's fallback name,
        // listing eleven process keys that all point at the local registry on port 1099, and
        // updateOrderFlag is set.
        if (listRoot.elements().size() == 0) {
            Element group = getElement_CreateOnNull(listRoot, "bonc-dss", "");
            List<StringEntry> m = new ArrayList<StringEntry>();
            m.add(new StringEntry("bca-base", "//127.0.0.1:1099"));
            m.add(new StringEntry("bca-meta", "//127.0.0.1:1099"));
            m.add(new StringEntry("bca-ps", "//127.0.0.1:1099"));
            m.add(new StringEntry("bca-bwe", "//127.0.0.1:1099"));
            m.add(new StringEntry("bca-dagent", "//127.0.0.1:1099"));

            m.add(new StringEntry("bca-timer", "//127.0.0.1:1099"));
            m.add(new StringEntry("bca-util", "//127.0.0.1:1099"));
            m.add(new StringEntry("bca-magent", "//127.0.0.1:1099"));

            m.add(new StringEntry("bca-ivr", "//127.0.0.1:1099"));
            m.add(new StringEntry("bca-shell", "//127.0.0.1:1099"));

            m.add(new StringEntry("bca-dist", "//127.0.0.1:1099"));

            dom.putEntryListToElement(group, m,
                    "prop", "key", "val");

            updateOrderFlag = true;
        }

        // Each child element becomes a group; a key repeated inside a group keeps its last value.
        for (Object o : listRoot.elements()) {
            Element group = (Element) o;
            List<StringEntry> m = dom.getEntryListFromElements(group,
                    "prop", "key", "val");
            assert (m != null);
            Map<String, String> serverRegs = new HashMap<String, String>();
            for (StringEntry entry : m) {
                serverRegs.put(entry.getKey(), entry.getVal());
            }
            serverGroups.put(group.getName(), serverRegs);
        }
    }

    public Map<String, Map<String, String>> getServerGroups() {
        return serverGroups;
    }

    public String getServerHost(String grpName, String processName) {
        Map<String, String> m = serverGroups.get(grpName);
        // Returns null when either the group or the process is unknown.
        return (m == null) ? null : m.get(processName);
    }

    private String activeServerGroup = "";

    public String getActiveServerHost(String processName) {
        Map<String, String> m = serverGroups.get(activeServerGroup);
        String server = (m == null) ? null : m.get(processName);
        // A missing group or process does not return null: it logs a warning and uses the local
        // registry address on port 1099.
        if (server == null) {
            server = "//127.0.0.1:1099";
            log.warn("getActiveServerHost(%s) = null. " +
                            "可能会导致程序无法与外界通信。请检查补充配置. (本次采用缺省配置:%s)",
                    processName, server);
        }

        // Every occurrence of the loopback literal is replaced with Nettool.getMyHostIp(), so
        // "//<loopback>:1099" becomes "//<host ip>:1099" and remote callers get a reachable
        // address.
        if (server.contains("127.0.0.1")) {
            final String newserver = server.replace("127.0.0.1", Nettool.getMyHostIp());
            log.info("server:%s->%s", server, newserver);
            server = newserver;
        }
        return server;
    }

    public String getActiveServerGroup() {
        return activeServerGroup;
    }

    /**
     * Changes which group getActiveServerHost reads from; no check is made that the group exists.
     */
    public void setActiveServerGroup(String activeServerGroup) {
        this.activeServerGroup = activeServerGroup;
    }

    /**
     * Replaces the singleton without reading any file. Later getConfig calls return this instance
     * directly because setDefaultValues clears loadingLock, and since no server groups are loaded,
     * getActiveServerHost uses its fallback.
     */
    public static void createDummyConfig() {
        cfg = new PubConfig();
        cfg.setDefaultValues();
    }

    /**
     * Synchronized, so only one thread builds the instance. cfg is assigned before loadConfig
     * runs, and the instance is returned whatever loadConfig reports.
     */
    public static synchronized PubConfig getConfig() {
        if (cfg == null) {
            cfg = new PubConfig();
            cfg.loadConfig();
        } else {
            while (cfg.isLoadingLock())
                Toolfunc.sleep(100);
        }
        return cfg;
    }

    /**
     * Used only by createDummyConfig to fill the fields with empty or zero values instead of file
     * data.
     */
    private void setDefaultValues() {
        isTraceLogEnabled = false;
        sqlLogEnabled = false;
        logActSeizeCommit = false;

        flowCompileClassPaths = "";
        if (flowCompileClassPaths.isEmpty())
            flowCompileClassPaths = System.getProperty("java.class.path");

        activeConfigGrp = "";
        sysEncoding = "utf-8";

        commRmiPortSeg = "";

        logLevelsForStackPrinting = "";

        bweHost = "";
        bweHost = Wftool.redirectIpAddr(bweHost, "bweHost");
        magentHost = "";
        magentHost = Wftool.redirectIpAddr(magentHost, "magentHost");

        agentID_ofMagent = "";

        securityManagerClass = "";

        String s = "";
        rmiConnectMaxTryTimes = 0;
        s = "";
        rmiConnectTryInterval = 0;

        s = "";
        blogThreadSleep = 0;
        s = "";
        blogTimestampInterval = 0;


        String sPolicyOnAllConnectionPassCheckFail = "";
        // The empty string is not a known policy, so this logs a warning and sets 0 (KillPath).
        policyOnAllConnectionPassCheckFail = parsePolicyOnAllConnectionPassCheckFail(sPolicyOnAllConnectionPassCheckFail);

        /*--编译相关配置 --*/

        defaultWfPackage = "";
        deleteCreatedSource = false;

        String flowIdRange = "";
        // "".split("-") gives one empty element, so the lower gate becomes 0 and the upper gate
        // keeps its current value, 99999 on a fresh instance.
        String[] ss = flowIdRange.split("-");
        if (ss != null) {
            if (ss.length > 0) flowIdLowerGate = 0;
            if (ss.length > 1)
                flowIdUpperGate = 0;
        }

        passwordFactory = "";

        // Must come last so that getConfig stops waiting only after every field is set.
        loadingLock = false;
    }


}
