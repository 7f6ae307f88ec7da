/*
 * Stops one app named by its RMI URL. exec reads "/TargetAppUrl:", strips the prefix and takes the
 * host from the part before the last "/". With "/SafelyMode" it first waits up to "/MaxWait:"
 * seconds for bwe instances to wind down. shutdownOneApp then looks up the URL, calls shutdownApp
 * on an I_WfRemote, and polls the registry until the name stops resolving.
 */
package com.dormelio.tools.process;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.Naming;
import java.rmi.Remote;

/** for ProcessTool, shutdown one app given by "/TargetAppUrl:<rmi url>".
 * Only an app on the local host can be shut down.
* */
public class Proctool_ShutdownOneApp implements I_ProcessActImpl
{
    public static Log log = LogFactory.getLog();
    public ProcessTool tool;
    public Proctool_ShutdownOneApp(ProcessTool tool)
    {
        this.tool = tool;
    }
    @Override
    public void exec(String[] args)
    {
        boolean safelyMode = Stringtool.findStringFromArray(args, "/SafelyMode", true) != null;
        int maxWait = Numtool.parseInt(Stringtool.findFollowedStringFromArray(args, "/MaxWait:", true), 60);
        // The "*" pattern returns the whole matching arg with its prefix, which is why the prefix
        // is cut off below.
        String targetAppUrl = Stringtool.findStringFromArray(args, "/TargetAppUrl:*", true);
        if (Stringtool.isStringEmpty(targetAppUrl))
        {
            log.error("targetAppUrl null.");
            return;
        }
        targetAppUrl = targetAppUrl.substring("/TargetAppUrl:".length());
        int sepa = targetAppUrl.lastIndexOf("/");
        String hostAndPort;
        if(sepa != -1)
            hostAndPort = targetAppUrl.substring(0, sepa);
        else
            hostAndPort = targetAppUrl;
        StringBuffer host = new StringBuffer();
        int[] port = new int[]{0};
        Nettool.parseHostFromRmi(hostAndPort, host, port);
        if (!Nettool.isHostLocal(host.toString()))
        {
            log.error("app <%s> is not local, shutdown refused. Only host local can shutdown the app.", targetAppUrl);
            return;
        }
        if(safelyMode)
            safelyShutdownApp(targetAppUrl, maxWait);
        shutdownOneApp(targetAppUrl);
    }
    private void shutdownOneApp(String targetAppUrl)
    {
        // The inner catch logs lookup and remote errors with their call location; the outer one
        // covers anything else.
        try
        {
            Remote tempRemote = null;
            try
            {
                System.currentTimeMillis();
                if(SGlobal.debugLogEnable)
                    log.debug("Naming.lookup(%s)....", targetAppUrl);
                tempRemote = Naming.lookup(targetAppUrl);
                if (tempRemote == null)
                {
                    log.info("app <%s> not found.", targetAppUrl);
                    return;
                }
                if (!(tempRemote instanceof I_WfRemote))
                {
                    log.error("app <%s> is not instanceof %s. cannot shutdown.",
                        tempRemote, I_WfRemote.class.getName());
                    return;
                }
                I_WfRemote r = (I_WfRemote) tempRemote;
                log.info("I_WfRemote connection ready:<%s>.", targetAppUrl);
                // The result of shutdownApp is not used; success is judged by the lookup loop
                // below.
                r.shutdownApp();
                for(int i = 0; i < 30*100; i++)//最多300秒.
                {
                    Toolfunc.sleep(100);
                    Remote rm = null;
                    try
                    {
                        rm = Naming.lookup(targetAppUrl);
                    }
                    catch (Exception ex)
                    {
                        //-nop-
                    }
                    
                    // A lookup that throws leaves rm null, so an unbound or unreachable name
                    // counts as shut down. If all 3000 polls still find the app, the method ends
                    // without a message.
                    if(rm == null)
                    {
                        log.info("app <%s> shutdown ok.", targetAppUrl);
                        return;
                    }
                }
            }
            catch (Exception ex)
            {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            }
            
        }
        catch (Exception ex)
        {
            log.error(ex.toString(), ex);
        }
    }
    /** 等待所有正在处理的bwe实例完成,最多maxWait秒.
     */
    private void safelyShutdownApp(String targetAppUrl, int maxWait)
    {
        tool.checkBweClientReady();
        Ret ret = new Ret();
        // Asks the bwe server to wind down all of its instances, not only those of the target app.
        int instCount = tool.bweClientApi.safelyShutdownAllInstances(ret);
        for(int t = maxWait; t > 0; t--)
        {
            if(instCount <= 0)
                return;
            Toolfunc.sleep(1000);//一秒.
            int i = tool.bweClientApi.getInstanceCount(ret);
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
        return "ShutdownApp";
    }
    /**
     * Nothing to prepare: this action never uses the bca-base client, and the bwe client is
     * created on demand in safe mode.
     */
    @Override
    public void init()
    {
        
    }
    
}
