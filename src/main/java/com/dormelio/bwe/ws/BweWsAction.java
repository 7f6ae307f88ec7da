/*
 * Carries out the flow-engine web service calls against the running EngineManager. It creates top
 * instances from a flow's input-argument template, reports instance counts and lists, reads and
 * updates flow variables, shuts down or kills instances and runtime paths, sends pipe messages and
 * reads global values. One lazily created instance is shared by all callers and holds the engine
 * manager and its API implementation as state. setEm must run before any method that uses em or
 * apiImpl, because until then both fields are null. A failed instance lookup is reported through
 * the return value (-1, 0, <null> or ERR text) rather than by an exception.
 */
package com.dormelio.bwe.ws;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.BweApi_Impl;
import com.dormelio.bwe.EngineManager;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.msg.BweMessagePipe;
import com.dormelio.bwe.msg.BweMessagePipePool;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.pub.templates.AbstractRuntimeFlow;
import com.dormelio.pub.tools.PropertyTool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.FlowtoolExecuter;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Properties;

public class BweWsAction {
    final static Log log = LogFactory.getLog();

    /**
     * Both fields are set together by setEm. apiImpl is read from em.engineApiImpl at that moment
     * and is not refreshed afterwards.
     */
    EngineManager em;
    BweApi_Impl apiImpl;

    private static BweWsAction inst;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static BweWsAction getInst() {
        if (inst == null) {
            inst = new BweWsAction();
        }
        return inst;
    }

    private BweWsAction() {
    }

    /**
     * 握手看看流引擎是否被启动。
     * @return String
     */
    String handShake() {
        return "OK\n";
    }

