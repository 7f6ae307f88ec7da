/*
 * Hosts the data agent's runtime. startService finds the RMI registry, connects the metadata
 * service and its Hibernate data connections, and binds the DAgentApi_Impl remote object. It then
 * registers the notify handler, builds the DClientApi around the bound object, and starts the
 * worker threads. While they run, activities are tracked in runningActivities from prepareActivity
 * until they are committed or their workflow instance is cancelled. The class also serves helpers
 * to DAgentApi_Impl: reloading a named data connection, draining a shared queue, and issuing ETL
 * serial numbers.
 */
package com.dormelio.agent.dagent;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractDataContainer;
import com.dormelio.agent.dagent.logbeans.JdbcAct_BQuery_LogBean;
import com.dormelio.agent.dagent.squeue.SQueuePool;
import com.dormelio.api.local.DClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.AgentNotifyHandler;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.InitialContext;

import org.apache.commons.configuration.ConfigurationException;

public class DataContainer_4_DAgent extends AbstractDataContainer {

    /**
     * Kept alongside the inherited app field: both point to the same DAgent, and this one has the
     * concrete type.
     */
    public DAgent dagentApp;
    /**
     * Created in startRmiService. It stays null until then, so getDagentApi_Impl,
     * startRmi_iiop_Server and the DClientApi built in startService all depend on that step having
     * run.
     */
    private DAgentApi_Impl dagentApi_Impl;
    /**
     * Null if construction of the handler threw RemoteException in the constructor.
     */
    private AgentNotifyHandler notifyHandler;

    /**
     * Counter for getNextEtlSerial. It starts at 0, so the first serial issued is 1.
     */
    private AtomicInteger etlPointer = new AtomicInteger(0);

    /**
     * Activities in flight, keyed by runtimeActId. Entries are added by prepareActivity and
     * removed on commit or cancellation; the updates that must act as one step lock on this map.
     */
    private final Map<Integer, AbstractAgentRuntimeActivity> runningActivities = new ConcurrentHashMap<>();

