/*
 * Runs an activity's work on the workspace thread pool instead of the caller's thread, with
 * cancellation through a flag plus a thread interrupt. runActivity wraps the subclass hook
 * runInWorkThread in a task that counts itself in and out of the workspace's per-class thread
 * counter. The task also records its worker thread for cancelRunning, calls onActEnded after
 * normal completion and commits the activity afterwards.
 */
package com.dormelio.agent;

import com.dormelio.pub.pif.I_Cancelable;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 多线程运行的插件的基类。
 *
 */

public abstract class AbstractThreadRuntimeActivity extends AbstractAgentRuntimeActivity implements I_Cancelable {
    protected final AtomicBoolean cancelCommand = new AtomicBoolean(false);

    protected Thread activityThread = null;


    @Override
    public void runActivity() {

        Runnable r = new Runnable() {

            @Override
            public void run() {
                String sname = AbstractThreadRuntimeActivity.this.getClass().getSimpleName();
                try {
                    workSpace.incActThreadCounter(sname);
                    // Recorded before the work starts so cancelRunning can interrupt it. Until
                    // then a cancel only sets the flag, which runInWorkThread has to poll through
                    // isCancelFlag.
                    activityThread = Thread.currentThread();
                    runInWorkThread();
                    // Skipped when runInWorkThread throws; the exception is logged instead.
                    onActEnded();

                } catch (Exception ex) {
                    log.error(sname + " run: " + ex.getMessage(), ex);

                } finally {
                    // Decremented in finally so the counter for this class name drops back even
                    // when the work fails.
                    workSpace.decActThreadCounter(sname);
                }

                // Runs after the counter is released, whether the work succeeded or threw an
                // Exception.
                commitMe();
            }
        };

        // Returns as soon as the task is queued; the work and the commit happen later on a pool
        // thread.
        workSpace.getThreadPool().execute(r);


    }


    /**
     * 给子类用的启动入口函数。而不是在runActivity中
     *
     */
    protected abstract void runInWorkThread();

    /**
     * 当活动结束时调用。
     */
    protected void onActEnded() {
    }


    @Override
    public boolean cancelRunning() {
        cancelCommand.set(true);
        Thread t = activityThread;
        if (t != null) {
            t.interrupt();
        }
        return true;
    }

    @Override
    public boolean isCancelFlag() {
        return cancelCommand.get();
    }
}
