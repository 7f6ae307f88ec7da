/*
 * Runs a timed wait from the command line and can end it early when an RMI object answers. main
 * checks that there is at least one argument, exec reads the seconds and the options, and delay()
 * sleeps in 0.1-second ticks, optionally showing a DelayFrame progress window. Once per second,
 * when an RMI url was given, isRmiReady looks it up and may call heartBeat; on success the loop
 * calls Toolfunc.SystemDelayExit early, otherwise that call comes after the full wait. The frame
 * field is set only in GUI mode and is read back through getMainFrame and isGuiEnabled.
 */
package com.dormelio.tools.delay;

import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Rectangle;
import java.rmi.Naming;
import java.rmi.Remote;

import javax.swing.JFrame;

/**
 * 延时程序。
 * 用于需要延迟一个指定时长时间的执行环节。
 */
public class Delay extends AbstractSysApp {

    /**
     * Static, so it is created when the class loads; LogFactory returns its single shared Log and
     * calls initLog on it with an empty app name and this config file.
     */
    static final Log log = LogFactory.getLog("", "bca-log.properties");    
    
    /**
     * Delay Constructor
     *
     * 构造函数
     */
    public Delay() {
        super.sinit();        
    }

    /**
     * 主程序入口
     *
     * @param args
     */
    public static void main(String[] args) {

        // Runs before the argument-count check, so config arguments are parsed even when only the
        // usage text is printed.
        SGlobal.parseConfigArgs(args);

        if(args.length<1) {
            System.out.println("延迟程序：没有参数\n语法：\n");
            System.out.println(String.format("java %s nnn [/Ttitle] [/C] /RMI_WAIT:url /HEART_BEAT:[yes/no]\n"
                    + "nnn为延时时长，单位秒\n"
                    + "[/T]选项后附带对话框标题\n"
                    + "[/C]为纯控制台选项，无任何提示.\n"
                    + "如果有/HEART_BEAT:yes,则对rmi对象进行心跳测试才退出延迟。", Delay.class.getName()
            ));
            return;
        }

        Delay delay = new Delay();
        delay.exec(args);
    }

    /**
     * 开始执行延迟操作
     */
    private void exec(String[] args) {

        Nettool.initSocketFactory();
        super.shutdownOnSysFlag();
        String rmiReadyRequest = null;
        String heartBeatRequest = null;

        try {
            // The first argument must be whole seconds: "30" gives 300 ticks of 0.1 s, while a
            // non-number throws here and is reported at the catch below without any wait.
            int len = Integer.parseInt(args[0]);

            boolean isGuiMode = true;
            String title = "标题：等待";

            // Options are only looked for when there are two or more arguments, and each lookup
            // searches the whole args array, so their order does not matter.
            if (args.length >= 2) {
                // /C wins over /T: once /C is found the title is never read, and the console run
                // shows no frame.
                String s = Stringtool.findStringFromArray(args, "/C",true);
                if (s != null) {
                    isGuiMode = false;
                } else {
                    final String leading = "/T";
                    // A match such as "/TWaiting" keeps the text after the two-character prefix,
                    // here "Waiting".
                    s = Stringtool.findStringFromArray(args, leading+'*',true);
                    if (s != null) {
                        title = s.substring(leading.length());
                    }
                }

                /* 测试RMI连接是否就绪的请求。如果有此请求，则超时继续定时改为立即返回。*/
                final String leading = "/RMI_READY:";
                s = Stringtool.findStringFromArray(args, leading+'*',true);
                if(s!=null){
                    rmiReadyRequest = s.substring(leading.length());
                }

                /* 测试RMI是否就绪的请求，与/RMI_READY:作用相同。*/
                final String leading1 = "/RMI_WAIT:";
                // Looked up after /RMI_READY:, so if both are given the /RMI_WAIT: url is the one
                // used.
                s = Stringtool.findStringFromArray(args, leading1+'*',true);
                if(s!=null){
                    rmiReadyRequest = s.substring(leading1.length());
                }

                final String leading2 = "/HEART_BEAT:";
                s = Stringtool.findStringFromArray(args, leading2+'*',true);
                if(s!=null){
                    // Kept as raw text; it is turned into a boolean once per second in the delay
                    // loop.
                    heartBeatRequest = s.substring(leading2.length());
                }
            }

            delay(isGuiMode, title, len, rmiReadyRequest, heartBeatRequest);
        } catch (Exception ex) {
            // Any exception from parsing or from the wait ends exec after this message.
            System.out.println(String.format("异常信息：%s : %s\n.延迟放弃。请检查输入参数是否正确。（要求输入整数延迟时长，单位秒）",ex.getClass().getSimpleName(), ex.toString() ));
        }
    }
    /**
     * Stays null in console mode; getMainFrame and isGuiEnabled depend on that.
     */
    DelayFrame frame = null;

