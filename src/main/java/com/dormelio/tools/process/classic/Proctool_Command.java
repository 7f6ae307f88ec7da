/*
 * Fetches every process known to the base API and sets the same eight log mask flags on each one
 * over RMI. exec reads the flags from the command-line arguments and gets the process map. It then
 * passes each process to setLogMasks, which looks up that process's remote object and calls
 * setLoggerMask on it. Base API readiness is checked once in the constructor, and a failed check
 * leads to a delayed exit, so exec only asserts readiness. A failure for one process is logged,
 * and the loop goes on with the next.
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
 * Sets the log masks of all known processes over RMI.
 */
public class Proctool_Command implements I_ProcessActImpl
{
    public static Log log = LogFactory.getLog();

    /**
     * Shared process tool whose baseApi supplies the process list; it is set once in the
     * constructor.
     */
    final ProcessTool tool;

    public Proctool_Command(final ProcessTool tool)
    {
        this.tool = tool;

        // A null result means no process list can be fetched, so the program is sent to a delayed
        // exit instead of carrying on.
        if (tool.checkBaseApiReady() == null)
        {
            Toolfunc.SystemDelayExit(5000, 1);
        }
    }

    @Override
    public void exec(String[] args)
    {
        // Each flag is the text after its prefix in args, such as /traceEnable:, parsed with the
        // second argument as default; every flag here defaults to true, so a run with no flags
        // enables all eight masks.
        boolean traceEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/traceEnable:"), true);
        boolean debugEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/debugEnabe:"), true);
        boolean sqlEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/sqlEnable:"), true);
        boolean flowGoEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/flowGoEnable:"), true);
        boolean flowScriptEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/flowScriptEnable:"), true);
        boolean instLiveEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/instLiveEnable:"), true);
        boolean infoEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/infoEnable:"), true);
        boolean blogEnable = Numtool.parseBoolean(Stringtool.findFollowedStringFromArray(args, "/blogEnable:"), true);

        assert tool.baseApi.isReady();

        Ret ret = new Ret();
        Map<Integer, WfProcessBean> processes = tool.baseApi.getAllProcesses(ret);

        // Assertions are checked only when the JVM runs with -ea; without that, a failed fetch is
        // not stopped here.
        assert ret.isRetSuccess() && processes != null;

        for (WfProcessBean p : processes.values())
        {
            setLogMasks(p, traceEnable, debugEnable, sqlEnable, flowGoEnable, flowScriptEnable, instLiveEnable, infoEnable, blogEnable);
        }
    }

    private void setLogMasks(WfProcessBean p, boolean traceEnable, boolean debugEnable, boolean sqlEnable, boolean flowGoEnable,
        boolean flowScriptEnable, boolean instLiveEnable, boolean infoEnable, boolean blogEnable)
    {
        String url = Nettool.getRmiUrl(p.getIp(), p.getRmiPort(), p.getRmiName());

        try
        {
            if (SGlobal.debugLogEnable)
            {
                log.debug("Naming.lookup(%s)....", url);
            }

            // Naming.lookup throws on an unreachable registry or an unbound name, and the catch
            // below turns that into a logged error for this process only.
            Remote r = Naming.lookup(url);

            assert r != null;

            // Only objects implementing I_WfRemote accept setLoggerMask; any other bound object is
            // logged as a warning and skipped.
            if (r instanceof I_WfRemote)
            {
                I_WfRemote wfr = (I_WfRemote)r;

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
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
