/*
 * A lazily created singleton RMI socket factory for the client side only. Before each outgoing
 * socket it checks the applet's address as seen by the server against the inner-net patterns; if
 * the address does not match, the target host is replaced by its registered mapping, when one
 * exists. Setup is done with analInnerNetIpPatterns, setMyIpAtServer and addIpMap, and it affects
 * only sockets created afterwards. Until patterns are set, every address counts as outside, so
 * mapping is always attempted. createServerSocket always throws.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * applet中使用的RMI socket工厂，按登记的映射转换IP地址。
 */
public class BcaRmiSocketFactory_onApplet
extends RMISocketFactory
{
    static final Log log = LogFactory.getLog();
    private static BcaRmiSocketFactory_onApplet inst;
    /**
     * Synchronized, so concurrent first calls cannot create two instances.
     */
    public synchronized static BcaRmiSocketFactory_onApplet getInst()
    {
        if(inst==null)
        {
            inst= new BcaRmiSocketFactory_onApplet();
        }
        return inst;
    }
    private final Map<String,String> ipMaps= new HashMap<String,String>();
    private List<Pattern> innerNetIpPatterns=null;
    String myIpAtServer ="";
    private BcaRmiSocketFactory_onApplet()
    {
        if (SGlobal.debugLogEnable)
            log.debug("use BcaRmiSocketFactory:%s", getClass().getName());
    }
    @Override
    public Socket createSocket(String host, int port)
    throws IOException
    {
        // Each call reads the current patterns and address, so changes to them take effect on the
        // next socket.
        if(!isInnerNetIp(myIpAtServer))
        {
            String s= ipMaps.get(host);
            // A missing or empty mapping leaves the host unchanged and only logs the fact.
            if(!Stringtool.isStringEmpty(s))
            {
                log.info("applet<%s>在外网，启动rmi ip 映射: %s->%s"
                    ,myIpAtServer
                    ,host,s);
                host= s;
            }
            else
                log.info("applet<%s>在外网，但未找到ip映射登记。"
                    ,myIpAtServer);
        }
        else
            log.info("applet<%s>在内网，不启动ip映射。"
                    ,myIpAtServer);
        return new Socket(host, port);
    }
    /* 不引用rmi的不用实现它
    */
    @Override
    public ServerSocket createServerSocket(int port)
    throws IOException
    {
        throw new UnsupportedOperationException("applet中不支持.");
    }
    public void addIpMap(String srcIP, String destIP)
    {
        // A destination containing letters is treated as a host name and resolved to an IP before
        // it is stored. If resolution fails, the error is logged and the name itself is stored.
        if(Stringtool.isStringHasAlphabet(destIP))
        {
            try
            {
                // This value returns early, so no mapping for srcIP is stored or replaced.
                if("extern_ip".equals(destIP))
                {
                    return;
                }
                InetAddress iaddr= InetAddress.getByName(destIP);
                String destIPa= Nettool.getHostIp(iaddr);
                log.info("addIpMap:%s->%s->%s",srcIP,destIP,destIPa);
                destIP=destIPa;
            }catch(Exception ex)
            {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            }
        }
        else
            log.info("addIpMap:%s->%s",srcIP,destIP);
        ipMaps.put(srcIP, destIP);
    }
    public String getIpMap(String srcIP)
    {
        String s= ipMaps.get(srcIP);
        // A null or empty mapping gives back srcIP, so callers always get a usable host.
        return (s==null||s.isEmpty())?srcIP:s;
    }
    public boolean isInnerNetIp(String ip)
    {
        return innerNetIpPatterns==null?false:Regxtool.isStringMatch(ip, innerNetIpPatterns);
    }
    public void analInnerNetIpPatterns(String patternText)
    {
        // Replaces the whole pattern list instead of adding to it.
        innerNetIpPatterns= Regxtool.compileMultiRegularX2(patternText, true, false);
    }

    public String getMyIpAtServer()
    {
        return myIpAtServer;
    }

    public void setMyIpAtServer(String myIpAtServer)
    {
        this.myIpAtServer= myIpAtServer;
    }
}