    /**
     * 开始特定的延迟操作
     *
     * @param isGuiMode    是否有GUI模式运行
     * @param title        标题
     * @param delayLen_sec 延时时长，单位秒
     */
    private void delay(boolean isGuiMode, String title, int delayLen_sec, String rmiReadyRequest, String heartBeatRequest) {

        long startTime = System.currentTimeMillis();

        if (isGuiMode) {
            // The message pane is kept only when an RMI url was given; otherwise DelayFrame
            // removes it.
            frame = new DelayFrame(title, rmiReadyRequest != null);
            Rectangle rect = Layouttool.getCenterBounds(600, 70);
            frame.setBounds(rect);
            frame.setTitle(title);
            frame.setVisible(true);
        }

        // Counts 0.1-second ticks: 30 s becomes 300, which is also the progress bar's maximum.
        final int delayLen_hms = delayLen_sec * 10;//延时时间，单位0.1秒

        if (isGuiMode) {
            assert frame!=null;
            frame.progressBar.setMaximum(delayLen_hms);
            frame.progressBar.setMinimum(0);
        }

        /*
            多层计数
         */
        int cntr_1s = 0;//1秒
        int cntr_5s = 0;//5秒
        // Each pass sleeps 100 ms, so the full wait takes at least delayLen_sec seconds plus the
        // probe time; a zero or negative length skips straight to the final log.
        for (int i = 0; i < delayLen_hms; i++) {
            Toolfunc.sleep(100);
            cntr_1s++;
            if (isGuiMode) {
                assert frame!=null;
                frame.progressBar.setValue(i);
                // Shows whole seconds already passed: at i = 299 of 300 ticks the bar reads
                // "29/30".
                frame.progressBar.setString(String.format("%d/%d", i / 10, delayLen_sec));
            }

            /* 1秒运行频率处理 */
            if (cntr_1s == 10) {

                /* 5秒运行频率处理 */
                boolean logEnable;
                // cntr_5s counts completed seconds, so logEnable is true on every fifth second and
                // the lookup dots print at most that often.
                if (++cntr_5s == 5) {
                    cntr_5s = 0;
                    logEnable = true;
                } else {
                    logEnable = false;
                }

                boolean heartBeatReqest = Numtool.parseBooleanEx(heartBeatRequest);//将是否心跳测试请求解析成true/false

                // With no url the loop never probes and always runs its full length.
                if (!Stringtool.isStringEmpty(rmiReadyRequest)) {
                    if (isRmiReady(rmiReadyRequest, logEnable, heartBeatReqest)) {
                        long now = System.currentTimeMillis();

                        log.info("RMI就绪，延时结束。 开始:%s,结束:%s，时长:%,d秒",
                                Timetool.getChineseTimeStr(startTime),
                                Timetool.getChineseTimeStr(now),
                                (now - startTime) / 1000);

                        // Called with a shorter first argument (500) than at the normal end
                        // (5000).
                        Toolfunc.SystemDelayExit(500,0);//rmi就绪，延迟结束
                    }
                }

                // Checked once per second, as it is once at the start of exec.
                super.shutdownOnSysFlag();
                cntr_1s = 0;
            }
        }
        //已到延迟最大时长，结束延迟
        long now = System.currentTimeMillis();
        log.info("延时结束。 开始:%s,结束:%s，时长:%,d秒",
                Timetool.getChineseTimeStr(startTime),
                Timetool.getChineseTimeStr(now),
                (now - startTime) / 1000);
        Toolfunc.SystemDelayExit(5000,0);
    }

    /**
     * 检验是否指定url已就绪。<p/>
     * 如有要求，则对查找到的RMI对象进行心跳测试。<p/>
     */
    private boolean firstTime = true;
    /**
     * Any exception (failed lookup, a bound object that is not an I_WfRemote, a failed heartBeat)
     * returns false, and the caller tries again a second later; firstTime makes the first debug
     * print show the full lookup and later ones only a dot.
     */
    private boolean isRmiReady(String url, boolean logEnable, boolean heartBeatReq) {
        Remote rmi = null;

        try {
            if (logEnable && SGlobal.debugLogEnable) {
                if (firstTime) {
                    System.out.print(String.format("Naming.lookup(%s)....", url));
                    firstTime = false;
                } else {
                    System.out.print('.');
                }
            }

            rmi = Naming.lookup(url);
            /* 增加心跳测试 */
            assert rmi!=null;
            if(heartBeatReq){
                // The cast is only made when a heartbeat is asked for; a plain lookup success is
                // enough otherwise.
                I_WfRemote wfr = (I_WfRemote) rmi;
                wfr.heartBeat();
            }

            log.info("Rmi ready:<%s>.", url);
            return true;
        } catch (Exception ex) {
            return false;
        }

    }

    /**
     * 返回日志对象
     * @return
     */
    public Log getLog() {
        return log;
    }

    public String getAppName() {
        return "Delay";
    }

    public String getRmiName() {
        return "";
    }

    public JFrame getMainFrame() {
        return frame;
    }

    /**
     * Left empty, as the waiting loop runs in delay() rather than in these hooks.
     */
    protected void mainLoopProc() {
    }

    protected void prepareShutdown() {
    }

    public boolean isGuiEnabled() {
        // True only after delay() has built the frame, which is never in /C mode.
        return frame != null;
    }

    public ClassPool getClassPool() {
        return ClassPool.getClassPool();
    }

    protected String[] getEmbededPoClasses() {
        return new String[0];
    }

    public boolean reloadConfig() {
        return true;
    }
}
