/*
 * Runs a headless daemon process. main parses the config arguments, builds the app, starts the
 * workspace's watcher tasks and binds a DaemonApi_Impl remote object into the RMI registry under
 * the name from getRmiName. It then blocks in mainRunningLoop, and afterwards unbinds, stops the
 * watchers, unregisters and exits after a delay. The constructor records itself in a static field
 * so getApp hands back that instance, and it calls sinit before creating the workspace.
 * Configuration comes from the BcaDaemonConfig singleton, whose loading also instantiates the
 * watcher targets that the workspace later launches.
 */
package com.dormelio.daemon;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;

import javax.swing.JFrame;

public class BcaDaemonApp extends AbstractSysApp {
    public static Log log = LogFactory.getLog("daemon", "daemon-log.properties");

    final BcaDaemonConfig cfg = BcaDaemonConfig.getConfig();
    final BcaDaemonWorkSpace ws;
    /**
     * Every constructor call overwrites this field; getApp builds a new instance only when none
     * exists yet.
     */
    static BcaDaemonApp app02 = null;
    DaemonApi_Impl api_Impl;

    public BcaDaemonApp() {
        app02 = this;
        log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
        super.sinit();
        ws = new BcaDaemonWorkSpace(this);
    }

    public String getAppName() {
        return "bcadaemon";
    }

    public static BcaDaemonApp getApp() {
        if (app02 == null)
            app02 = new BcaDaemonApp();
        return app02;
    }


    public boolean startWatcher() {
        ws.startWatcher();
        return true;
    }

    /**
     * Stops the workspace, unbinds the RMI name and unregisters the process. Any exception is
     * logged as fatal and reported as false, so callers never see a throw.
     */
    public boolean stopWatcher() {
        try {
            ws.stopWatcher();
            closeRmiServer();
            log.info("timer stopped.");
            app02.unregProcess();
            return true;
        } catch (Exception ex) {
            log.fatal("%s on run<%s.stopBaseService> : %s.。",
                    ex.getClass().getSimpleName(), getClass().getSimpleName(), ex.toString());
            return false;
        }
    }

    public boolean closeRmiServer() {
        try {
            String jndiName = getRmiName();
            Naming.unbind(jndiName);
            log.info("wf-daemon 远程对象绑定已释放:<%s>。", jndiName);
            return true;
        } catch (Exception ex) {
            log.fatal("%s on run<%s.stopBaseService> : %s.。",
                    ex.getClass().getSimpleName(), getClass().getSimpleName(), ex.toString());
            return false;
        }
    }

    public static void main(String[] args) {
        SGlobal.parseConfigArgs(args);

        // The order of these steps matters: watchers start before the remote object is bound, and
        // teardown begins only when mainRunningLoop returns.
        BcaDaemonApp appx = new BcaDaemonApp();
        appx.startWatcher();
        appx.startRmiService();
        appx.mainRunningLoop();
        appx.stopRmiServer();
        appx.stopWatcher();
        appx.unregProcess();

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
        return "bcadaemon";
    }

    @Override
    public ClassPool getClassPool() {
        return classPool;
    }

    @Override
    public boolean isGuiEnabled() {
        return false;
    }

    @Override
    public boolean reloadConfig() {

        BcaDaemonConfig.getConfig().reloadConfig();
        return true;
    }

    boolean startRmiService() {
        try {
            AbstractApp.loadSecurityManager();
            shutdownOnSysFlag();

            String url = PubConfig.getConfig().getActiveServerHost("bca-daemon");

            Nettool.getRmiRegistry(url);

            String wholeURL = url + "/" + getRmiName();
            log.info("wf-daemon 远程对象绑定开始：<%s>....", wholeURL);

            api_Impl = new DaemonApi_Impl(this, wholeURL );

            Naming.rebind(wholeURL, api_Impl);

            log.info("wf-daemon 远程对象绑定成功：<%s>:%s\n....BCA守护服务就绪。", wholeURL, api_Impl);

            // Registration with the base service happens only after a successful bind, using the
            // same host url.
            regMyAppToBcaBase(url);

            return true;
        } catch (Exception ex) {
            String s = String.format("rmi错误:%s", ex.getMessage());
            log.fatal(s, ex);
        }
        return false;
    }

    @Override
    protected String[] getEmbededPoClasses() {
        return new String[0];
    }


    /**
     * Does the same unbind as closeRmiServer but logs failures at error level instead of fatal.
     */
    private boolean stopRmiServer() {
        try{
            String jndiName = getRmiName();
            Naming.unbind(jndiName);
            log.info("wf-daemon 远程对象绑定已释放:<%s>。", jndiName);
            return true;
        }catch (Exception ex){
            log.error("%s : %s", ex.getClass().getName(), ex.toString());
            return false;
        }
    }

}
