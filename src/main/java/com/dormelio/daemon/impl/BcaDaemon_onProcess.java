/*
 * Watches one target process over RMI and runs a configured sequence of rescue commands when it
 * stops answering. loadDaemonProperties reads the RMI URL, the timings and the numbered restStep
 * list under the target's key prefix, and writeDemoConfig writes a sample in that same key layout.
 * run loops forever: it sleeps, calls checkProcess, and counts consecutive failures. On the fourth
 * failure it runs runResueProcedures and starts a quiet period in which checks are skipped.
 * appInfoBean is shared between checkProcess, which fills it once, and runResueProcedures, which
 * clears it.
 */
package com.dormelio.daemon.impl;

import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.daemon.BcaDaemonConfig;
import com.dormelio.daemon.I_BcaDaemon;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Ostool;
import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfNativeInfoBean;
import com.dormelio.tools.createtool.CreateInstTool;
import com.dormelio.tools.delay.Delay;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 进程重启类。
 */
public class BcaDaemon_onProcess implements I_BcaDaemon {


    static final Log log = LogFactory.getLog();

    String target = "";
    String rmiUrl = "";
    /**
     * Matches the config default of 12 seconds.
     */
    int heartBeatPeriod_ms = 12000;
    /**
     * Replaced by loadDaemonProperties, whose config default of 36 seconds gives 36000 ms.
     */
    int heartSleepAtRescue_ms = 6000 * 5;

    /**
     * Holds the steps in ascending step number, which is the order runResueProcedures runs them.
     */
    final List<BcaResueProc> resueProcList = new ArrayList<BcaResueProc>();


    @Override
    public void loadDaemonProperties(BcaDaemonConfig cfg, String target) {

        this.target = target;

        // Keys carry the target as a prefix; for target "ivr" this reads "ivr.rmiUrl".
        rmiUrl = cfg.getString(target + ".rmiUrl", "");
        int heartBeatPeriod = cfg.getInteger(target + ".heartBeatPeriod", 12);
        // Config values are in seconds; 12 becomes 12000 ms.
        heartBeatPeriod_ms = heartBeatPeriod * 1000;


        int heartSleepAtRescue = cfg.getInteger(target + ".heartSleepAtRescue", 36);
        heartSleepAtRescue_ms = heartSleepAtRescue * 1000;


        String target_rest = target + ".restStep";
        int rest_idx = 1;
        // Reads restStep_1, restStep_2 and so on, stopping at the first index whose command is
        // missing or empty. If _1, _2 and _4 are defined, only two steps load.
        while (true) {

            BcaResueProc rp = readResueProc(cfg, target_rest, rest_idx);
            if (rp == null) break;
            resueProcList.add(rp);
            rest_idx++;
        }

    }


    private BcaResueProc readResueProc(BcaDaemonConfig cfg, String target_rest, int rest_idx) {

        // For target "ivr" and index 3 this gives "ivr.restStep_3".
        String leading = target_rest + "_" + rest_idx;

        String key = leading + ".command";

        // Returning null here ends the read loop in loadDaemonProperties.
        if (!cfg.containsKey(key)) return null;

        String command = cfg.getString(leading + ".command");
        if (command == null || command.isEmpty()) return null;

        boolean independentThreadFlag = Boolean.valueOf(cfg.getBoolean(leading + ".independentThreadFlag", false));

        return new BcaResueProc(rest_idx, independentThreadFlag, command);
    }

    public String getTarget() {
        return target;
    }


    public String getRmiUrl() {
        return rmiUrl;
    }

    public int getHeartBeatPeriod_ms() {
        return heartBeatPeriod_ms;
    }

    /**
     * Writes the keys loadDaemonProperties reads. heartSleepAtRescue is written as 15 seconds.
     */
    public void writeDemoConfig(BcaDaemonConfig cfg, String target) {

        cfg.saveProperty(target + ".className", this.getClass().getName());
        cfg.saveProperty(target + ".rmiUrl", "rmi://127.0.0.1:1099/ivr");
        cfg.saveProperty(target + ".heartBeatPeriod", 12);
        cfg.saveProperty(target + ".heartSleepAtRescue", 15);
        String target_rest = target + ".restStep";
        int rest_idx = 1;
        // Four steps are written, numbered 1 to 4 in run order. Only step 2 is flagged to run on
        // an independent thread, so steps 3 and 4 do not wait for it.
        writeRestProc(cfg, target_rest, rest_idx++, CreateInstTool.class.getName(), false
                , "/KillInst:__all__");
        writeRestProc(cfg, target_rest, rest_idx++, "com.dormelio.agent.ivr.IVR", true
                , "");
        writeRestProc(cfg, target_rest, rest_idx++, Delay.class.getName(), false
                , "500 /C /RMI_WAIT://127.0.0.1:1099/ivr /HEART_BEAT:true");
        writeRestProc(cfg, target_rest, rest_idx++, CreateInstTool.class.getName(), false
                , "/Flow:org.bca.ivr.iroot");


    }

    private void writeRestProc(BcaDaemonConfig cfg, String target_rest, int rest_idx, String clsName
            , boolean independentThreadFlag, String args) {
        String leading = target_rest + "_" + rest_idx;
        cfg.saveProperty(leading + ".independentThreadFlag", independentThreadFlag);
        // The command text is stored as one shell line. At rescue time it is written to a .sh file
        // and run with sh.
        String text = String.format("java  -Djava.security.policy=./policy.all %s %s", clsName, args);
        cfg.saveProperty(leading + ".command", text);
    }


