/*
 * Stops every process registered with bca-base, apart from bca-base itself, newest registration
 * first, and then stops bca-base. exec goes ahead only when the configured bca-base host is local.
 * With "/SafelyMode" it first asks the bwe server to wind down its instances and waits up to
 * "/MaxWait:" seconds. shutdownAllProcess then sets the system shutdown flag and stops each
 * process over RMI. It polls bca-base until that process is gone before moving on, and finally
 * stops bca-base. init has to run before exec because exec uses tool.baseApi as a connected
 * client.
 */
package com.dormelio.tools.process;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfProcessReg;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.base.BcaBase;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.TreeMap;

/** for ProcessTool, shutdown all processes.
 * */
public class Proctool_ShutdownAll implements I_ProcessActImpl
{
    public static Log log = LogFactory.getLog();
    public ProcessTool tool;
    public Proctool_ShutdownAll(ProcessTool tool)
    {
        this.tool = tool;
    }
    @Override
    public void exec(String[] args)
    {
        // The flag anywhere in args turns on the instance wind-down step.
        boolean safelyMode = Stringtool.findStringFromArray(args, "/SafelyMode", true) != null;
        // 60 is the fallback value handed to Numtool.parseInt for the "/MaxWait:" text.
        int maxWait = Numtool.parseInt(Stringtool.findFollowedStringFromArray(args, "/MaxWait:", true), 60);
        PubConfig cfg = PubConfig.getConfig();
        String server = cfg.getActiveServerHost("bca-base");
        StringBuffer host = new StringBuffer();
        int[] port = new int[]{0};
        // host and port are filled in by the callee; the port uses a one-element array so it can
        // be written back.
        Nettool.parseHostFromRmi(server, host, port);
        // Only the host decides; the parsed port isn't used here.
        if (!Nettool.isHostLocal(host.toString()))
        {
            log.error("server <%s> is not local, shutdown refused. Only server host can shutdown bca system.", server);
            return;
        }
        if(safelyMode)
            this.safelyShutdownAllInstances(maxWait);

        shutdownAllProcess();
    }
    /** 按注册时间从后到前,一个应用一个应用关闭,最后关闭bca-base. <BR>
    每个应用最多等待300秒. */
    private void shutdownAllProcess()
    {
        // Relies on init having connected baseApi; the assert runs only when assertions are
        // enabled.
        assert tool.baseApi.isReady();
        Ret ret = new Ret();
        tool.baseApi.setSystemShutdownFlag();//设置系统关闭标记.
        Map<Integer, WfProcessBean> processes = tool.baseApi.getAllProcesses(ret);
        TreeMap<Long, WfProcessBean> processesByRegTime = new TreeMap<Long, WfProcessBean>();
        assert ret.isRetSuccess() && processes != null;
        for(WfProcessBean p : processes.values())//to: not bca-base.
        {
            if(p.getMainClass().equals(BcaBase.class.getName()))
                continue;
            
            // Registration times can collide, and bumping the key by one until it is free keeps
            // every process: two at 1000 become keys 1000 and 1001.
            long t = p.getRegTime();
            while(processesByRegTime.containsKey(t))
                t++;
            processesByRegTime.put(t, p);
        }
        // The label lets a confirmed shutdown jump straight to the next process.
        loop:
        while(!processesByRegTime.isEmpty())
        {
            // lastKey is the newest registration, so processes stop in reverse registration order.
            Long key = processesByRegTime.lastKey();
            assert key != null;
            WfProcessBean p = processesByRegTime.remove(key);
            assert p != null;
            shutdownProcess(p);
            // 30*100 = 3000 polls with a 100 ms sleep each give the 300-second limit per app.
            for(int i = 0; i < 30*100; i++)
            {
                Toolfunc.sleep(100);
                WfProcessBean b = tool.baseApi.getProcess(p.getProcessId(), ret);
                // A process counts as stopped once bca-base no longer returns it.
                if(b == null) //already shutdown.
                    continue loop;
            }
            // After a timeout the loop goes on to the next process instead of stopping.
            log.warn("shutdown Process <%s(%s)> timeout.", p.getIp(), p.getProcessName());
        }
        log.info("all bca processes shutdowned.");
        Toolfunc.sleep(5000);//here by we can shutdown bca-base.
        try
        {
            // bca-base is stopped through the client's wfbaseApi rather than through
            // shutdownProcess.
            tool.baseApi.wfbaseApi.shutdownApp();//最后中止bca-base.
        }
        catch (RemoteException e)
        {
            log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(), e);
        }
    }
    /**  若有正在处理的bwe任务,等待其完成(最多maxWait秒),再进行处理.
     */
    private void safelyShutdownAllInstances(int maxWait)
    {
        tool.checkBweClientReady();
        Ret ret = new Ret();
        // Returns the count of instances still running, which the loop then polls once per second.
        int instCount = tool.bweClientApi.safelyShutdownAllInstances(ret);
        // With maxWait 3 and counts 2, 2, 0: the first turn sees no change, and the second sees 0,
        // logs it and returns after two seconds.
        for(int t = maxWait; t > 0; t--)
        {
            if(instCount <= 0)
                return;
            Toolfunc.sleep(1000);//一秒。
            int i = tool.bweClientApi.getInstanceCount(ret);
            // Logs only when the count changes, so a steady count writes no repeated lines.
            if(i != instCount)
            {
                instCount = i;
                log.info("instCount:%d", i);
                if(instCount <= 0)
                    return;
            }
        }
        log.info("safelyShutdownAllInstances timeout.");
    }
    @Override
    public String getActName()
    {
        return "ShutdownAll";
    }
    /** 关闭每个可以关闭的应用. <BR>
    强行对已经注册的WfProcess进行关闭操作.
    */
    private void shutdownProcess(WfProcessBean wfProcess)
    {
        String url = Nettool.getRmiUrl(wfProcess.getIp(), wfProcess.getRmiPort(), wfProcess.getRmiName());
        try
        {
            if(SGlobal.debugLogEnable)
                log.debug("Naming.lookup(%s)....", url);
            Remote r = Naming.lookup(url);
            assert r != null;
            // A remote object that implements both interfaces takes this branch, with its 5-second
            // delay.
            if(r instanceof I_WfProcessReg)
            {
                I_WfProcessReg wfr = (I_WfProcessReg) r;
                log.info("WfProcessReg will delay 5 seconds to shutdown :"+wfr);
                Toolfunc.sleep(5000);
                SRDU rdu = wfr.shutdownApp();
                log.info("shutdown <%s> : %s", url, rdu.toString());
            }
            else if(r instanceof I_WfRemote)
            {
                I_WfRemote wfr = (I_WfRemote) r;
                SRDU rdu = wfr.shutdownApp();
                log.info("shutdown <%s> : %s", url, rdu.toString());
            }
            else
            {
                log.warn("远程对象<%s>不是<%s>的实例,不能shutdown.", url, I_WfRemote.class.getName());
            }
        }
        catch (Exception ex)
        {
            // Lookup and remote failures are logged here, and the caller keeps polling bca-base
            // for this process.
            log.error(ex);
        }
        
    }
    @Override
    public void init()
    {
        // A failed connection leads to Toolfunc.SystemDelayExit with status 1.
        if (tool.checkBaseApiReady() == null)
        {
            Toolfunc.SystemDelayExit(5000, 1);
        }
    }
    
}
