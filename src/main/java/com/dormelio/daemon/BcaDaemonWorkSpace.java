/*
 * Hands each configured I_BcaDaemon to Wftool.invokeLater and then starts itself as a thread,
 * whose run body returns immediately.
 */
package com.dormelio.daemon;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

public class BcaDaemonWorkSpace extends Thread {
    public static final Log log = LogFactory.getLog();

    final BcaDaemonApp app;
    final BcaDaemonConfig cfg;

    public BcaDaemonWorkSpace(BcaDaemonApp app){
        this.app  = app;
        this.cfg = BcaDaemonConfig.getConfig();
    }

    /**
     * Call this only once: Thread.start throws IllegalThreadStateException on a second call.
     */
    public void startWatcher(){
        for (I_BcaDaemon w : cfg.cfgBean.watererTargets) {
            Wftool.invokeLater(w);
        }
        start();
    }

    public void stopWatcher(){
    }

    final Ret ret = new Ret();
    public void run(){
    }
}
