/*
 * Serves as the base RMI contract for every remote interface here, extending java.rmi.Remote so
 * implementations can be exported and called as remote objects. It offers calls for reloading, for
 * reading time, memory, thread, property and class information from the serving side, and for
 * running commands there. It also offers registration of notification targets, either by URL or by
 * passing an I_Notifyable object. Every method declares RemoteException, and most return SRDU.
 */
package com.dormelio.api.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface I_WfRemote extends Remote
{
    public SRDU reloadTemplates() throws RemoteException;
    public SRDU getRemoteIp() throws RemoteException;
    /**
     * Returns nothing, so a successful return without RemoteException is the only signal the call
     * delivers.
     */
    public void heartBeat() throws RemoteException;
    public SRDU getAppInfo() throws RemoteException;
    public SRDU shutdownApp() throws RemoteException;
    public SRDU getTimestamp() throws RemoteException;
    public SRDU getClassLocation(String className) throws RemoteException;
    public SRDU getSystemProperty(String key) throws RemoteException;
    /**
     * Each registration form has a matching unreg form that takes the same kind of argument.
     */
    public SRDU regNotifiable_byUrl(String regUrl) throws RemoteException;
    public SRDU unregNotifiable_byUrl(String regUrl) throws RemoteException;
    public SRDU regNotifiable_byObj(I_Notifyable notifiable) throws RemoteException;
    public SRDU unregNotifiable_byObj(I_Notifyable notifiable) throws RemoteException;
    /**
     * Takes one independent flag per log category, so every call passes the whole mask, not a
     * single change.
     */
    public SRDU setLoggerMask(boolean trace, boolean debug, boolean info, boolean warn, boolean error, boolean sql, boolean perf, boolean auth) throws RemoteException;
    public SRDU setRuntimeProp(String key, Object val, boolean mask) throws RemoteException;
    public SRDU getRuntimeProperties() throws RemoteException;
    public SRDU getMemoryInfo() throws RemoteException;
    public SRDU getThreadInfo() throws RemoteException;
    public SRDU runtimeGC() throws RemoteException;
    public SRDU getProcessKeyDesc() throws RemoteException;
    public SRDU makeAndExecTempJava(String className, String source, String compileArgs) throws RemoteException;
    public SRDU getMXBeanInfo() throws RemoteException;
    public SRDU runShellCommand(String cmd) throws RemoteException;
    public SRDU getRemoteClassInfo(String className) throws RemoteException;
    public SRDU runCommand(String[] cmdArgs) throws RemoteException;
    /**
     * Gives the time as a raw long, while getTimestamp above wraps its answer in an SRDU.
     */
    public long getRemoteTime() throws RemoteException;
    public SRDU reloadConfig() throws RemoteException;
    public SRDU checkVersionInfo(int major, int minor, int build, String client_version, String other_args) throws RemoteException;
    /**
     * Calling testApi() with no arguments sends an empty array, not null, and every element must
     * be serializable.
     */
    public SRDU testApi(Object...objarg) throws RemoteException;
    public SRDU getThreadDescBeans() throws RemoteException;
    public SRDU getHealthyBean() throws RemoteException;
    public SRDU getAppNativeInfo() throws RemoteException;
}