    /**
     * 创建一个instance。
     * @return int 新实例的ID，失败时为-1
     */
    int createTopInstance(final String flowName, final String inArgs) {
        try {
            WfFlowRegRt flow = em.localTemplateContainer.getFlow(flowName, true);
            if (flow == null) {
                return -1;
            }

            WfFlowBuildRt fvb = em.localTemplateContainer.getFlowVerBuild(flow.getFlowId(), 0, true);
            // Values are written into the object returned by properties.clone(), not into the
            // build's own properties field.
            WfProperties argProps = fvb.getInArgsNode().properties.clone();

            // 将inArgs中的值按原值的类型填充回参数中。
            Properties p = PropertyTool.loadProperties(inArgs);
            for (WfPropUnit u : argProps.values()) {
                // 工具类自动填写的变量，跳过去
                if (AbstractRuntimeFlow.isBaseNodeVar(u.key)) {
                    continue;
                }
                // The text from inArgs is converted to the class of the argument's current value,
                // or to String when that value is null. For example, an argument holding an
                // Integer has the inArgs text for its key converted with Integer.class.
                u.setVal(Wftool.getValByType(p.getProperty(u.key), u.val==null?String.class:u.val.getClass()));
            }

            SRDU r = apiImpl.createTopInstance(flowName, 0, 0, argProps);
            if (!r.isRetSuccess()) {
                return -1;
            }
            // On success the result object is an array whose first element is the new instance id.
            Object[]objs=(Object [] )r.getRetObject();
            return (Integer) objs[0];
        } catch (RemoteException ex) {
            // Only RemoteException is caught here: it is logged with its call location and the
            // method falls through to -1. Any other exception reaches the caller.
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
        return -1;
    }

    /**
     * 查看某个instId是不是存在。
     * @param instId
     * @return boolean
     */
    boolean isInstAlive(final int instId) {
        return em.getInstances().containsKey(instId);
    }

    /**
     * 得到当前引擎的Instance个数
     * @return int
     */
    int getInstCountG() {
        return em.getInstances().size();
    }

    /**
     * 查找某个Flow下Instance的个数。
     * @param flowName String
     * @return int
     */
    int getInstCountF(String flowName) {
        // The flow name is resolved to an id first, and then the size of that flow's instance
        // catalog is returned.
        int flowId=em.getFlowId(flowName);
        return em.getInstCatalogOnFlow(flowId).size();
    }

    /**
     * 得到某个流程的所有Instance的列表。
     * @param flowName String
     * @return String
     */
    String getInstList(String flowName){
        int flowId=em.getFlowId(flowName);
        List<Integer> ii= em.getInstCatalogOnFlow(flowId);
        return Toolfunc.listArray(ii, ";");
    }

    /**
     * The marker text getFlowVar returns both for a missing instance and for a null value.
     */
    final String NULL_RET="<null>";
    /**
     * 得到某个流程实例的某个流程变量的值。
     * @param instanceId int
     * @param globalName String
     * @return String
     */
    String getFlowVar(int instanceId, String globalName){
        WfInstance instance=em.getWfInstance(instanceId);
        if(instance==null) {
            return NULL_RET;
        }

        Ret r=new Ret();
        Object value=instance.getValue(globalName, r);
        // A non-null value is returned via toString, so the caller receives text whatever the
        // variable's type.
        return value==null?NULL_RET:value.toString();
    }

    int getGlobalInteger(String key) {
        // The global getters use the FlowtoolExecuter singleton and do not read em.
        return FlowtoolExecuter.getInst().getGlobalInteger(key).get();
    }

    long getGlobalLong(String key) {
        return FlowtoolExecuter.getInst().getGlobalLong(key).get();
    }

    boolean getGlobalBoolean(String key) {
        return FlowtoolExecuter.getInst().getGlobalBoolean(key).get();
    }

    /**
     * @param engineManager EngineManager
     */
    public void setEm(EngineManager engineManager) {
        // Must be called before the other methods. engineManager must be non-null here because
        // engineApiImpl is read from it at once.
        em=engineManager;
        apiImpl=em.engineApiImpl;
    }

    /**
     * Web Services: 发送一个管道消息。<br>
     *
     * @param pipeName String
     * @param message String
     * @param paraText String
     * @return String
     */
    String sendBcaPipedMessage(final String pipeName, final String message,
        final String paraText) {

        BweMessagePipe pipe = BweMessagePipePool.getInst().getPipe(pipeName, false);
        // A null pipe from the pool is reported as text rather than thrown.
        if (pipe == null) {
            return "Error:pipe not found";
        }
        pipe.sendMessage(pipeName, message, paraText);
        return "OK";
    }

    /**
     * @param instanceId int
     * @return String
     */
    String safelyShutdownInstance(final int instanceId) {
        WfInstance insta = em.getInstance(instanceId);
        // Each per-instance operation below looks the instance up first and answers ERR: inst not
        // found when it is absent. Otherwise it performs the action and answers OK.
        if(insta==null) return "ERR: inst not found";
        insta.safelyShutdown();
        return "OK";
    }

    /**
     * @param instanceId int
     * @return String
     */
    String killInstance(final int instanceId) {
        WfInstance insta = em.getInstance(instanceId);
        if(insta==null) return "ERR: inst not found";
        insta.endMe();
        return "OK";
    }
    /**
     * @param instanceId int
     * @param pathID int
     * @return String
     */
    String killRuntimePath(final int instanceId, final int pathID) {
        WfInstance insta = em.getInstance(instanceId);
        if(insta==null) return "ERR: inst not found";
        insta.removeRuntimePath(pathID);
        return "OK";
    }

    /**
     * @param flowName String
     * @return int
     */
    int getFlowIdByName(final String flowName) {
        return em.getFlowId(flowName);
    }

    /**
     * @param instanceId int
     * @param varName String
     * @param val String
     * @return String
     */
    String updateFlowVar(final int instanceId, final String varName, final String val) {
        WfInstance insta = em.getInstance(instanceId);
        if(insta==null) return "ERR: inst not found";
        insta.updateFlowVar(varName, val);
        return "OK";
    }

    /**
     * @param instId int
     * @return int
     */
    int getParentInstId(final int instId) {
        WfInstance insta = em.getInstance(instId);
        // Returns 0 for an unknown id.
        if(insta==null) return 0;
        return insta.parentInstId;
    }

    /**
     * @param instId int
     * @return String
     */
    String getFlowNameByInstId(final int instId) {
        WfInstance insta = em.getInstance(instId);
        if(insta==null) return "ERR: inst not found";
        return insta.getFlowName();
    }

    /**
     * @param instId int
     * @return boolean
     */
    boolean isInstanceAlive(final int instId) {
        WfInstance insta = em.getInstance(instId);
        return (insta!=null);
    }

    /**
     * @param flowName String
     * @return String
     */
    String killInstances(final String flowName) {
        SRDU r=em.killInstances(flowName);
        // The engine's SRDU result decides between OK and ERROR: followed by its info string.
        return r.isRetSuccess()?"OK":"ERROR:"+r.getInfoString();
    }
}