    @Override
    public void run() {

        // Counts consecutive failed checks. It also selects the shorter sleep while failures are
        // pending.
        int errTimes = 0;


        long heartSleep_deadline = 0;
        while (true) {

            try {
                // After a failure the poll interval halves, from 12000 to 6000 ms. An interrupt
                // only cuts the sleep short; the loop goes on.
                Thread.sleep(errTimes == 0 ? heartBeatPeriod_ms : heartBeatPeriod_ms / 2);
            } catch (InterruptedException ertt) {
            }

            // heartSleep_deadline starts at 0, so the first check always runs. A rescue moves the
            // deadline forward by heartSleepAtRescue_ms.
            if (Timetool.nowTime > heartSleep_deadline) {  //急救后的静默期已过，进行心跳检测.

                boolean alive = checkProcess();
                if (!alive) {
                    errTimes++;

                    log.warn("进程<%s>诊断:第<%d>次错误:%s.", target, errTimes, Timetool.getSysTimestamp());
                    // With a 12 s period, a process that dies just after a good check fails at
                    // about +12 s, then +18, +24 and +30 s. Rescue then runs on the fourth
                    // failure, ignoring time spent inside checkProcess.
                    if (errTimes >= 4) {
                        log.warn("进程<%s>诊断:错误次数超限，运行急救程序:%s...", target, Timetool.getSysTimestamp());
                        runResueProcedures();

                        log.info("进程<%s>诊断:急救程序运行完毕:%s.", target, Timetool.getSysTimestamp());
                        heartSleep_deadline = Timetool.nowTime + this.heartSleepAtRescue_ms;

                        // Resetting the count restores the full sleep period during the quiet
                        // interval.
                        errTimes = 0;
                    }
                } else {
                    // Any success clears the count, so only consecutive failures lead to rescue.
                    errTimes = 0;
                }

            } else {
                log.debug("在 heartSleepAtRescue 时间区域，checkProcess被跳过...");
            }

            // Tested on every pass, including inside the quiet period. It is the loop's only way
            // out.
            if (Wftool.isBcaSysShutdownSignal()) {

                log.info("SystemShutdownFlag on bca_down_signal, shutdown ...");
                Toolfunc.sleep(1000);
                Toolfunc.SystemDelayExit(5000, 0);

            }

        }

    }


    /**
     * Cached runtime info of the watched application. Null means it is fetched on the next
     * successful check.
     */
    WfNativeInfoBean appInfoBean = null;

    private boolean checkProcess() {
        try {
            //按 rmiUrl 查找远程对象并发送心跳
            I_WfRemote r = (I_WfRemote) Naming.lookup(rmiUrl);
            assert r != null;
            r.heartBeat();

            // Fetched only once. If the remote call reports failure, it is tried again on the next
            // successful check.
            if(appInfoBean == null) {
                SRDU rdu = r.getAppNativeInfo();
                if(rdu.isRetSuccess()) {
                    appInfoBean = (WfNativeInfoBean) rdu.getRetObject();
                    log.info("应用<%s>运行期基本属性:<%s>",rmiUrl,appInfoBean);
                }
            }

            log.info("checkProcess ok:<%s>: %s", rmiUrl, Timetool.getSysTimestamp());
            return true;
        } catch (Exception ex) {
            log.error("checkProcess:" + rmiUrl + ": " + ex.getMessage(), ex);
            return false;
        }
    }


    private void runResueProcedures() {
        // Steps run strictly in list order. Whether a step blocks the next depends on its
        // independentThreadFlag.
        for (BcaResueProc p : resueProcList) {

            final AtomicBoolean finishedFlag = new AtomicBoolean(false);
            I_ProcessCallback cb = new I_ProcessCallback() {

                @Override
                public void onInputStream(String s) {

                }

                @Override
                public void onErrorStream(String s) {
                    log.warn("runResueProcedures err:" + s);
                }

                @Override
                public void onProcessFinish(String s, Object... args) {
                    log.info("runResueProcedures onProcessFinish:" + s);
                    finishedFlag.set(true);
                }

                @Override
                public void onProcessAbort(String s, Object... args) {
                    log.warn("runResueProcedures onProcessAbort:" + s);
                    finishedFlag.set(true);
                }

                @Override
                public void onRunningException(Exception e, Object... args) {
                    log.warn("runResueProcedures onRunningException:" + e);
                    finishedFlag.set(true);
                }

            };


            StringBuffer sb = new StringBuffer();
            log.info("\n\n\n\n--%s--运行急救项目(No.%d):--%s", Timetool.getSysTimeString(), p.getStep(), p);

            // For target "ivr" and step 2, this writes _bca_resue_ivr_2.sh in the start directory.
            // The file is overwritten on every rescue.
            String tname = String.format("_bca_resue_%s_%d.sh", target, p.getStep());
            String tempShellFileName = Systool.getStartDir() + File.separator + tname;
            Filetool.saveStringToTextFile(tempShellFileName, p.getCommand());

            final String[] args = new String[2];
            args[0] = "sh";
            args[1] = tempShellFileName;

            // For a step run on an independent thread, the logged time covers only launching the
            // script, not the script itself.
            long resueStepStart = System.currentTimeMillis();
            // Cleared before the script runs so the next successful check reads the restarted
            // server's info again.
            appInfoBean = null;  //急救程序运行后，需要重新读取服务器的进程相关参数。
            Ostool.runShell(
                    p.isIndependentThreadFlag(), Systool.getStartDir(), Long.MAX_VALUE, cb, sb, log, args);
            //注意当 isIndependentThreadFlag 是 true 时，启动脚本是异步非阻断运行的。
            log.info("--%s--急救项目(No.%d)完成.耗时:%,dms\n\n\n\n", Timetool.getSysTimeString(), p.getStep(), (System.currentTimeMillis() - resueStepStart));
        }


    }

}
