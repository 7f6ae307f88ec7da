/*
 * Creates one sub-flow instance per record drained from a bound SQueue and, in sync mode, waits
 * for all of them by polling itself once a second. startSystemActivity resolves the sub-flow
 * template and the DClientApi, fetches the queue, and builds each child's in-args through
 * createInstByArgsBinding, adding each created id to subInstanceList. runSystemActivity either
 * ends at once (async) or schedules run() through Wftool.invokeLater and returns WaitCommit. run()
 * drops ids whose instances no longer exist, and once none remain it ends the node and reruns the
 * path. killNodeChildren ends every child that still exists.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.api.local.DClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.BweApi_Impl;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.bwe.act.I_MultiSubFlow;
import com.dormelio.bwe.act.RuntimeNodeStatus;
import com.dormelio.bwe.act.StateRefusedException;
import com.dormelio.bwe.act.SysRuntimeActivity;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;

import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

/**
 * 批量创建子流对象:<br/>
 * 根据绑定的SQueue中的每条数据创建一个子流实例<br/>
 */
public class SysAct_BatchSubFlow_Impl extends SysRuntimeActivity implements I_MultiSubFlow,Runnable{

    /// 配置的参数项:
    private String subFlowName = "";
    private String subFlowVersion = "";
    /**
     * Passed to createSubInstance for each child.
     */
    private int subFlowSaveSerial = 0;
    private String bindingSQueue = "";
    private boolean syncAsynFlag = true;
    /**
     * Reset on every node start.
     */
    private String instanceIdList = "";
    private int runningChildrenCount = 0;
    private String textFromChindren = "";
    private String resultKey = "";

    WfFlowRegRt subFlow;

    /**
     * Ids of children created by this node; run() removes ids whose instances are gone, and an
     * empty set means the wait is over.
     */
    final Set<Integer> subInstanceList = new HashSet<>();

    /// 前端指定的参数值,如果以此为开头的话,则表示绑定SQueue中的字段
    final static String BIND_LEADING = "@bind:";

    public SysAct_BatchSubFlow_Impl() {
    }

    @Override
    public RuntimeNodeStatus.NodeStatusEnum runSystemActivity() {
        // Async mode reports success right away; the children created in startSystemActivity carry
        // on independently.
        if(!this.syncAsynFlag){
            this.updateRunRet("success");
            return RuntimeNodeStatus.NodeStatusEnum.End;
        }else{
            // 启动对象轮询,每秒检查一次子流是否都已结束:
            Wftool.invokeLater(this, System.currentTimeMillis() + 1000);
            // WaitCommit holds the node until run() finds no children left and sets End itself.
            return RuntimeNodeStatus.NodeStatusEnum.WaitCommit;
        }
    }

    @Override
    protected void endSystemActivity() {
        return ;
    }

