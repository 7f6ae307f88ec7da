/*
 * Reads the bwe settings from bwe-config.xml into a BweConfigBean and a RuntimeDataSettings, both
 * owned by one lazily created BweConfig. getConfig builds that instance and calls the base class
 * loadConfig. loadConfigEx reads the BasicSettings, RuntimeDataSettings and WebService groups,
 * stores a Remarks property and writes the file back. A failure while loading is logged and
 * followed by writeInitialConfig, which reloads the basic settings and saves the file again.
 * Callers read the results through getCfgBean and getRuntimeDataSettings.
 */
package com.dormelio.bwe.cfg;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

/**
 * bwe配置管理器
 *
 */
public class BweConfig extends BcaXmlConfiguration {

    @Override
    protected boolean loadConfigEx() {
        try {
            // Basic settings are read before web service settings, and Remarks is set before
            // writeFile so that it is part of what gets saved. An exception at any step skips the
            // remaining steps and goes to the catch.
            loadBasicSettings();
            loadWebServiceSettings();
            writeRemarks();
            writeFile();
            return true;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            writeInitialConfig();
            return false;
        }
    }


    private void loadWebServiceSettings() {
        cfgBean.webservicesEnable = getBoolean("WebService.webservicesEnable", false);
        cfgBean.wsHost = getString("WebService.wsHost", "0.0.0.0");
        cfgBean.wsPort = getInt("WebService.wsPort", 1571);
    }

    public void writeInitialConfig(boolean pcm7boardEnable, boolean modemBoardEnable, boolean a16vBoardEnable, boolean twuEnable) {
        loadBasicSettings();

        writeFile();
    }



    private void loadBasicSettings() {

        super.loadConfigGroup("BasicSettings",
                cfgBean, new String[]{"isHibernateSqlLogEnabled",
                        "logEngineThreadInterval"});
        // The stored interval is multiplied by 1000, as the ms in the log line shows, so 300
        // becomes 300,000. A stored value above 2,147,483 overflows int.
        cfgBean.logEngineThreadInterval = cfgBean.logEngineThreadInterval * 1000;
        log.info("cfgBean.logEngineThreadInterval:%,dms", cfgBean.logEngineThreadInterval);

        // A missing key gives 60, so the field ends up holding 60,000.
        cfgBean.deadlineForKillPath = super.getInt("BasicSettings.deadlineForKillPath", 60) * 1000;

        // A missing key yields false here, which replaces the bean's constructor default of true.
        cfgBean.floorSaveEnable = getBoolean("RuntimeDataSettings.floorSaveEnable", false);
        loadConfigGroup("RuntimeDataSettings",
                runtimeDataSettings, new String[]{"instTrailEnable",
                        "instTrailBufSize", "instTrailKeepDays",
                        "defaultRunningDataSaveInterval",
                        "ignoreEmptyStringSaving", "ignoreFinalVarsSaving"});


        log.info("bwe cfgBean:" + cfgBean.toString());
    }
    final StringBuffer errInfo = new StringBuffer();


    private void writeInitialConfig() {

        writeInitialConfig(false, false, false, true);
    }

    private void writeRemarks() {
        StringBuffer sb = new StringBuffer();
        setProperty("Remarks", sb.toString());
    }

    @Override
    protected void prepareSave() {
    }

    private static BweConfig inst;
    public final PubConfig pubcfg;
    private final BweConfigBean cfgBean;
    private final RuntimeDataSettings runtimeDataSettings;

    private BweConfig() throws ConfigurationException {
        super("bwe-config.xml");
        pubcfg = PubConfig.getConfig();
        cfgBean = new BweConfigBean();
        runtimeDataSettings = new RuntimeDataSettings();
    }

    public static BweConfig getConfig() {
        if (inst == null) {
            try {
                inst = new BweConfig();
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

    /**
     * @return the cfgBean
     */
    public BweConfigBean getCfgBean() {
        return cfgBean;
    }

    /**
     * @return the runtimeDataSettings
     */
    public RuntimeDataSettings getRuntimeDataSettings() {
        return runtimeDataSettings;
    }
}