    public DataContainer_4_DAgent(DAgent app, int sleepLen) {

        super(app, app.bweClientApi, app.notifyMsgPool, false, false, sleepLen);

        this.dagentApp = app;
        this.app = app;

        // A failure here is only logged and the agent is still built.
        try {
            this.notifyHandler = new AgentNotifyHandler(this);
        } catch (RemoteException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }

        try {
            app.cfg.save();
        } catch (ConfigurationException ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
    }

    @Override
    public boolean startService() {

        // The full RMI URL is checked before any connection is opened.
        String url = PubConfig.getConfig().getActiveServerHost("bca-dagent");
        Nettool.getRmiRegistry(url);
        String wholeURL = url + "/" + app.getRmiName();
        Nettool.findUrl_exitSysOnAlreadyReady(wholeURL, app.getAppName());

        if (!connectMetaService()) {
            return false;
        }
        initHibDataConnections();

        // Must come after the data connections, and before the DClientApi below, because it
        // creates the dagentApi_Impl that the client wraps.
        if (!startRmiService()) {
            return false;
        }

        // Cleared so that errInfo holds only what the notify registration below reports.
        errInfo.setLength(0);

        this.notifyHandler.init(app.localInfo.getMyIpAddr(), app.getAppName(), app.notifyMsgPool);
        app.bweClientApi.regNotifyParty_byUrl(notifyHandler, app.getNotifyRmiName(), errInfo);

        dclientApi = new DClientApi(true, this.dagentApi_Impl);
        start();//--只有在数据连接就绪之后才启动工作线程，几个关键服务才有保障。

        return true;
    }

    @Override
    public boolean stopService() {
        // Unbinds the remote object first, then unregisters the process from the application.
        stopRmiService();

        log.info("DAgent stopped.");

        app.unregProcess();
        return true;
    }

    boolean startRmiService() {
        try {

            // Any exception from this step or the binding steps is logged as fatal and turns into
            // a false return.
            this.app.shutdownOnSysFlag();

            String url = PubConfig.getConfig().getActiveServerHost("bca-dagent");
            Registry reg = Nettool.getRmiRegistry(url);
            if (reg == null) {
                return false;
            }

            String wholeURL = url + "/" + app.getRmiName();
            dagentApi_Impl = new DAgentApi_Impl(this, wholeURL);
            log.info("dagent 远程对象绑定开始：<%s>....", wholeURL);

            // rebind replaces any object already bound at this URL instead of failing.
            Naming.rebind(wholeURL, this.dagentApi_Impl);

            log.info("dagent 远程对象绑定成功：<%s>:%s\n....数据代理就绪。", wholeURL, this.dagentApi_Impl);

            // Only reached once the binding has succeeded.
            this.app.regMyAppToBcaBase(url);

            return true;
        } catch (Exception ex) {
            String s
                    = String.format("Error on run<%s.startRmiService> : %s.\n\n请检查rmiregistry是否在合适的位置启动。",
                            this.getClass().getSimpleName(), ex.toString());
            log.fatal(s, ex);
        }
        return false;
    }

    /**
     * Publishes the already created dagentApi_Impl under the name "dagent" through a CosNaming
     * JNDI context, so startRmiService must have run first. Any failure is logged and returns
     * false.
     */
    public boolean startRmi_iiop_Server() {
        try {
            Properties iiopProperties = new Properties();
            iiopProperties.put("java.naming.factory.initial", "com.sun.jndi.cosnaming.CNCtxFactory");
            iiopProperties.put("java.naming.provider.url", app.pubcfg.rmi_IIOP_URL_STRING);
            InitialContext iiopContext = new InitialContext(iiopProperties);
            String jndiName = "dagent";
            log.info("MTaskManager start rebind server:" + jndiName + " in the IIOP ....");
            iiopContext.rebind(jndiName, this.dagentApi_Impl);
            log.info(jndiName + " bound in the IIOP Registry and is up and ready for DAgent...");
            return true;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Unbinds the name "dagent" and returns false after logging if the unbind throws.
     */
    public boolean stopRmiService() {
        try {
            String jndiName = "dagent";
            Naming.unbind(jndiName);
            log.info("dagent 远程对象绑定已释放:<%s>。", jndiName);
            return true;
        } catch (Exception ex) {
            log.fatal("%s on run<%s.stopBaseService> : %s.。", ex.getClass().getSimpleName(),
                    this.getClass().getSimpleName(), ex.toString());
            return false;
        }
    }

    @Override
    public String getAgentWorkSpaceName() {
        return "DataContainer_4_DAgent";
    }

    public DAgentApi_Impl getDagentApi_Impl() {
        return dagentApi_Impl;
    }

    @Override
    protected void onThreadStart() {
        // Subject objects of a flow come over RMI as instances of the flow's classes, which only the
        // class pool's loader finds (flowclasses/flow/classes).
        Thread.currentThread().setContextClassLoader(classPool.getClassLoader());
    }

    @Override
    protected void onThreadEnd() {

    }

    @Override
    protected void onInstanceDestroyed(NInfo ninfo) {
        // Instance data is removed for every destroyed instance. Running activities are cancelled
        // only when the notice carries a non-zero nodeId.
        super.removeInstanceDatas(ninfo.instanceId);//--移除工作流实例数据。

        if (ninfo.nodeId != 0) {
            this.processCancelRunningNode(ninfo);
        }
    }

    @Override
    protected void onRuntimePathDestroyed(NInfo ninfo) {

    }

    @Override
    public String getBLogBeanPackageName() {
        return JdbcAct_BQuery_LogBean.class.getPackage().getName();
    }

    @Override
    protected void processCancelRunningNode(NInfo ninfo) {
        synchronized (runningActivities) {
            Queue<AbstractAgentRuntimeActivity> cancelQ = new LinkedList<>();
            for (AbstractAgentRuntimeActivity act : runningActivities.values()) {
                if (act != null && act.getNinfo().instanceId == ninfo.instanceId) {
                    if (SGlobal.debugLogEnable) {
                        log.debug("cancelRunningNode：[%s]", act.getNinfo());
                    }
                    act.cancelRunning();
                    cancelQ.add(act);
                }
            }

            // Removal happens in a second pass, after all matches have been cancelled, so the loop
            // over the values only reads the map.
            for (AbstractAgentRuntimeActivity a : cancelQ) {
                runningActivities.remove(a.runtimeActId);
            }
        }
    }

    /**
     * Drops the cached connection for the alias, then loads it again. A missing connection gives a
     * failure result. Otherwise the session manager is reopened, the procedure, table and view
     * metadata are refreshed, and the connection is marked not ready before its c3p0 binding is
     * reloaded.
     */
    SRDU reloadHdc(String alias) {
        Ret ret = new Ret();
        localMetaDataContainer.removeHdcAtLocal(alias);
        HibDataConnect hdc = localMetaDataContainer.getHibDataConnect(alias, true, ret);
        if (hdc == null) {
            return SRDU.getFailureRDU("HibDataConnect %s not found, reloadHdc failure.", alias);
        }

        StringBuffer errInfo02 = new StringBuffer();
        WfSessionManager sm = hdc.getMySessionFactory(errInfo02);
        assert sm != null;
        hdc.reopenSessionManager(errInfo02);

        hdc.clearMetas();
        hdc.refreshTargetDbMeta_Procedures(errInfo);
        hdc.refreshTargetDbMeta_Tables(errInfo);
        hdc.refreshTargetDbMeta_Views(errInfo);

        hdc.setTargetConnectionReady(false);
        hdc.reloadBindingC3p0();

        return SRDU.getSuccessRDU();
    }

    /**
     * Thread-safe. Each call returns the next value, so concurrent callers never get the same
     * serial.
     */
    public int getNextEtlSerial() {
        return this.etlPointer.incrementAndGet();
    }

    /**
     * Diagnostic text with one line each for the notify handler, the ETL counter and the two
     * thread pools.
     */
    public String getProcessKeyDesc() {
        StringBuffer sb = new StringBuffer();
        sb.append("notifyHandler:").append(this.notifyHandler.getProcessKeyDesc()).append('\n');
        sb.append("etlPointer=").append(this.etlPointer.get()).append('\n');
        sb.append("ws.threadPoolExecutor:").append(Wftool.getThreadPoolDesc(this.threadPool)).append('\n');
        sb.append("Wftool.threadPoolExecutor:").append(Wftool.getMyThreadPoolDesc()).append('\n');
        return sb.toString();
    }

    @Override
    protected AbstractAgentRuntimeActivity prepareActivity(NInfo ninfo) {
        AbstractAgentRuntimeActivity act = super.prepareActivity(ninfo);

        if (act != null) {
            // Only activities that were actually prepared are tracked, so a null from the
            // superclass leaves the map unchanged.
            addRunningAct(act);
        }

        return act;
    }

    public void addRunningAct(AbstractAgentRuntimeActivity a) {
        synchronized (runningActivities) {
            this.runningActivities.put(a.runtimeActId, a);
        }
    }

    @Override
    public boolean commitAct(AbstractAgentRuntimeActivity act) {
        try {
            return super.commitAct(act);
        } finally {
            // Runs in finally, so the activity is untracked even when the commit throws.
            this.runningActivities.remove(act.runtimeActId);
        }
    }

    @Override
    protected String getWsLogInfo_onAgent() {
        return "runningActivities:" + this.runningActivities.size();
    }

    @Override
    public void beforeCommitAct(AbstractAgentRuntimeActivity act) {
        // Removes the activity before the commit starts. A later remove in commitAct on the
        // missing key does nothing.
        this.runningActivities.remove(act.runtimeActId);
    }

    /**
     * Fails when either name is empty or no such queue exists. Otherwise every item currently in
     * the shared queue is moved into a new list and returned, so a second call gets an empty list
     * until more items arrive.
     */
    SRDU getSQueueData(String queueGroup, String queueName, int instanceId, String bindingSQueue) {
        if (queueGroup.isEmpty() || queueName.isEmpty()) {
            return SRDU.getFailureRDU(String.format("queueName null:<%s.%s>", queueGroup, queueName));
        }

        Queue<WfProperties> q1 = SQueuePool.getInst().getQueueA(queueGroup, queueName);
        if (q1 == null) {
            return SRDU.getFailureRDU(String.format("queueName null:<%s.%s>", queueGroup, queueName));
        }

        SRDU rdu = SRDU.getSuccessRDU();
        Queue<WfProperties> q2 = new LinkedList<>();

        WfProperties p = q1.poll();
        while (p != null) {
            q2.add(p);
            p = q1.poll();
        }

        rdu.setRetObject(q2);
        return rdu;
    }
}
