/*
 * Runs the main daemon's workspace on its own thread and starts this machine's registered
 * programs. On the main server, startWatcher first opens the embedded persistence layer and sets
 * psApi, then loads all host, process and executor registrations through HQL queries, and only
 * then starts the thread. The thread's run picks the executors registered for this host and starts
 * one W_ProcessRunner for each. On any other server nothing is loaded, and the started thread
 * returns at once.
 */
package com.dormelio.daemon.classic;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.daemon.po.DistHost;
import com.dormelio.daemon.po.DistProcessExecReg;
import com.dormelio.daemon.po.DistProcessReg;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PersistWorkSpace_embeded;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 主守护进程的工作区，内嵌持久化容器，用于加载主机、进程及进程执行注册数据，并启动本机的注册程序。
 */
public class WatchWorkSpace extends Thread {


    public static final Log log = LogFactory.getLog();
    final BcaWatch app;
    final BcaWatchConfig cfg = BcaWatchConfig.getConfig();

    private PersistClientApi psApi;

    public WatchWorkSpace(BcaWatch app) {
        this.app = app;
    }


    /**
     * 启动 实例重守护协程。
     */
    public void startWatcher() {

        // Only the main server opens persistence and loads registrations. Elsewhere psApi, hosts
        // and processRegs stay null, and getPsApi returns null.
        if (cfg.isMainServer) {
            initEmbededPersistClientApi();
            loadExececutorRegs();
        }

        // The thread starts after loading so that run sees filled maps. Under the standard Thread
        // contract, a second startWatcher call throws IllegalThreadStateException.
        this.start();

    }

    public void stopWatcher() {


    }

    /**
     * Every psApi call in this class writes its outcome into this one Ret. The asserts after each
     * query read the result of the call just made.
     */
    final Ret ret = new Ret();
    /**
     * Selects the "bca" session manager opened in initEmbededPersistClientApi. The "bcalog" one is
     * never used through this alias.
     */
    final String alias = "bca";

    /**
     * 子类可覆盖，返回需预先加载的 PO 类全名列表。
     *
     * @return PO 类全名列表
     */
    protected String[] getEmbededPoClasses() {
        // With the default empty array, checkPoClassLoaded is asked to load no PO classes.
        return new String[]{};
    }


    public PersistClientApi getPsApi() {
        return psApi;
    }

    private void initEmbededPersistClientApi() {

        //初始化 SocketFactory
        Nettool.initSocketFactory();

        PersistWorkSpace_embeded persistWorkSpace = Wftool.getPersistWorkSpace();

        // Two session managers are registered by name, each from its own properties file resolved
        // by SGlobal.
        persistWorkSpace.openSessionManager("bca", SGlobal.getConfigFilePath("bca-hibernate.properties"));
        persistWorkSpace.openSessionManager("bcalog", SGlobal.getConfigFilePath("bcalog-hibernate.properties"));

        //启动嵌入式的 PersistWorkSpace,获取返回的客户端 api
        psApi = Wftool.getEmbededPersistClientApi();
        // Checked only when assertions are enabled with -ea. Otherwise a null or unready psApi
        // shows up later, at getHandle.
        assert psApi != null && psApi.isReady();

        // The handle is taken, used for the class check, and freed again in the same sequence.
        int handle = psApi.getHandle(alias, ret);
        psApi.checkPoClassLoaded(handle, getEmbededPoClasses(), ret);
        psApi.freeHandle(handle, ret);

    }

    //--------------------------------------------------------------------------------------------------
    //-------下面是 实例重启管控 专有逻辑---------------------------------------------------------

    @Override
    public void run() {

        //只有主服务器运行守护逻辑
        if(cfg.isMainServer) {
            mainServerWatcher();
        }

    }



    /**
     * Stays 0 unless some host's binding IP matches a local name. When several hosts match, the
     * last one returned by the query wins.
     */
    int myHostId = 0;
    I_DupKeyMap<Integer, String, DistHost> hosts = null;
    I_DupKeyMap<Integer, String, DistProcessReg> processRegs = null;

