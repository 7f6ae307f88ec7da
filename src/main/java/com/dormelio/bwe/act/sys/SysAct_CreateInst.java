/*
 * Shared base for nodes that create a sub-flow instance. createSubFlowInstance reads the node's
 * configuration fields, resolves the target flow id, assembles the in-args and asks the engine API
 * to create a child one level below the current instance. Subclasses keep the resulting id in
 * subFlowInstId and the loaded WfInstance in createdInstance, and implement onSubFlowEnd for when
 * the child finishes.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.BweApi_Impl;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.act.SysRuntimeActivity;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.util.WfProperties;

public abstract class SysAct_CreateInst extends SysRuntimeActivity
{
    // 创建子流程相关性参数:
    int subFlowID;
    String subFlowName;
    int subFlowVersion;
    int subFlowSaveSerial;
    /**
     * Reset to 0 before each creation and passed as the third argument of createSubInstance.
     */
    int subInstId; // 内部使用

    /**
     * onEnterNode runs before any field is read; the flow id comes from "subFlowID" (0 if
     * unparsable) and is replaced by the id of the flow named in subFlowName when that flow is
     * found, e.g. "12" with "pay" registered as 30 gives 30, while an unknown name keeps 12.
     */
    public SRDU createSubFlowInstance()
    {
        StringBuffer errInfoX = new StringBuffer();
        
        this.instance.runtimeJavaShell.runtimeFlow.onEnterNode(this.currentNode.getNodeName(), errInfoX);

        String msg = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "subFlowID", errInfoX);
        this.subFlowID = Numtool.parseInt(msg, 0);
        // Errors from the ID read are discarded before the remaining reads.
        errInfoX.setLength(0);
        this.subFlowName = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "subFlowName", errInfoX);
        if (this.subFlowName != null && this.subFlowName.length() != 0) {
            WfFlowRegRt flow = em.getFlow(this.subFlowName, true, errInfo);
            if (flow != null) this.subFlowID = flow.getFlowId();
        }
        // Neither the ID field nor the name produced a flow, so the creation fails without calling
        // the engine.
        if (this.subFlowID == 0)
        {
            String serror = String.format("SysAct_CreateInst failure, for flowName(%s) or flowID(%d) not exist.",this.subFlowName,this.subFlowID);
            log.error(serror);
            return SRDU.getFailureRDU(serror);
        }

        msg = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "subFlowVersion", errInfoX);
        this.subFlowVersion = Numtool.parseInt(msg, 0);
        msg = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "subFlowSaveSerial", errInfoX);
        this.subFlowSaveSerial = Numtool.parseInt(msg, 0);

        this.subInstId = 0;

        // 如果直接从前台输入参数列表字段xml的话,就直接将这个字段作为传入参数列表:
        WfProperties inArgs = new WfProperties();

        String inArgsXml = this.instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(this.currentNode.getNodeName(), "inArgsXml", errInfoX);
        // A non-empty inArgsXml wins outright; otherwise each declared input of the template's
        // version 0 gets field "inArg_<name>", basic properties included, and a missing template
        // leaves inArgs empty.
        if(inArgsXml != null && inArgsXml.length() > 0){
            inArgs.fromXML(inArgsXml);
        }else{
            /// 由子流模块来确定自己的参数列表:
            WfFlowBuildRt subFvb = em.localTemplateContainer.getFlowVerBuild(this.subFlowID, 0, true);
            if (subFvb != null)
            {
                for(String k:subFvb.getInArgsNode().properties.keySet()){
                    String var = "inArg_" + k;
                    Object val = this.instance.runtimeJavaShell.runtimeFlow.getGlobalField(this.currentNode.getNodeName(), var, errInfo);
                    inArgs.setProp(k, val);
                }
            }
        }

        try{
            BweApi_Impl impl = this.em.engineApiImpl;
            int instLevel = this.instance.instLevel + 1;
            int parentInstId = this.instance.instanceId;
            int topInstId = this.instance.topInstId;
            long origPathSerial = this.runtimePath.getOrigPathSerial();

            SRDU rdu = impl.createSubInstance(this.subFlowID,this.subFlowSaveSerial,this.subInstId,
                    instLevel,parentInstId,topInstId,origPathSerial,inArgs,false);
            return rdu;

        }catch(Exception ex){
            msg = "RemoteException on createSubFlowInstance(" + ex.toString() + "), bwe local code should not run here. Properly bugs here.";
            log.error(msg);
            return SRDU.getFailureRDU(msg);
        }
    }

    /**
     * 子流实例结束后的回调,由子类实现,例如将子流的输出参数写回当前流程。<br/>
     */
    public abstract void onSubFlowEnd();

    /**
     * 0 until a subclass stores the id of a successfully created child.
     */
    protected int subFlowInstId = 0;

    /**
     * Set by subclasses from the engine after creation; null when the instance could not be
     * loaded.
     */
    WfInstance createdInstance = null;
}