    @Override
    protected boolean startSystemActivity() {

        StringBuffer errInfoX = new StringBuffer();

        this.subFlowName = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "subFlowName", errInfoX);
        this.subFlowVersion = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "subFlowVersion", errInfoX);
        this.subFlowSaveSerial = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsInt(this.currentNode.getNodeName(), "subFlowSaveSerial", errInfoX);
        this.bindingSQueue = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "bindingSQueue", errInfoX);
        String syncAsynFlag_s = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "syncAsynFlag", errInfoX);
        // Only s, S, sync, Sync or SYNC select sync mode; any other value, including null, selects
        // async.
        this.syncAsynFlag = Toolfunc.isObjectInList(syncAsynFlag_s, "s","S", "sync","Sync","SYNC");

        this.instanceIdList = "";
        this.runningChildrenCount = 0;

        subFlow = em.getFlow(this.subFlowName, true, errInfo);
        if(subFlow == null){
            this.updateRunRet("failure");
            this.updateRunInfo("subFlow null");
            return false;
        }
        // Version 0 of the sub-flow template is requested; its in-arg definitions drive the
        // argument binding.
        final WfFlowBuildRt subFvb = em.localTemplateContainer.getFlowVerBuild(subFlow.getFlowId(), 0, true);
        if(subFvb == null){
            this.updateRunRet("failure");
            this.updateRunInfo("subFvb null");
            return false;
        }
        // Each failure up to the queue read sets runRet "failure" with runInfo naming what was
        // missing, and returns false before any child is created.
        DClientApi dclient = this.em.app.checkDClientReady();
        if(dclient == null){
            this.updateRunRet("failure");
            this.updateRunInfo("dclient null");
            return false;
        }

        Ret queueRet = new Ret();
        // Queue group and name come from the fields of the bindingSQueue node, not from this node.
        String queueGroup = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.bindingSQueue, "queueGroup", errInfoX);
        String queueName = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.bindingSQueue, "queueName", errInfoX);
        Queue<WfProperties> q = dclient.getSQueueData(queueGroup, queueName, this.instance.instanceId, this.bindingSQueue, queueRet);
        if(!queueRet.isRetSuccess()){
            this.updateRunRet("failure");
            this.updateRunInfo("getSQueueData:"+queueRet.getInfoString());
            return false;
        }

        /// 解析出队列中的数据:
        assert q != null;
        // Drains the queue until poll returns null; failed creations are skipped silently, so
        // subInstanceList can hold fewer ids than there were records, and if it stays empty run()
        // ends the node on its first check.
        for(WfProperties bindList = q.poll();bindList != null;bindList = q.poll()){
            // ===> 创建子流
            SRDU rdu = this.createInstByArgsBinding(bindList, subFvb);
            if(rdu.isRetSuccess()){
                Object[] objs = (Object[])rdu.getRetObject();
                int subInstId = (Integer)objs[0];
                this.subInstanceList.add(subInstId);
                WfInstance createdInstance = em.getWfInstance(subInstId);
                if(createdInstance != null){
                    // Registers this path and node with the child, passing the sync flag.
                    createdInstance.setCreaterInstanceData(this.runtimePath, this.currentNode, this.syncAsynFlag);
                }
            }
        }

        return true;
    }

    private SRDU createInstByArgsBinding(WfProperties bindList,WfFlowBuildRt subFvb) {
        assert subFvb != null;

        WfProperties inArgs = new WfProperties();
        for(String k:subFvb.getInArgsNode().properties.keySet()){
            if(WfNodeRt.basicPropNames.contains(k)) continue;
            String var = "inArg_" + k;
            Object val = this.instance.runtimeJavaShell.runtimeFlow.getGlobalField(this.currentNode.getNodeName(), var, errInfo);
            String strVal = (val == null)? "":val.toString();
            if (strVal.startsWith(BIND_LEADING))
            {
                val = bindList.getPropValAsString(this.bindingSQueue +'.'+ strVal.replace(BIND_LEADING, ""));

                // 按照定义的类型转换:
                WfPropUnit pu = subFvb.getInArgsNode().properties.get(k);
                if(pu != null){
                    val = WfPropUnit.getValueByVarType(Toolfunc.toStringX(val), pu.getVarType());
                }
            }
            inArgs.setProp(k, val);
        }

        try{
            BweApi_Impl impl = this.em.engineApiImpl;
            // The child sits one level below this instance, records it as parent and keeps the
            // same top instance.
            int instLevel = this.instance.instLevel + 1;
            int parentInstId = this.instance.instanceId;
            int topInstId = this.instance.topInstId;
            long origPathSerial = this.runtimePath.getOrigPathSerial();

            return impl.createSubInstance(subFvb.getFlowId(),this.subFlowSaveSerial,0,
                    instLevel,parentInstId,topInstId,origPathSerial,inArgs);

        }catch(Exception ex){
            String msg = "RemoteException on createSubFlowInstance(" + ex.toString() + "), bwe local code should not run here. Properly bugs here.";
            log.error(msg);
            return SRDU.getFailureRDU(msg);
        }
    }

    @Override
    public Ret killNodeChildren() {
        try{
            log.info("! <"+instance.instanceId+'.'+currentNode.getNodeName()+">.killNodeChildren at:"+ Toolfunc.getCallStack());
            // Iterates a snapshot so that changes to subInstanceList during the loop can't disturb
            // it.
            Set<Integer> ss = new HashSet<>(this.subInstanceList);
            for(Integer instid:ss){
                WfInstance inst = em.getInstance(instid);
                if(inst != null){
                    inst.endMe();
                }
            }
        }catch(Exception ex){
            // The first exception stops the loop; children after it are left running.
            return Ret.getFailureRet("killNodeChildren:"+ex.toString());
        }
        return Ret.getSuccessRet();
    }

    /**
     * 监测子流：如果子流已经结束，则批量子流所在的线程或路径就重新运行
     */
    @Override
    public void run() {
        /// 轮询检查所有的子流目前是否都已经结束:
        Set<Integer> removed = new HashSet<>();
        // Ids are gathered first and removed after the loop, because removing from a HashSet while
        // iterating it throws ConcurrentModificationException.
        for(Integer instid:this.subInstanceList){
            WfInstance inst = em.getInstance(instid);
            if(inst == null){
                removed.add(instid);
            }
        }
        this.subInstanceList.removeAll(removed);
        if(this.subInstanceList.isEmpty()){
            /// 已经没有子流了,自己可以结束并运行了:
            this.updateRunRet("success");
            try{
                // A refused transition is ignored; the path is still set Running and rerun below.
                this.runtimeNodeStatus.setState(RuntimeNodeStatus.NodeStatusEnum.End);
            }catch(StateRefusedException ex){
            }
            // Even if the node state change is refused, the path is still set running and rerun.
            runtimePath.setPathState(WfRuntimePath.PathState.Running);
            this.instance.setPathRunReq(true);
            // The instance is rerun from the thread that invokeLater used to call run().
            this.instance.run();

        }else{
            /// 1000毫秒后再次运行,以便下次检查子流运行状况
            Wftool.invokeLater(this, System.currentTimeMillis()+1000);
        }
    }

}
