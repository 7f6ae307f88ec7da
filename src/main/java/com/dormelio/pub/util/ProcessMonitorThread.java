/*
 * Watches a child process on its own thread: run blocks until the process exits, logs the exit
 * value when debug logging is on, then sets the shared flag for other threads to poll.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProcessMonitorThread extends Thread {
    static Log log = LogFactory.getLog();

    final AtomicBoolean procShutdown;
    final Process       proc;

    public ProcessMonitorThread(Process proc, AtomicBoolean shutDownFlag) {
        this.proc = proc;
        this.procShutdown = shutDownFlag;
        assert proc != null;
        assert shutDownFlag != null;
    }

    @Override
    public void run() {
        try {
            // An interrupt before the exit leaves the flag unset.
            int exitval = proc.waitFor();
            if (SGlobal.debugLogEnable) log.debug("proc %s ended. Exit value: %d", proc, exitval);
            procShutdown.set(true);
        } catch (InterruptedException ignore) {
        }
    }
}
