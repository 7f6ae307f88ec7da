/*
 * A named reentrant lock that, when the global lock-logging switch is on, logs each lock, try and
 * unlock with a short caller stack; unlock logs failures instead of throwing.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PxzReentrantLock extends ReentrantLock {
    static final Log log = LogFactory.getLog();
    final String     name;
    final long  tryLockWaitLen;

    public PxzReentrantLock(String name) {
        // Default wait for tryLockX is 30 seconds.
        this(name, 30);
    }


    public PxzReentrantLock(String name, long tryLockWaitLen) {
        this.name = name;
        this.tryLockWaitLen = tryLockWaitLen;
    }

        
    public boolean tryLockX() {
        boolean b = false;
        try {
            if (SGlobal.lockLogEnable) log.debug("tryLockX start--"+name+"--"+Toolfunc.getCallStack(3, 2));

            // The untimed tryLock grabs a free lock at once, even on a fair lock; only if it fails
            // does the timed call wait up to tryLockWaitLen seconds.
            b = super.tryLock() || super.tryLock(tryLockWaitLen, TimeUnit.SECONDS);

        } catch (InterruptedException ex) {
            // An interrupt during the wait is logged and returned as false.
            log.debug(ex.toString(), ex);
            b = false;
        }

        if (SGlobal.lockLogEnable) log.debug("tryLockX =<"+b+">--"+name+"--"+Toolfunc.getCallStack(3,2));
        return b;
    }


    @Override
    public void lock() {
        if (SGlobal.lockLogEnable) log.debug("lock start--"+name+"--"+Toolfunc.getCallStack(3, 2));

        super.lock();

        if (SGlobal.lockLogEnable) log.debug("lock ok--"+name+"--"+Toolfunc.getCallStack(3,2));
    }

    @Override
    public void unlock() {
        if (SGlobal.lockLogEnable) log.debug("unlock start--"+name+"--"+Toolfunc.getCallStack(3, 2));

        try {
            // Calling unlock without holding the lock throws IllegalMonitorStateException, which
            // is logged here and not passed on.
            super.unlock();

            if (SGlobal.lockLogEnable) log.debug("unlock ok--"+name+"--"+Toolfunc.getCallStack(3,2));
        } catch (Exception ex) {
            log.error(ex.toString(), ex);

            log.warn("unlock fail--" + name + "--" + Toolfunc.getCallStack(3, 2));
        }
    }
}
