/*
 * An RMI socket factory. For outgoing sockets it maps the host through the PubConfig IP map and
 * swaps loopback for the host's own IP. Server sockets are bound to the configured RMI bind
 * address. A port in regPorts is used as given; for any other port, or port 0, the configured comm
 * ports are tried in order, and the code falls back to the requested port.
 */
package com.dormelio.pub.tools;

import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;
import java.util.List;
import java.util.SortedSet;

public class BcaRmiSocketFactory
extends RMISocketFactory
{
    static final Log log = LogFactory.getLog();

    public BcaRmiSocketFactory()
    {
        if (SGlobal.debugLogEnable)
            log.debug("use BcaRmiSocketFactory:%s", getClass().getName());
    }
    @Override
    public Socket createSocket(String host, int port)
    throws IOException
    {
        PubConfig cfg= PubConfig.getConfig();
        host= cfg.getIpMap(host);
        // The loopback text is compared only after the mapping, so a mapping that yields it is
        // also replaced.
        if("127.0.0.1".equals(host))host=Nettool.getMyHostIp();
        return new Socket(host, port);
    }
    @Override
    public ServerSocket createServerSocket(int port)
    throws IOException
    {
        PubConfig cfg= PubConfig.getConfig();
        String bindIP= Nettool.getRmiBindIp(cfg.getRmiBindIP());
        InetAddress iaddr= InetAddress.getByAddress(Nettool.splitIpAddr(bindIP));
        // Port 0 always takes the search path, even when 0 has been registered.
        if(!regPorts.contains(port) || port==0)
        {
            SortedSet<Integer> ports= cfg.getNextCommPorts(port);
            if(ports.isEmpty())
            {
                log.info("未配置RMI通信端口，采用系统自动分配。");
                return new ServerSocket(port,50, iaddr);
            }
            // The sorted set is tried in ascending order, and the first port that binds is
            // returned; a failed port is logged and the next one is tried.
            for(int nextport:ports)
            try
            {
            ServerSocket sock= new ServerSocket(nextport,50, iaddr);
            log.info("RMI使用通信端口：<%d>",nextport);
                return sock;
            }
            catch(BindException ex)
            {
                if (SGlobal.debugLogEnable)
                    log.debug("rmi:端口<%d>被跳过",nextport);
            }
            catch (IOException ex)
            {
                log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"
                +ex.getMessage(), ex);
            }
            // Reached when every candidate failed, so the code falls through to bind the requested
            // port, where 0 lets the system choose.
            log.info("找不到可用的RMI通信端口，采用系统自动分配。");
        }
        else
        {
            log.info("RMI使用注册端口：<%d>",port);
        }
        return new ServerSocket(port,50, iaddr);
    }
    /**
     * getRegPorts returns this live list, so callers register ports by adding to it before RMI
     * creates server sockets.
     */
    private final List<Integer> regPorts= new UniqueArrayList<Integer>();

    public List<Integer> getRegPorts()
    {
        return regPorts;
    }
}
