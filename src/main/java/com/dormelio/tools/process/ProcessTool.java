/*
 * Command-line tool that runs one named process-management action. main parses config args, then
 * builds the tool, whose constructor registers each action under its getActName. parseAndExec then
 * takes the "/act:" value, looks up the action and calls init followed by exec. Actions receive
 * the tool and reach the bca-base and bwe servers through its lazily created baseApi and
 * bweClientApi clients. These are set up by checkBaseApiReady and checkBweClientReady, which
 * return null when a connection can't be made. The AbstractSysApp hooks are empty or return fixed
 * values.
 */
package com.dormelio.tools.process;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractSysApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.dormelio.tools.process.classic.Proctool_SetLogMasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

/** 进程管理客户端.包括中止所有进程等功能. <BR>
 * */
public class ProcessTool extends AbstractSysApp
{
    public static Log log = LogFactory.getLog("ProcessTool", "bca-log.properties");
    /**
     * Keyed by action name; a later put with the same name would replace the earlier entry.
     */
    final Map<String, I_ProcessActImpl> knowdActs = new HashMap<String, I_ProcessActImpl>();
    public ProcessTool()
    {
        // Stack-printing levels come from PubConfig before any action is registered or run.
        log.setStackLogLevel(PubConfig.getConfig().getLogLevelsForStackPrinting());
        I_ProcessActImpl t = new Proctool_ShutdownAll(this);
        // Registered names are "ShutdownAll", "ShutdownApp" and "SetLogMasks"; these are the
        // accepted "/act:" values.
        this.knowdActs.put(t.getActName(), t);
        
        t = new Proctool_ShutdownOneApp(this);
        this.knowdActs.put(t.getActName(), t);

        t = new Proctool_SetLogMasks(this);
        this.knowdActs.put(t.getActName(), t);
    }
    @Override
    public String getAppName()
    {
        return "ProcessTool";
    }
    /**
     * Shared with the actions; stays null until checkBaseApiReady first runs and is then reused.
     */
    public WfBaseClientApi baseApi = null;
    public BweClientApi bweClientApi = null;
    
    /**
     * Creates the client on the first call and returns it at once if it is already ready.
     * Otherwise it tries connectServer once and returns the client only if it has become ready,
     * else null. The field keeps the client in either case.
     */
    public WfBaseClientApi checkBaseApiReady()
    {
        if (baseApi == null)
        {
            baseApi = new WfBaseClientApi();
        }
        if (baseApi.isReady())
        {
            return baseApi;
        }
        baseApi.connectServer();
        WfBaseClientApi bca = baseApi.isReady() ? baseApi : null;
        return bca;
    }
    
    /**
     * Same create, connect and check pattern as checkBaseApiReady, here for the bwe client.
     */
    public BweClientApi checkBweClientReady()
    {
        if (bweClientApi == null)
        {
            bweClientApi = new BweClientApi();
        }
        if (!bweClientApi.isReady())
        {
            bweClientApi.connectServer();
        }
        BweClientApi bca = bweClientApi.isReady() ? bweClientApi : null;
        return bca;
    }
    StringBuffer info = new StringBuffer();
    List<String> failedVarList = new ArrayList<String>();

    /** the main entry of the application <br>
    */
    public static void main(String[] args)
    {
        // Runs before the tool is built, so any settings it takes from args are in place before
        // the constructor runs.
        SGlobal.parseConfigArgs(args);
        ProcessTool appx = new ProcessTool();
        log.info("ProcessTool start.");
        appx.parseAndExec(args);
        log.info(appx.getClass().getName()+" shutdown.\n");
        // Exit status is 0 whether or not the action succeeded.
        Toolfunc.SystemDelayExit(5000, 0);
    }
    @Override
    protected void prepareShutdown()
    {
    }
    @Override
    protected void mainLoopProc()
    {
    }
    @Override
    public String getRmiName()
    {
        return "demo";
    }
    @Override
    protected String[] getEmbededPoClasses()
    {
        return new String[0];
    }
    /** 主操作函数: 按"/act:"找到操作, 依次调用init/exec. <BR>
    */
    private void parseAndExec(String[] args)
    {
        // Returns the text after "/act:"; for args {"/act:ShutdownAll"} that is "ShutdownAll".
        String act = Stringtool.findFollowedStringFromArray(args, "/act:", true);
        if (act == null)
        {
            log.error("\"/act:\" not found in args. nothing to do.");
            return;
        }
        // The map lookup is exact and case-sensitive, so "shutdownall" finds no action.
        I_ProcessActImpl actImpl = knowdActs.get(act);
        if (actImpl != null)
        {
            actImpl.init();
            actImpl.exec(args);
            return;
        }
        // Lists the registered names joined with "," so the user sees the valid choices.
        log.error("unknown act:%s" + ". \nPlease select BCA known acts:%s", act,
            Toolfunc.listArray(knowdActs.keySet().toArray(), ","));
    }
    @Override
    public Log getLog()
    {
        return log;
    }
    @Override
    public JFrame getMainFrame()
    {
        return null;
    }
    @Override
    public boolean reloadConfig()
    {
        return true;
    }
    
}
