/*
 * A thread that starts a child process, here always "java -version" with stderr merged into
 * stdout, and hands it to a ProcessMonitorThread together with the shared shutDownFlag. It then
 * polls the output until that flag becomes true. Output is read in non-blocking chunks sized by
 * available() and is only written to the debug log. The runner is its own callback, and its
 * callback methods have empty bodies, so finishing or failing has no effect beyond the log and the
 * return value.
 */
package com.dormelio.daemon.classic;

import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.daemon.po.DistProcessExecReg;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.util.ProcessMonitorThread;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class W_ProcessRunner extends Thread implements I_ProcessCallback {
    public static final Log log = LogFactory.getLog();

    final DistProcessExecReg reg;

    /**
     * Shared with ProcessMonitorThread. The polling loop in runProcess ends only once this flag is
     * true, and this class only reads it.
     */
    final AtomicBoolean shutDownFlag = new AtomicBoolean();

    final ProcessBuilder builder;

    public W_ProcessRunner(DistProcessExecReg reg) {
        this.reg = reg;

        this.builder = new ProcessBuilder( "java", "-version");

        // 合并标准错误流和标准输出流
        this.builder.redirectErrorStream(true);
    }

    @Override
    public void run() {
        Process process;
        try {

            // If starting the process or the monitor throws, the error is logged and run returns
            // without polling.
            process = builder.start();


            ProcessMonitorThread mt = new ProcessMonitorThread(process, shutDownFlag);

            mt.start();

        } catch (Exception ex) {
            log.error(ex);

            return;
        }
        runProcess(process, shutDownFlag, this, new StringBuffer());

    }


    /**
     * 运行进程。
     *
     * @param process
     * @param callback
     * @return 返回成功标识。
     */
    private boolean runProcess(Process process,
                               AtomicBoolean shutDownFlag,
                               I_ProcessCallback callback,
                               StringBuffer info) {

        try {
            StringBuilder sb = new StringBuilder();
            InputStream stream = process.getInputStream();

            // Polls every 100 ms; an interrupt only cuts one wait short.
            do {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex1) {
                }
                readProcessOutput(stream);

            } while (!shutDownFlag.get());

            // A last read after 200 ms picks up output written just before the flag was set.
            Thread.sleep(200);
            readProcessOutput(stream);

            if (!shutDownFlag.get())
                process.destroy();

            if (SGlobal.debugLogEnable)
                log.debug("process:(%s), response:(%s)", process, sb.toString());

            // Any Throwable from the callback is rethrown unchanged. An Exception rethrown here is
            // then caught by the outer handler, which calls onRunningException.
            if (callback != null)
                try {
                    callback.onProcessFinish(sb.toString());
                } catch (Throwable e) {
                    throw e;
                }
            return true;
        } catch (Exception ex) {

            info.append(ex.toString());
            log.error(ex.toString());
            if (callback != null) {
                try {
                    callback.onRunningException(ex);
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        return false;
    }

    @Override
    public void onProcessFinish(String response, Object... args) {

    }

    @Override
    public void onProcessAbort(String response, Object... args) {

    }

    @Override
    public void onRunningException(Exception ex, Object... args) {

    }

    /**
     * 读取返回流。
     *
     * @param stream
     */
    private void readProcessOutput(InputStream stream) {
        try {
            // available() gives the number of bytes readable without blocking. For example, 12
            // pending bytes allocate a 12-byte buffer that one read fills. With 0 pending it
            // returns at once, so an idle stream never blocks the loop.
            int bufBytes = stream.available();
            if (bufBytes <= 0)
                return;
            byte[] ibuf = new byte[bufBytes];

            int c = stream.read(ibuf);

            // The stream is closed only when read reports end of stream.
            if (c != -1) {
                if (SGlobal.debugLogEnable)
                    log.debug(new String(ibuf));

                return;
            }

            stream.close();

        } catch (IOException ex) {
            log.error(ex);
        }

    }

    @Override
    public void onInputStream(String text) {

    }

    @Override
    public void onErrorStream(String text) {

    }
}
