/*
 * Sets the eight log mask flags of every process known to the base API through each process's RMI
 * remote object. exec parses the flags from the command-line arguments and fetches the process
 * map. It then calls setLogMasks for each process, which builds the RMI URL, looks up the remote
 * object and invokes setLoggerMask. The readiness check and its delayed exit sit in init, so exec
 * only asserts that the base API is ready. Errors for one process are logged without stopping the
 * others.
 */
package com.dormelio.tools.process.classic;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.dormelio.tools.process.I_ProcessActImpl;
import com.dormelio.tools.process.ProcessTool;

import java.rmi.Naming;
import java.rmi.Remote;
import java.util.Map;

/**
 * 设置进程的LOG掩码
 */
public class Proctool_SetLogMasks implements I_ProcessActImpl
{
    public static Log log = LogFactory.getLog();
    
    final ProcessTool tool;

    public Proctool_SetLogMasks(final ProcessTool tool)
    {
        this.tool = tool;
    }

    @Override
    public void exec(String[] args)
    {
        // Each value is the text after its prefix in args, parsed with the given default: seven
        // flags default to true and blogEnable to false, so a run with no flags enables every mask
        // except blog.
        boolean traceEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/traceEnable:"), true);
        boolean debugEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/debugEnabe:"), true);
        boolean sqlEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/sqlEnable:"), true);
        boolean flowGoEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/flowGoEnable:"), true);
        boolean flowScriptEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/flowScriptEnable:"), true);
        boolean instLiveEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/instLiveEnable:"), true);
        boolean infoEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/infoEnable:"), true);
        boolean blogEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/blogEnable:"), false);

        assert tool.baseApi.isReady();

        Ret ret = new Ret();
        // ret receives the call's status, and the map is keyed by Integer; only its values are
        // used.
        Map<Integer, WfProcessBean> processes = tool.baseApi.getAllProcesses(ret);

        assert ret.isRetSuccess() && processes != null;

        for (WfProcessBean p : processes.values())
        {
            setLogMasks(p, traceEnable, debugEnable, sqlEnable, flowGoEnable, flowScriptEnable, instLiveEnable, infoEnable, blogEnable);
        }
    }

    private void setLogMasks(WfProcessBean p, boolean traceEnable, boolean debugEnable, boolean sqlEnable, boolean flowGoEnable,
        boolean flowScriptEnable, boolean instLiveEnable, boolean infoEnable, boolean blogEnable)
    {
        // The URL is built from the process's IP, RMI port and RMI name as stored in the bean.
        String url = Nettool.getRmiUrl(p.getIp(), p.getRmiPort(), p.getRmiName());

        try
        {
            if (SGlobal.debugLogEnable)
            {
                log.debug("Naming.lookup(%s)....", url);
            }

            Remote r = Naming.lookup(url);

            assert r != null;

            if (r instanceof I_WfRemote)
            {
                I_WfRemote wfr = (I_WfRemote)r;

                // The returned SRDU is only logged through toString, so its content never changes
                // the loop.
                SRDU rdu = wfr.setLoggerMask(traceEnable, debugEnable, sqlEnable, flowGoEnable, flowScriptEnable, instLiveEnable, infoEnable, 
                    blogEnable);

                log.info("setLoggerMask <%s> : %s", url, rdu.toString());
            }
            else
            {
                log.warn("远程对象<%s>不是<%s>的实例,不能 setLoggerMask.", url, I_WfRemote.class.getName());
            }
        }
        catch (Exception ex)
        {
            // Catching Exception keeps one unreachable or failing process from aborting the
            // remaining iterations in exec.
            log.error(ex);
        }
    }

    @Override
    public String getActName()
    {
        return "SetLogMasks";
    }

    @Override
    public void init()
    {
        // Without a ready base API no process list can be fetched, so the program ends through a
        // delayed exit.
        if (tool.checkBaseApiReady() == null)
        {
            Toolfunc.SystemDelayExit(5000, 1);
        }
    }
}
