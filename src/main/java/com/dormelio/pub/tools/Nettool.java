/*
 * Collects static network helpers around Java RMI and this host's addresses. RMI setup runs
 * through initSocketFactory, which installs the shared socket factory, and then getRmiRegistry,
 * which parses an rmi URL with parseHostFromRmi, looks up or creates a registry, and caches it in
 * a static field for all later calls. getAppInfoX and findUrl_exitSysOnAlreadyReady query remotes
 * reached by name or URL. The address helpers read the network interfaces to find this host's IP,
 * which is cached in myIP_static, and its MAC strings, and they fetch a public IP over HTTP.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMISocketFactory;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Nettool {

    static Log log = LogFactory.getLog();

    /**
     * One factory instance serves as the global RMI socket factory, as the client factory for
     * registry lookups and as both factories of a created registry; its port list receives each
     * port a registry is created on.
     */
    private final static BcaRmiSocketFactory rmiSocketFactory = new BcaRmiSocketFactory();
    /**
     * Set by the first successful lookup or creation; once non-null, getRmiRegistry returns it at
     * once whatever server and port are passed.
     */
    private static Registry localRmiRegistry = null;

    public static void initSocketFactory() {
        try {
            // A factory set earlier is left in place; if setSocketFactory throws, the error is
            // logged and ignored.
            if (RMISocketFactory.getSocketFactory() == null) {
                RMISocketFactory.setSocketFactory(rmiSocketFactory);
            }
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
    }

    public static Registry getRmiRegistry(String url) {
        // Sets the global factory before any registry is reached.
        initSocketFactory();
        StringBuffer host = new StringBuffer();
        int[] port = new int[1];
        if (!parseHostFromRmi(url, host, port)) {
            return null;
        }
        // Five tries one second apart, so a failing call can block for about five seconds.
        return getRmiRegistry(host.toString(), port[0], 5, 1000);
    }

    /**
     * AutoCreate: if server is myself, the registry is created locally when it can not be reached.
     *
     * @param server
     * @param port
     * @param tryTimes
     * @param interval sleep time between tries, in ms.
     * @return the registry, or null on failure.
     */
    public static Registry getRmiRegistry(String server, int port, int tryTimes, int interval) {
        // The cache check comes before any network work, so later calls skip the security manager
        // load and all retries.
        if (localRmiRegistry != null) {
            return localRmiRegistry;
        }
        AbstractApp.loadSecurityManager();

        // Computed once; a registry is created here only when the server string matches an address
        // of a local interface.
        boolean myHostIsServer = isHostLocal(server);
        for (int i = 0; i < tryTimes; i++) {
            try {
                Registry reg = LocateRegistry.getRegistry(server, port, rmiSocketFactory);
                if (reg != null) {
                    // list() makes a real call to the registry, while getRegistry alone only
                    // builds a stub, so this is what proves the registry answers.
                    String[] list = reg.list();
                    if (list != null) {
                        log.info("getRegistry on port <%s-%d> ok: %s.\nCurrent names:{%s}", server, port, reg, Stringtool.getAllStringsInArray(list, "; "));
                        localRmiRegistry = reg;
                        return localRmiRegistry;
                    }
                }
            } catch (Exception ex) {
                // The first failed attempt is expected when no registry runs yet, so its error is
                // not logged.
                if (i != 0)   //ignore 1st.
                {
                    log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
                }
            }
            // For a local server each failed lookup is followed by a create attempt; the sleep
            // runs only when creation fails, so a successful create returns without waiting.
            if (myHostIsServer) {
                try {
                    log.info("starting createRegistry on port <%d>....", port);

                    // The port is recorded in the factory before creation and stays in the list
                    // even if createRegistry throws.
                    rmiSocketFactory.getRegPorts().add(port);
                    localRmiRegistry = LocateRegistry.createRegistry(port, rmiSocketFactory, rmiSocketFactory);
                    log.info("createRegistry ok: <%s>", localRmiRegistry);
                    return localRmiRegistry;
                } catch (Exception ex) {
                    String s = String.format("createRegistry<%d> error <%d> times: %s", port, i, ex.toString());
                    log.error(s, ex);
                    Toolfunc.sleep(interval);
                }
            } else {
                Toolfunc.sleep(interval);
            }
        }
        // After tryTimes rounds in which neither lookup nor creation succeeded, null is returned;
        // with tryTimes of 0 this happens at once.
        log.fatal("createRegistry failure. BCA system hated.");
        return null;
    }

    /**
     * Check whether the host equals one of the ip addresses of the local network interfaces.
     *
     * @return
     */
    public static boolean isHostLocal(String host) {
        Enumeration<NetworkInterface> netInterfaces = null;
        try {
            netInterfaces = NetworkInterface.getNetworkInterfaces();
            while (netInterfaces.hasMoreElements()) {
                NetworkInterface ni = netInterfaces.nextElement();
                Enumeration<InetAddress> ips = ni.getInetAddresses();
                while (ips.hasMoreElements()) {
                    String ip = ips.nextElement().getHostAddress();
                    // Exact text comparison, so a hostname or a differently written form of an
                    // address never matches; only literal addresses as the interfaces report them
                    // give true.
                    if (host.equals(ip)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // Failure to read the interfaces counts as not local.
            log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
        }
        return false;
    }

    public static SRDU getAppInfoX(Registry reg, String name, boolean autoRemoveOnInvalid) {
        try {
            // An unbound name makes lookup throw, which lands in the catch and triggers an unbind.
            Remote r = reg.lookup(name);
            // A remote of another type is left bound and yields null.
            if (!(r instanceof I_WfRemote)) {
                return null;
            }
            I_WfRemote wfr = (I_WfRemote) r;
            return wfr.getAppInfo();
        } catch (Exception ex) {
            log.warn("rmi remote <%s> visit error: %s : %s. remove by bstudio.", name, ex.getClass().getSimpleName(), ex.toString());

            /* an unreachable or invalid remote is removed from the registry */
            try {
                // Any failure, including the remote's getAppInfo call, removes the binding; errors
                // from unbind itself are swallowed, so the method still returns null.
                reg.unbind(name);
            } catch (Exception ex0) {
            }
            return null;
        }
    }

    public static String getRmiUrl(String server, String bindName) {
        return String.format("rmi://%s/%s", server, bindName);
    }

    public static String getRmiUrl(String server, int port, String bindName) {
        return String.format("rmi://%s:%d/%s", server, port, bindName);
    }

    /**
     * Parse the url.
     * e.g. parseHostFromRmi("rmi://127.0.0.11/RemoteApp", host, port)
     *
     * @param url
     * @param server return the host.
     * @param port   return the port. if not exist, config to be 1099.
     * @return true on success.
     */
    public static boolean parseHostFromRmi(String url, StringBuffer server, int[] port) {
        // Lower-casing the whole url means the host handed back is lower case.
        url = url.toLowerCase();
        url = url.replace("rmi:", "");
        url = url.replaceFirst("^/+", "");
        int slash = url.indexOf('/');
        if (slash >= 0) {
            url = url.substring(0, slash);
        }
        // For example, "h:2000" splits into "h" and "2000", giving port 2000, while "h" alone
        // gives port 1099.
        String ss[] = url.split(":");
        if (ss.length > 0) {
            server.append(ss[0].replace("/", ""));
            // The port array must have exactly one slot; this is checked only when assertions are
            // enabled.
            assert (port.length == 1);
            if (ss.length > 1) {
                try {
                    // A non-numeric port such as "h:abc" logs and returns false, but the host has
                    // already been appended to server.
                    port[0] = Integer.parseInt(ss[1]);
                } catch (NumberFormatException ex) {
                    log.error("parseHostFromRmi " + url + "error: " + ex.getMessage(), ex);
                    return false;
                }
            } else {
                port[0] = 1099;
            }

            return true;
        }
        log.error("parseHostFromRmi " + url + " error: format");
        return false;
    }

    /**
     * Empty means not looked up yet; once set to a non-empty value it is reused for the life of
     * the process.
     */
    private static String myIP_static = ""; //for Nettool.getMyHostIp()

    /**
     * 获取本机ip，跳过127开头的地址
     *
     * @return
     */
    public static synchronized String getMyHostIp() {
        // Synchronized so concurrent first calls do not both run the lookup and race on the cache.
        try {
            if (myIP_static.isEmpty() == false) {
                return myIP_static;
            }

            myIP_static = InetAddress.getLocalHost().getHostAddress();
            log.info("\u67e5\u627e\u672c\u673aip---: java.net.InetAddress.getLocalHost().getHostAddress()\uff1a%s", myIP_static);
            // The getLocalHost address is kept unless it starts with "127"; in that case the
            // interfaces are scanned for the first address that is not loopback and passes the
            // IPv4 check.
            if (myIP_static == null || myIP_static.startsWith("127") == true) {
            /* 尝试第二种方案*/
                Enumeration<NetworkInterface> netInterfaces = null;
                try {
                    netInterfaces = NetworkInterface.getNetworkInterfaces();
                    while (netInterfaces.hasMoreElements()) {
                        NetworkInterface ni = netInterfaces.nextElement();
                        Enumeration<InetAddress> ips = ni.getInetAddresses();
                        while (ips.hasMoreElements()) {
                            String ip = ips.nextElement().getHostAddress();
                            // Loopback entries are skipped here, and entries failing
                            // Stringtool.isStringIpv4 are skipped below.
                            if (ip == null || ip.startsWith("127")) {
                                continue;
                            }
                            if (Stringtool.isStringIpv4(ip)) {
                                myIP_static = ip;
                                log.info("\u67e5\u627e\u672c\u673aip: nextElement().getHostAddress()\uff1a" + myIP_static);
                                return ip;
                            }
                        }
                    }
                } catch (Exception e) {
                    log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
                }

                log.info("\u67e5\u627e\u672c\u673aip:\u672a\u627e\u5230\u5b9e\u9645ip\uff0c\u4f7f\u7528\uff1a" + myIP_static);
                // If the scan finds nothing, the 127 address from getLocalHost stays cached and is
                // returned.
                return myIP_static; /* 本机ip未知*/
            }
            log.info("\u67e5\u627e\u672c\u673aip ok: java.net.InetAddress.getLocalHost().getHostAddress()\uff1a%s", myIP_static);
            return myIP_static;
        } catch (UnknownHostException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
        // Reached only when getLocalHost throws; the cache stays empty, so the next call tries
        // again.
        return "";
    }

    /**
     * 返回第一个有硬件地址的网卡的mac.
     *
     * @return
     */
    public static byte[] getDefalutMac() {
        try {
            Enumeration<NetworkInterface> el = NetworkInterface.getNetworkInterfaces();
            byte[] b;
            while (el.hasMoreElements()) {
                // Interfaces without a hardware address return null and are skipped; the first one
                // in enumeration order wins.
                b = el.nextElement().getHardwareAddress();
                if (b == null) {
                    continue;
                }
                return b;
            }
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
        return null;
    }

    public static List<String> getNetcardMacStrings() {
        try {
            // Entries follow the interface enumeration order; if enumeration throws, null is
            // returned instead of a partial list.
            List<String> l = new ArrayList<String>();
            Enumeration<NetworkInterface> el = NetworkInterface.getNetworkInterfaces();
            while (el.hasMoreElements()) {
                byte[] bb = el.nextElement().getHardwareAddress();
                if (bb == null) {
                    continue;
                }

                l.add(getMacStr(bb));
            }
            return l;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
        return null;
    }

    public static String getDefalutMacStr() {
        byte[] bb = getDefalutMac();
        if (bb == null) {
            return "";  //can not get.
        }
        return getMacStr(bb);
    }

    private static String getMacStr(byte bb[]) {
        StringBuffer sb = new StringBuffer();
        for (byte b : bb) {
            // Each byte becomes two lower-case hex digits followed by a dash, negative bytes
            // included; for example bytes 0x0A and 0xFF give "0a-ff-".
            sb.append(String.format("%02x", b));
            sb.append("-");
        }
        Stringtool.reduceLength(sb, 1);
        return sb.toString();
    }

    /**
     * Find the RMI:url
     *
     * @param url
     * @param appName if the remote already answers, the system exits.
     */
    public static void findUrl_exitSysOnAlreadyReady(String url, String appName) {
        try {
            if (SGlobal.debugLogEnable) {
                log.debug("Naming.lookup(%s)....", url);
            }
            // The cast and the heartBeat call check that a live I_WfRemote answers; any failure,
            // including nothing bound at url, is swallowed and startup continues.
            I_WfRemote rm = (I_WfRemote) Naming.lookup(url);
            rm.heartBeat();
            log.info("app <%s> remote ready:<%s>. System exit. (\u9632\u6b62\u7cfb\u7edf\u53cd\u590d\u91cd\u542f\u52a8)", appName, url);
            // Exits with status 0 after a five-second delay, so a second instance does not run
            // alongside the one already serving.
            Toolfunc.SystemDelayExit(5 * 1000, 0);
        } catch (Exception ex) {
        }
    }

    public static String getHostIp(InetAddress iaddr) {
        String s = iaddr.toString();
        int i = s.indexOf('/');
        if (i >= 0) {
            return s.substring(i + 1);
        }
        return "";
    }

    /**
     * Transfer the auto to localip
     *
     * @param rmiBindIP
     * @return
     */
    public static String getRmiBindIp(String rmiBindIP) {
        /* 如果RmiBindIp为空、_auto_或127.0.0.1, 使用本机ip*/
        if (rmiBindIP != null && rmiBindIP.isEmpty() == false &&
                "_auto_".equals(rmiBindIP) == false && "127.0.0.1".equals(rmiBindIP) == false) {
            // Any other value, including a hostname, is passed through unchanged.
            return rmiBindIP;
        }
        return Nettool.getMyHostIp();
    }

    /**
     * 将xx.xx.xx.xx形式的绑定ip转换为4字节的ip.
     */
    public static byte[] splitIpAddr(String bindIP) {
        // Missing octets stay 0 and extra parts are ignored; for example "10.1" gives {10,1,0,0}.
        byte bb[] = {0, 0, 0, 0};
        String ss[] = bindIP.split("\\.");
        for (int i = 0; i < Math.min(bb.length, ss.length); i++) {
            // Only the low byte is kept, so a part of 300 becomes 44.
            bb[i] = (byte) (Numtool.parseInt(ss[i], 0) & 0xff);
        }
        return bb;
    }

    /**
     * 获取本机连接公网后的ip.
     *
     * @return
     */
    public static String getMyInternetIP() {
        // Uses the built-in default page and discards the success or failure status.
        return getMyInternetIP("", new Ret());
    }

    public static String getMyInternetIP(String surl, Ret r) {
        StringBuilder content = new StringBuilder();
        String ip = "";
        try {
            if (surl == null || surl.isEmpty()) {
                surl = "http://1111.ip138.com/ic.asp";
            }
            URL url = new URL(surl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            InputStream in = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }

            /* the ip is the text between the first '[' and ']' of the page */
            ip = content.substring(content.indexOf("[") + 1, content.indexOf("]"));
            // Success is set only after the ip text is cut out; if the page lacks the brackets,
            // substring throws and the call reports failure with an empty ip.
            r.setSuccess("");

        } catch (Exception e) {
            log.error("getMyInternetIP:" + e.getMessage(), e);
            r.setFailure(e.toString());
        }
        // "" on any failure, so callers that need the reason must check r.
        return ip;
    }

}