    //外层主键 是 HostId , 内层主键 是 ExecutorLabel
    final Map<Integer, Map<String, DistProcessExecReg>> executorsByHost = new HashMap<Integer, Map<String, DistProcessExecReg>>();
    final Map<Integer, Map<String, DistProcessExecReg>> executorsByProcess = new HashMap<Integer, Map<String, DistProcessExecReg>>();

    private void loadExececutorRegs(){

        try {
            hosts = new DupKeyMap<Integer, String, DistHost>(TreeMap.class);
            processRegs = new DupKeyMap<Integer, String, DistProcessReg>(TreeMap.class);
        } catch (Exception ex) {  }


        int handle = psApi.getHandle(alias, ret);

        String hql = String.format("from %s t",DistHost.class.getName());
        List<DistHost> hostPojos = psApi.hqlQuery(handle,hql,ret);
        assert ret.isRetSuccess();
        // A host belongs to this machine if its binding IP equals any of the loopback address,
        // "localhost", this machine's IP, or its host name.
        List<String> myHostNames = new ArrayList<String>();
        myHostNames.add("127.0.0.1");
        myHostNames.add("localhost");
        myHostNames.add(app.localInfo.getMyIpAddr());
        myHostNames.add(app.localInfo.getMyHostName());
        for(DistHost data : hostPojos) {
            hosts.put(data);

            if(myHostNames.contains(data.getBindingIp())) {
                myHostId = data.getHostId();
            }
        }


        hql = String.format("from %s t",DistProcessReg.class.getName());
        List<DistProcessReg> processRegDatas = psApi.hqlQuery(handle,hql,ret);
        assert ret.isRetSuccess();
        for(DistProcessReg data : processRegDatas) {
            processRegs.put(data);
        }


        hql = String.format("from %s t",DistProcessExecReg.class.getName());
        List<DistProcessExecReg> execRegs = psApi.hqlQuery(handle,hql,ret);
        assert ret.isRetSuccess();
        for(DistProcessExecReg data : execRegs) {

            // Groups executor registrations by host id, then by executor label. The TreeMap keeps
            // labels sorted, so runners later start in label order. A second registration with the
            // same host and label replaces the first.
            Map<String, DistProcessExecReg> m = executorsByHost.get(data.getHostId());
            if (m == null) {
                m = new TreeMap<String, DistProcessExecReg>();
                executorsByHost.put(data.getHostId(), m);
            }
            m.put(data.getExecutorLabel(), data);

            m = executorsByProcess.get(data.getHostId());
            if (m == null) {
                m = new TreeMap<String, DistProcessExecReg>();
                executorsByProcess.put(data.getHostId(), m);
            }
            m.put(data.getExecutorLabel(), data);
        }


        // Reached only if no query threw. On an exception the handle is not freed here.
        psApi.freeHandle(handle,ret);

    }

    public String getAlias() {
        return alias;
    }


    public DistHost getMyDistHost() {
        // Returns null when no loaded host has id myHostId, for example when no host matched and
        // the id is still 0.
        return hosts.getByK1(myHostId);
    }

    public Map<String, DistProcessExecReg> getMyProcessExecRegs() {
        // Returns null when no executor is registered for this host. mainServerWatcher then logs
        // an error and starts nothing.
        return executorsByHost.get(myHostId);
    }
    //---------------------------------------------------------------------------------------------------------
    final Map<Integer, W_ProcessRunner> processRunners = new HashMap<Integer, W_ProcessRunner>();
    private void mainServerWatcher() {
        //在主服务器启动各类服务.

        Map<String, DistProcessExecReg> execRegs = getMyProcessExecRegs();
        if(execRegs != null) {
            // One runner per executor registered for this host, each started on its own.
            for(DistProcessExecReg p : execRegs.values()) {

                W_ProcessRunner runner = new W_ProcessRunner(p);
                processRunners.put(p.getExecutorId(),runner);
                runner.start();
            }

        } else {
            log.error("未找到本机的注册程序。本机将不运行任何系统程序，只保留主守护进程。");
        }


    }

}
