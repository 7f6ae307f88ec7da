/*
 * A headless app shell on the same AbstractSysApp base as BcaDaemonApp, logging to "bcawatch" and
 * holding a BcaWatchConfig and a WatchWorkSpace. Its constructor stores the instance for getApp,
 * calls sinit and then builds the workspace. main only parses the config arguments and schedules
 * the exit, so main constructs none of these objects.
 */
package com.dormelio.daemon.classic;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.JFrame;

/**
 * bca守护服务。
 */
public class BcaWatch extends AbstractSysApp {
    public static final Log log = LogFactory.getLog("bcawatch", "bca-watch-log.properties");

    final BcaWatchConfig cfg = BcaWatchConfig.getConfig();
    final WatchWorkSpace ws;
    /**
     * Every constructor call overwrites this field; getApp builds an instance only when none
     * exists.
     */
    static BcaWatch app02 = null;

    public BcaWatch() {
        app02 = this;
        log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
        super.sinit();
        ws = new WatchWorkSpace(this);
    }

    public String getAppName() {
        return "bcawatch";
    }
    public static BcaWatch getApp() {
        if (app02 == null)
            app02 = new BcaWatch();
        return app02;
    }


    public boolean startWatcher() {
        ws.startWatcher();
        return true;
    }

    /**
     * Exceptions from the workspace are logged as fatal and turned into false.
     */
    public boolean stopWatcher() {
        try {
            ws.stopWatcher();
            return true;
        } catch (Exception ex) {
            log.fatal("%s on run<%s.stopBaseService> : %s.。",
                    ex.getClass().getSimpleName(), getClass().getSimpleName(), ex.toString());
            return false;
        }
    }


    public static void main(String[] args) {
        SGlobal.parseConfigArgs(args);
        Toolfunc.SystemDelayExit(5000, 0);
    }

    @Override
    public Log getLog() {
        return log;
    }

    @Override
    public JFrame getMainFrame() {
        return null;
    }

    @Override
    protected void prepareShutdown() {

    }

    @Override
    protected void mainLoopProc() {

    }

    @Override
    public String getRmiName() {
        // The RMI name "wfbase" differs from the app name "bcawatch" returned by getAppName.
        return "wfbase";
    }

    @Override
    protected String[] getEmbededPoClasses() {
        return new String[0];
    }

    @Override
    public boolean reloadConfig() {

        BcaWatchConfig.getConfig().reloadConfig();
        return true;
    }

}
