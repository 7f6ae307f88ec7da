/*
 * A singleton reader for daemon-config.xml that turns the semicolon-separated
 * BasicSettings.daemonTargets value into I_BcaDaemon instances. On load, loadConfigEx copies the
 * target list into the bean and instantiates each target's class through the class pool. Each
 * instance then reads its own settings, and the file is written back. If loading throws
 * ConfigurationException, a default with a single "ivr" target and its demo settings is written
 * instead.
 */
package com.dormelio.daemon;

import com.dormelio.daemon.impl.BcaDaemon_onProcess;
import com.dormelio.pub.cfg.BcaXmlConfiguration;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Toolfunc;

import org.apache.commons.configuration.ConfigurationException;

public class BcaDaemonConfig extends BcaXmlConfiguration {
    final BcaDaemonConfigBean cfgBean = new BcaDaemonConfigBean();

    private static BcaDaemonConfig inst;

    private BcaDaemonConfig() throws ConfigurationException {
        super("daemon-config.xml");
    }


    /**
     * Creates the singleton lazily, without synchronization. If the constructor itself throws,
     * inst stays null and null is returned. If the failure happens inside loadConfig, the instance
     * stays set and the initial config is written.
     */
    public static BcaDaemonConfig getConfig() {
        if (inst == null) {
            try {
                inst = new BcaDaemonConfig();
                inst.loadConfig();
            } catch (ConfigurationException ex) {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
                if (inst != null) inst.writeInitialConfig();
            }
        }
        return inst;
    }

    public void writeInitialConfig() {
        super.setProperty("BasicSettings.daemonTargets", "ivr");
        BcaDaemon_onProcess daemon = new BcaDaemon_onProcess();
        daemon.writeDemoConfig(this, "ivr");
        super.writeFile();
    }

    @Override
    protected boolean loadConfigEx() {
        cfgBean.daemonTargets = super.getString("BasicSettings.daemonTargets");


        parseTargets();
        super.writeFile();
        return true;
    }

    @Override
    protected void prepareSave() {

    }

    private void parseTargets() {
        if(cfgBean.daemonTargets==null)
            cfgBean.daemonTargets = "";
        // For example, "ivr;;fax" splits into "ivr", "" and "fax"; the empty piece is skipped, so
        // two targets load. A null value becomes "" and loads none.
        String[] targets = cfgBean.daemonTargets.split(";");
        for (String target : targets) {
            if (target.isEmpty())
                continue;
            loadWatcherTarget(target);
        }

    }

    private void loadWatcherTarget(String target) {
        // Each target names its implementation under <target>.className, defaulting to
        // BcaDaemon_onProcess. An instance that is not an I_BcaDaemon, including a null from a
        // failed creation, is logged and dropped.
        String clsName = super.getString(target+".className", BcaDaemon_onProcess.class.getName());

        StringBuffer errInfo = new StringBuffer();
        Object inst = ClassPool.getClassPool().getNewInstance(clsName, errInfo);
        if( !(inst instanceof I_BcaDaemon)){
            log.error("对象 %s 不是 %s 的实例。loadWatcherTarget 失败。"
            , inst, I_BcaDaemon.class.getName());
            return;
        }
        I_BcaDaemon w = (I_BcaDaemon)inst;
        w.loadDaemonProperties(this, target);

        cfgBean.watererTargets.add(w);
    }

    public BcaDaemonConfigBean getCfgBean() {
        return cfgBean;
    }
}
