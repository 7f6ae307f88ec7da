/*
 * Exposes the workflow engine's operations as remote calls. Each method looks up a flow, instance
 * or runtime path held by the EngineManager given to the constructor, hands the real work to it,
 * and returns the outcome as an SRDU instead of throwing. Many public entry points are thin
 * wrappers around a private "_a" worker: they time it, write a trace line when
 * SGlobal.traceLogEnable is set, and turn any exception into a failure SRDU. All instance creation
 * goes through the ten-argument createSubInstance, so top-level, estimated and name-based creation
 * share one validation sequence. Path-level calls check in a fixed order: flow, then instance,
 * then runtime path, then that the path's current node matches the caller's nodeId.
 */
package com.dormelio.bwe;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_BweApi;
import com.dormelio.api.remote.I_Notifyable;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bstudio.Maketool;
import com.dormelio.bwe.cmd.BweCommander;
import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.itrail.BcaInstTrail;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.cl.ClassPool;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.io.File;
import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * 提供EngineManager远程任务调用支持
 */
public class BweApi_Impl extends WfUnicastRemoteObject implements I_BweApi
{
    private static final long serialVersionUID = 20090527L; 
    /**
     * Engine manager supplied at construction. Every flow, instance, path and serial lookup in
     * this class goes through it, so it must be non-null before any remote call arrives.
     */
    final EngineManager em;
    /**
     * DAO singleton. In this class it is used only by saveInstRuntimeData_a to persist an
     * instance's runtime data.
     */
    final BweDAO dao;
    
    /**
     * Passes wholeURL to the remote-object superclass first, as Java requires, and then stores the
     * manager and fetches the DAO singleton.
     */
    public BweApi_Impl(EngineManager em,String wholeURL) throws RemoteException
    {
        super(wholeURL);
        this.em = em;
        // Checked only when the JVM runs with assertions enabled; otherwise a null manager is not
        // noticed until the first call that uses it.
        assert(em!=null);
        dao = BweDAO.getInst();
    }

    /**
     * Interface entry point. It creates a sub-instance with estimation off and starts it
     * immediately by forwarding to the ten-argument overload.
     */
    @Override
    public SRDU createSubInstance(int flowId, int saveSerial, int instanceId,
            int instLevel, int parentInstId, int topInstId, long origPathSerial, 
            WfProperties initValues) throws RemoteException {
        return this.createSubInstance(flowId, 
                saveSerial, instanceId, instLevel, parentInstId, topInstId, 
                origPathSerial, initValues, false,true);
    }
    
    
    /**
     * 创建一个子流程 Flow Instance，startAtonce 为 true 时立即开始执行。
     */    
    public SRDU createSubInstance(int flowId, int saveSerial,
            int instanceId, int instLevel, int parentInstId, int topInstId,
            long origPathSerial, 
            WfProperties initValues,boolean startAtonce) throws RemoteException {
        // Estimation is always off on this route; only the start-at-once choice comes from the
        // caller.
        return this.createSubInstance(flowId, 
                saveSerial, instanceId, instLevel, parentInstId, topInstId, 
                origPathSerial, initValues, false,startAtonce);
    }
    
    /**
     * 创建一个子流程 Flow Instance，startAtonce 为 true 时立即开始执行。
     */
    public SRDU createSubInstance(final int flowId, final int saveSerial,
            final int instanceId, final int instLevel, final int parentInstId, final int topInstId,
            final long origPathSerial,final WfProperties initValues,
            final boolean isEstimateFlag,final boolean startAtonce) throws RemoteException
    {
        // Any exception from the worker, checked or runtime, is logged with its call location and
        // returned as a failure SRDU, so remote callers never receive the exception itself.
        try{
            // The timing covers only the worker call; the elapsed milliseconds go into the trace
            // line together with a short caller stack from Toolfunc.getCallStack(0, 2).
            long startTime = System.currentTimeMillis();
            SRDU r = createSubInstance_a(flowId, saveSerial, instanceId, instLevel, 
                    parentInstId,topInstId,origPathSerial, initValues, isEstimateFlag,startAtonce);
            if(SGlobal.traceLogEnable) {
                log.debug("api:createSubInstance(%d,%d,%d,%d,%d,%d,%d,%s,%b，%b)=【%s】 : %,dms : %s", 
                        flowId,saveSerial,instanceId,instLevel, parentInstId,topInstId, 
                        origPathSerial,initValues,isEstimateFlag,startAtonce,r,
                        (System.currentTimeMillis() - startTime),
                        Toolfunc.getCallStack(0, 2));
            }
            return r;
        }catch(Exception ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"  + ex.toString(),ex);
            return SRDU.getFailureRDU(ex.toString());
        }
    }

    /**
     * The sequence is: resolve the requested build serial, fetch the flow and the build, refuse a
     * duplicate instance id, create the instance, optionally start it, notify the business logger,
     * and attach {instanceId, failed names} to the result. Each failed check returns a failure
     * SRDU at once, and nothing is created before the checks pass.
     */
    private SRDU createSubInstance_a(final int flowId, int saveSerial,
            final int instanceId, final int instLevel, final int parentInstId, final int topInstId,
            final long origPathSerial,final WfProperties initValues,
            final boolean isEstimateFlag,final boolean startAtonce) throws RemoteException 
    {
        // Shared by checkFlowVerBuild and createInstance, so on failure it carries whichever
        // reasons those calls appended into the returned message.
        StringBuffer errInfo = new StringBuffer();
        // One-element array used as an out-parameter: checkFlowVerBuild writes the concrete build
        // serial it accepted into slot 0.
        int[] executableSerial = new int[1];
        if(!em.checkFlowVerBuild(flowId,  // 若 flow or ver 不存在，则返回false
                saveSerial, executableSerial, errInfo)){
            return SRDU.getFailureRDU("flowVerBuild " + flowId + ", " + saveSerial + " not found: " + errInfo);
        }
        // Example: a request with saveSerial 0 whose latest executable build is 7 continues with
        // saveSerial 7, so the build lookup and every message below use the concrete serial.
        saveSerial = executableSerial[0]; //修正saveSerial=0->最新Build。
        
        // The lookup message goes into a throwaway buffer; only the null result matters here.
        WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
        if(null == flow) {
            String info = "创建实例失败: flow template not found(" +flowId + ", " + saveSerial + 
                    "). createInstance request refused";
            log.error(info);
            return SRDU.getFailureRDU(info);
        }
        
        WfFlowBuildRt flowVerBuild = flow.getFlowVerBuild(saveSerial);
        if(null == flowVerBuild) {
            String info = "创建实例失败: flow Version not found(" +flowId + ", " + saveSerial + "). createInstance request refused";
            log.error(info);
            return SRDU.getFailureRDU(info);
        } 
        
        // An id of 0 is never checked for duplicates. Any other id already present in the engine's
        // instance map is refused rather than replacing the running instance.
        if((0!=instanceId)&&em.getInstances().containsKey(instanceId)){
            String info = "创建实例失败: instance(" + instanceId+ ") already exist in flow(" + flowId + ")"; 
            log.error(info);
            return SRDU.getFailureRDU(info);            
        }
        
        // A null result means creation failed; errInfo then carries the reason into the failure
        // message at the end.
        WfInstance inst = em.createInstance(flowVerBuild, instanceId, 
                instLevel, parentInstId,topInstId,initValues,errInfo);
        SRDU rdu;
        if (inst != null) 
        {
            // Records the parent-side path serial the caller supplied. Top-level creation always
            // passes 0.
            inst.setOrigPathSerial_onParent(origPathSerial);
            // Receives the strings that startMe reports as failed. It stays empty when the
            // instance is not started, but it is still returned in the payload.
            List<String> failedVarList = new ArrayList<String>();
            String info = String.format("createInstance OK: flow<%s,%d>, instanceId<%d> parent is <%s>.",
                    flowVerBuild.getFlowName(),flowVerBuild.getSaveSerial(),
                    inst.instanceId, parentInstId);
            
            if(startAtonce)
            {           
                // When the instance is started, the result mirrors startMe's Ret, including its
                // warnings, instead of the success text built above.
                Ret startRet = inst.startMe(isEstimateFlag,failedVarList);
                if(errInfo.length()!=0){
                    if(startRet.isWarnsExist()){
                        info += "\n警告信息：";
                    }
                    info += "\n" + errInfo;
                }
                rdu = new SRDU(startRet);
            }else{
                // Not started: the call reports success with the summary text, and the instance
                // waits until something starts it.
                rdu =SRDU.getSuccessRDU(info);               
                if(SGlobal.traceLogEnable) log.debug(info + " 但尚未开始执行：startAtonce="+ startAtonce);                
            }
            // When a business logger is attached, it is told the flow id taken from the build and
            // the id the instance actually received, which may differ from the requested id when
            // that was 0.
            if(inst.businessLogger!=null){ 
                WfProperties p = initValues.clone();
                inst.businessLogger.onCreateInst(flowVerBuild.getFlowId(), inst.instanceId, p);
            }
            // The payload is an Object[] of {Integer instanceId, List<String> failed names}.
            // Remote callers read it by position, so the order must not change.
            Object[] objs = {inst.instanceId,failedVarList};
            rdu.setRetObject(objs);   
            if(SGlobal.traceLogEnable){ log.debug("bwe instances:%d.",em.getInstances().size());}
        } else 
        {
            String info = "创建实例失败: , flow(" + flowId + "). errInfo: " + errInfo + ".";
            log.error(info);
            rdu = SRDU.getFailureRDU(info);
        }
        return rdu;
    }


    /**
     * Interface entry point for non-estimating top-level creation.
     */
    @Override
    public SRDU createTopInstance(final int flowId, final int saveSerial, 
            final int instanceId, final WfProperties initValues) throws RemoteException 
    {
        return this.createTopInstance(flowId, 
                saveSerial, instanceId, initValues, false);
    }
    

    /**
     * 创建一个Top Flow Instance，并直接执行
     */
    public SRDU createTopInstance(final int flowId, final int saveSerial, 
            final int instanceId, final WfProperties initValues, 
            final boolean isEstimateFlag) throws RemoteException 
    {
        // A top instance is a sub-instance at level 0 with parent 0, its own id as top id, parent
        // path serial 0 and startAtonce forced true. For example, instanceId 42 becomes (flowId,
        // saveSerial, 42, 0, 0, 42, 0, initValues, isEstimateFlag, true).
        return createSubInstance(flowId, 
                saveSerial, instanceId, 0, 0, instanceId, 0, initValues, isEstimateFlag,true);
    }


    /**
     * Remote entry that lets another host claim the activity running at a node. It wraps
     * seizeRemoteTask_a with timing, trace logging and conversion of exceptions into failures.
     */
    @Override
    public SRDU seizeRemoteTask(int flowId, int instanceId, int runtimePath,
            int nodeId, String sourceHost, String sourceApp,
            List requestVarList) throws RemoteException 
    {
        try{
            long startTime = System.currentTimeMillis();
            SRDU r = seizeRemoteTask_a(flowId,instanceId, runtimePath,nodeId, 
                    sourceHost, sourceApp, requestVarList);
            if(SGlobal.traceLogEnable) {
                log.debug("api:seizeRemoteTask(%d,%d,%d,%d,%s,%s,%s)=【%s】 : %,dms", 
                        flowId,instanceId,runtimePath,nodeId,sourceHost,sourceApp,requestVarList, 
                        r,(System.currentTimeMillis() - startTime));
            }
            return r;
        }catch(Exception ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"  + ex.toString(),ex);
            return SRDU.getFailureRDU(ex.toString());
        }
    }
    
    /**
     * 将指定 node instance 分配给远程（sourceHost/sourceApp）主机执行 
     */
    private SRDU seizeRemoteTask_a(int flowId, int instanceId, int runtimePath,
            int nodeId, String sourceHost, String sourceApp,
            List requestVarList) throws RemoteException 
    {
        // Used only to build the error log text; the returned failure messages are built
        // separately with the same wording.
        StringBuffer info = new StringBuffer();
        WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
        if(null == flow) 
        {
            info.append("seizeRemoteTask failed: flow not found(" + flowId + "). seize request failed. ");
            log.error(info.toString());
	        return SRDU.getFailureRDU("seizeRemoteTask failed: flow not found(" + flowId + "). seize request failed. ");
	    }
        
        WfInstance inst = em.getWfInstance(instanceId);
        if(null == inst){
            info.append("instance (" + flowId + ")(" + instanceId + ")not found.seize failed.");
            log.error(info.toString());
            return SRDU.getFailureRDU("instance (" + flowId + ")(" + instanceId + ")not found.seize failed.");
        }
        WfRuntimePath p = inst.getRuntimePath(runtimePath);
        if(null == p){
            info.append("path (" + flowId + ")(" + instanceId + ")(" + runtimePath + ")not found");
            log.error(info.toString());
            return SRDU.getFailureRDU("path (" + flowId + ")(" + instanceId + ")(" + runtimePath + ")not found");
        }
        // The seize goes ahead only if the path is still at the node the caller named. On a
        // mismatch the request is refused with both node identities in the message, and the path
        // is left untouched.
        if (p.getCurrentNode().getNodeId()==nodeId) 
        {
            // The path decides the outcome and the payload handed back to the remote host.
            return p.seizeNodeActivity(sourceHost, sourceApp, requestVarList);
        } else 
        {
            return SRDU.getFailureRDU("path (" + flowId + ")(" + instanceId + ")(" + runtimePath + ")is running Node(" 
                    + p.getCurrentNode().getNodeName() + "), not matched the request node(" + nodeId + "). seized request ignored."); 
        }
    }
    

    /**
     * Counterpart of seizeRemoteTask: a remote host returns the results for the node it claimed.
     * It uses the same timing, tracing and exception wrapper.
     */
    @Override
    public SRDU commitRemoteTask(int flowId, int instanceId, int runtimePath,
            int nodeId, String sourceHost, String sourceApp,
            WfProperties updateVarList, Map<String,Object> runtimeBindedPropertyValues) throws RemoteException 
    {
        try{
            long startTime = System.currentTimeMillis();
            SRDU r = commitRemoteTask_a(flowId,
                    instanceId,  runtimePath, nodeId,  
                    sourceHost,  sourceApp,
                    updateVarList, runtimeBindedPropertyValues);
            if(SGlobal.traceLogEnable) {
                log.debug("api:commitRemoteTask(%d,%d,%d,%d,%s,%s,%s,%s)=【%s】 : %,dms", 
                        flowId,instanceId,runtimePath,nodeId,sourceHost,sourceApp,updateVarList,runtimeBindedPropertyValues, 
                        r,(System.currentTimeMillis() - startTime));
            }
            return r;
        }catch(Exception ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"  + ex.toString(),ex);
            return SRDU.getFailureRDU(ex.toString());
        }
    }

    /**
     * 指定task完成，提交结果
     */
    private SRDU commitRemoteTask_a(int flowId, int instanceId,
            int runtimePath, int nodeId, String sourceHost, String sourceApp,
            WfProperties updateVarList, Map<String,Object> runtimeBindedPropertyValues) throws RemoteException 
    {
        // Has its own catch, so exceptions raised here are logged by message and returned as
        // failure before the outer wrapper's catch can see them.
        try {
            WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
            StringBuffer info = new StringBuffer();
	        if(null == flow) {
	            // A missing flow or instance yields an SRDU built with code -3, while a missing
	            // path uses getFailureRDU, so callers can tell these cases apart by the code.
	            return new SRDU(-3, "flow " + flowId + " not found." );
	        }
	        
	        WfInstance instance = em.getWfInstance(instanceId);
            if(null == instance) {
                return  new SRDU(-3,  "instance " + instanceId + " not found.");
            }
	        WfRuntimePath p = instance.getRuntimePath(runtimePath);
	        if (p == null)
                return SRDU.getFailureRDU("runtimePath " + runtimePath + " not found.");

	        // Commits are accepted only for the node the path is currently running; otherwise the
	        // request is ignored with an explanatory message.
	        if (p.getCurrentNode().getNodeId()!=nodeId) {
	            info.append("path <").append(flowId).append("><")
	            	.append(instanceId).append("><")
	            	.append(runtimePath).append(">is running Node<")
	            	.append(p.getCurrentNode().getNodeId()).append(">, not matched the request node<")
	            	.append(nodeId).append(">. commit request ignored.");
	            return  SRDU.getFailureRDU(info.toString());
	        }
	        // Both maps are passed unchanged to the path, which applies them and produces the
	        // result.
	        return p.commitNodeActivity(updateVarList, runtimeBindedPropertyValues);
        } catch (Exception e) {
            log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(), e);
            return SRDU.getFailureRDU(e.toString());
        }
    }
    
    /**
     * Shuts down every instance the engine holds and returns how many were actually shut down as
     * the payload.
     */
    @Override
    public SRDU safelyShutdownAllInstances() throws RemoteException 
    {
        int i = 0;
        // The keys are copied into an array first, so the loop does not iterate the live key set
        // while instances are being shut down.
        Object[] kk  = em.getInstances().keySet().toArray();
        for(Object k: kk)
        {
            WfInstance inst = em.getInstance((Integer)k);
            // An instance that disappears between the snapshot and the lookup is skipped and not
            // counted.
            if(null == inst) continue;
            // The destroy-scanner lock is released before shutdown; safelyShutdownInstance and
            // killInstance follow the same order.
            inst.unlockDestroyScanner();
            inst.safelyShutdown();
            ++i;
        }
        SRDU rdu = SRDU.getSuccessRDU();
        rdu.setRetObject(i);
        return rdu;
    }

    @Override
    public SRDU safelyShutdownInstance(int instanceId) throws RemoteException 
    {
        // The message starts with a header line; a not-found suffix is added only on failure, and
        // that case is logged at info level.
        String info =String.format("safelyShutdownInstance  <%d>\n", instanceId);
        WfInstance inst = em.getInstance(instanceId);
        if(null == inst) {
            info+=String.format("safelyShutdownInstance failed: <%s> not found.", instanceId);
            log.info("api: " + info.toString());
            return SRDU.getFailureRDU(info);
        }
        inst.unlockDestroyScanner();
        inst.safelyShutdown();
        return SRDU.getSuccessRDU(info);
    }
    
    /**
     * If the instance exists it is ended and success is returned. If it does not, the id is still
     * removed from the engine's instance map, and from the per-flow list when knownFlowId is
     * non-zero, but the call reports failure so the caller knows nothing live was killed.
     */
    @Override
    public SRDU killInstance(int instanceId,int knownFlowId) throws RemoteException 
    {
        String info =String.format("kill instance: <%d>\n", instanceId);
        WfInstance inst = em.getInstance(instanceId);
        if(null != inst){
            inst.unlockDestroyScanner();
            inst.endMe();
            info+=String.format("instance <%s:%s> is killed.", inst.instanceId, inst.toString());
            log.info("api: " + info.toString());
            return SRDU.getSuccessRDU(info);
        }
            info+=String.format("kill inst failed: <%s> not found. Now forcely remove from flow-inst maps.", instanceId);
            log.warn("api: " + info.toString());
            // Forced removal runs even though no instance object was found, which clears leftover
            // map entries for that id.
            em.removeInstance(instanceId);
            if(knownFlowId!=0){
                em.removeInstanceOnFlow(knownFlowId, instanceId);
            }
        return SRDU.getFailureRDU(info);
    }

    /**
     * Same guard order as a commit: flow, instance, path, then a current-node match. Only then are
     * the variables written through the path. Exceptions are logged by message alone and returned
     * as failure.
     */
    @Override
    public SRDU updateFlowVars(int flowId, int instanceId,
            int runtimePath, int nodeId, WfProperties updateVarList) throws RemoteException 
    {        
        try{
            WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
            StringBuffer info = new StringBuffer();
	        if(null == flow) {
                return  SRDU.getFailureRDU("flow " + flowId + " not found.");
	        }
            WfInstance instance = em.getWfInstance(instanceId);
            if(null == instance) {
                return SRDU.getFailureRDU("instance " + instanceId + " not found.");
            }
            WfRuntimePath p = instance.getRuntimePath(runtimePath);
            if(null == p)
                return SRDU.getFailureRDU("runtimePath " + runtimePath + " not found.");
	        if (p.getCurrentNode().getNodeId()!=nodeId) {
	            info.append("path (" + flowId + ")(" + instanceId + ")(" + runtimePath + ")is running Node(" +
	                    p.getCurrentNode().getNodeId() + "), not matched the request node(" + nodeId + "). commit request ignored."); 
	            return  SRDU.getFailureRDU(info.toString());
	        }
	        return p.updateFlowVars(updateVarList);
        }
        
        catch(Exception e){
        	String s = e.getMessage();
        	log.error(s);
        	return SRDU.getFailureRDU(s);
        }
		
       
	    
	}
    
    /**
     * Variant that reads its addressing from a property map. flowId falls back to 0 when absent;
     * instanceId, runtimePath and nodeId use the single-argument getter with no default given
     * here. The guards and the write are the same as in the positional overload.
     */
    public SRDU updateFlowVars(WfProperties inVars, WfProperties updateVarList) {
        try{
            int flowId = inVars.getPropValAsInt("flowId",0);
            int instanceId = inVars.getPropValAsInt("instanceId");
            int runtimePath = inVars.getPropValAsInt("runtimePath");
            int nodeId = inVars.getPropValAsInt("nodeId");
            WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
            StringBuffer info = new StringBuffer();
	        if(null == flow) {
                return  SRDU.getFailureRDU("flow " + flowId + " not found.");
	        }
            WfInstance instance = em.getWfInstance(instanceId);
            if(null == instance) {
                return SRDU.getFailureRDU("instance " + instanceId + " not found.");
            }
            WfRuntimePath p = instance.getRuntimePath(runtimePath);
            if(null == p)
                return SRDU.getFailureRDU("runtimePath " + runtimePath + " not found.");
	        if (p.getCurrentNode().getNodeId()!=nodeId) {
	            info.append("path (" + flowId + ")(" + instanceId + ")(" + runtimePath + ")is running Node(" +
	                    p.getCurrentNode().getNodeId() + "), not matched the request node(" + nodeId + "). commit request ignored.");
	            return  SRDU.getFailureRDU(info.toString());
	        }
	        return p.updateFlowVars(updateVarList);
        }
        
        catch(Exception e){
            String s = e.getMessage();
            log.error(s);
            return SRDU.getFailureRDU(s);
        }
    }

    /**
     * Timed wrapper without an exception guard: exceptions from the worker are not caught here.
     * The trace line also logs the returned payload.
     */
    @Override
    public SRDU getVarValues(int flowId, int instanceId,
            int runtimePath, int nodeId, List requestVarList) throws RemoteException 
    {
        long startTime = System.currentTimeMillis();
        SRDU r = getVarValues_a(flowId,instanceId, runtimePath,nodeId, requestVarList);
        if(SGlobal.traceLogEnable) {
            log.debug("api:getVarValues(%d,%d,%d,%d,%s)=【%s】【%s】 : %,dms : %s", 
                    flowId, instanceId, runtimePath,nodeId, requestVarList, r,r.getRetObject(), 
                    (System.currentTimeMillis() - startTime),
                    Toolfunc.getCallStack(0, 2));
        }
        return r;        
    }
    
    
    /**
     * Reads the requested variables from the activity running on the path. Success is returned
     * even when some names fail: the flag passed to getSuccessRDU is true when any name failed,
     * and the {values, failed names} payload tells the caller which ones.
     */
    private SRDU getVarValues_a(int flowId, int instanceId,
            int runtimePath, int nodeId, List requestVarList) throws RemoteException 
    {
        WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
        StringBuilder info = new StringBuilder();
        if(null == flow) {
            return SRDU.getFailureRDU("flow " + flowId + " not found.");
        }
        WfInstance instance = em.getWfInstance(instanceId);
        if(null == instance) {
            return SRDU.getFailureRDU("instance " + instanceId + " not found.");
        }
        WfRuntimePath p = instance.getRuntimePath(runtimePath);
        if(null == p)
            return SRDU.getFailureRDU("runtimePath " + runtimePath + " not found.");
        if (p.getCurrentNode().getNodeId()!=nodeId) {
            info.append("path (" + flowId + ")(" + instanceId + ")(" + runtimePath + ")is running Node(" +
                    p.getCurrentNode().getNodeId() + "), not matched the request node(" + nodeId + "). getVarValues request ignored."); 
            return  SRDU.getFailureRDU(info.toString());
        }
        WfProperties responsedVarList = new WfProperties();
        StringBuffer errInfo = new StringBuffer();
        // errInfo collects the reasons for failed names; it goes only to the debug log and is not
        // returned to the caller.
        ArrayList<String> failedList = p.getRuntimeActivity().getValues(requestVarList, responsedVarList, 
                errInfo);
        if(SGlobal.debugLogEnable) log.debug("getVarValues , return: " + errInfo.toString());
        boolean warnFlag = (failedList.size()!=0);
        SRDU rdu = SRDU.getSuccessRDU(warnFlag);
        Object[] objs = {responsedVarList,failedList};
        rdu.setRetObject(objs);
        return rdu;        
    }
    
    
    /**
     * Instance-level read with no path or node check: values come from the instance rather than
     * from a running activity. Partial failures are logged as a warning and flagged the same way
     * as in the path-level read.
     */
    @Override
    public SRDU getVarValues(final int flowId, final int instanceId,final List requestVarList) throws RemoteException 
    {
        WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
        if(null == flow) {
            return SRDU.getFailureRDU("flow " + flowId + " not found.");
        }
        WfInstance instance = em.getWfInstance(instanceId);
        if(null == instance) {
            return SRDU.getFailureRDU("instance " + instanceId + " not found.");
        }
        WfProperties responsedVarList = new WfProperties();
        StringBuffer errInfo = new StringBuffer();
        List<String> failedVarList = instance.getValues(requestVarList, responsedVarList, errInfo);
        if(failedVarList.size()!=0){
            log.warn("getVarValues , return: " + errInfo.toString());
        }
        boolean warnFlag = (failedVarList.size()!=0);
        SRDU rdu = SRDU.getSuccessRDU(warnFlag);
        Object[] objs = {responsedVarList,failedVarList};
        
        rdu.setRetObject(objs);
        return rdu;
    }


    /**
     * Remote entry for deploying a stored build to this engine. It times the worker, writes a
     * trace line and converts exceptions into failures.
     */
    @Override
    public SRDU uploadFlowVerBuild(int flowId, int saveSerial) throws RemoteException 
    {
        try
        {
            long startTime = System.currentTimeMillis();
            SRDU r = uploadFlowVerBuild_a(flowId,saveSerial);
            if(SGlobal.traceLogEnable) {
                log.debug("api:uploadFlowVerBuild(%d,%d)=【%s】 : %,dms : %s",flowId,saveSerial,r, 
                        (System.currentTimeMillis() - startTime),
                        Toolfunc.getCallStack(0, 2));
            }
            return r;
        }catch(Exception ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"  + ex.toString(),ex);
            return SRDU.getFailureRDU(ex.toString());
        }        
        
    }

    /**
     * Loads a build from the base store, compiles its runtime class under the shared make lock and
     * reloads the runtime class pool. On success it marks the build usable in the base and in the
     * engine, adds it to the flow, removes the previous serial's class and source files, and
     * republishes the flow. Whether loading worked is judged only by the getFlowBuild lookup that
     * follows it.
     */
    private SRDU uploadFlowVerBuild_a(int flowId, int saveSerial) throws RemoteException 
    {
        StringBuffer errInfo = new StringBuffer();
        //2.0 从BweBase获取模板信息
        em.loadFlowVerBuildFromBase(flowId, saveSerial, errInfo);
        //3.0 获取版本编译信息（非Test）
        WfFlowBuildRt fvb = em.getFlowBuild(flowId, saveSerial, false,errInfo);
        if(fvb!=null){
            boolean makeSuccessFlag = false;
            // The make lock serialises compilation and the class-loader reload across callers. It
            // is released in finally, so a compile that throws cannot leave it held.
            Maketool.getMakeLocker().lock();
            try
            {
                // Cancellation flag array handed to makeFlowClass; nothing in this method sets it.
                boolean[] cancelFlags = new boolean[1];
                log.info("flow <%s>'s runtime class not found, auto make...",fvb.getFlowName());
                // Marks the build as a runtime build rather than a test build before compiling,
                // matching the false passed to getFlowBuild above.
                fvb.setTestClassFlag(false); 
                makeSuccessFlag = Maketool.makeFlowClass(fvb, false,errInfo,cancelFlags);
                // 重新加载运行时流程类
                ClassPool classPool4RuntimeFlow = AbstractApp.getClassPool_s();
                fvb.setTestClassFlag(false);
                // The class pool reload runs whenever makeFlowClass returns, whether or not the
                // compile succeeded.
                classPool4RuntimeFlow.reloadClassLoader();
            }catch(Exception ex){
                // A thrown exception leaves makeSuccessFlag false, so the method reports a compile
                // failure with this text appended to errInfo.
                errInfo.append(ex.getMessage() + " at:" + Toolfunc.getCallStack());
                log.error("uploadFlowVerBuild:"+ex.getMessage(),ex);
            } finally
            {
                Maketool.getMakeLocker().unlock();
            }
            
            if(makeSuccessFlag){
                // The usable serial is written to the flow version sent back to the base store
                // and, below, to the flow registered in this engine.
                fvb.flowVer.bweUsableSaveSerial = fvb.getSaveSerial();
                em.wfBaseClientApi.updateFlowVerAttribute(fvb.flowVer,errInfo);
                // 添加至bwe
                WfFlowRegRt flow = em.getFlow(flowId, true,errInfo);
                if(flow!=null){
                    flow.addBuild(fvb);
                    flow.bweUsableSaveSerial = fvb.getSaveSerial();
                    
                    //此处必须在addBuild后调用，否则无法提升saveSerial.
                    Filetool.clearFlowClassFiles(flow.getFlowName(),fvb.getVersionName(),fvb.getSaveSerial()-1,
                            "./flowclasses/flow/classes");                    
                    
                    //删除上一版本的java源文件
                    String lastFn = "./flowclasses/flow/src/"
                            + Wftool.getFlowClassName(flow.getFlowName(), fvb.getVersionName(), saveSerial-1,false) 
                            + ".java";
                    // Example: deploying build serial 5 clears the compiled classes of serial 4.
                    // The source file deleted here is named from the saveSerial argument minus
                    // one.
                    Filetool.deleteFile(lastFn);
                    
                    // The flow is added back to the local template container and put into the
                    // engine's flow map, so later lookups see the new build.
                    em.localTemplateContainer.addFlow(flow);		
                    em.flows.safelyPut(flow);
                }
                
                // Success is returned even if the flow lookup came back null and registration was
                // skipped.
                return SRDU.getSuccessRDU("");
            } else
            {
                return SRDU.getFailureRDU("compile failed: " + errInfo);
            }
        } else
        {
            return SRDU.getFailureRDU("loadFlowVerBuildFromBase failed.");
        }
    }
	
    // 在指定实例上从起始节点创建一条新的运行路径，并置为 Running
    @Override
    public SRDU createRuntimePath(int instanceId, int startNodeId,	long scheduledPathSerial, 
            String sourceHost, String sourceApp, WfProperties args) throws RemoteException 
    {
        // Creates a new runtime path on an existing instance and sets it Running. The start node
        // is looked up in the instance's own build, so only nodes of the version the instance runs
        // on are accepted.
        WfInstance inst = em.getWfInstance(instanceId);
        if(null == inst){
            String info = "instance(" + instanceId + ") not exist, createNewRunningPath failed.";
            log.error(info);
            return SRDU.getFailureRDU(info);
        }
        WfNodeRt startNode= inst.fvb.getNode(startNodeId);
        if(null == startNode){
            String info = String.format("start node (%s) not found in inst(%s), createNewRunningPath failed.",
                    startNodeId,instanceId);
            log.error(info);
            return SRDU.getFailureRDU(info);
        }
        // Any args are written as flow variables before the state becomes Running, so the path
        // starts with them in place. The payload is the new path id; sourceHost and sourceApp
        // appear only in the message.
        WfRuntimePath p = inst.createRuntimePath(startNode,null, scheduledPathSerial, false);
        if (args != null)
            p.updateFlowVars(args);
        p.setPathState(WfRuntimePath.PathState.Running);

        String info = String.format("createNewRunningPath on inst %s success. new pathname is %s.(by %s.%s)", 
                instanceId,p.getPathID(),
                sourceHost,sourceApp);
        SRDU ret = SRDU.getSuccessRDU(info,false);
        ret.setRetObject(p.getPathID());
        return ret;
    }
    /**
     * Hands out the next serial from em.getBlog(); getNextOrigSerial draws from the same counter.
     */
    @Override
    public SRDU getRuntimePathSerial() throws RemoteException {
        SRDU ret = SRDU.getSuccessRDU();
        ret.setRetObject(em.getBlog().getNextSerial());
        return ret;
    }
    
    
    /**
     * Returns a node's complex data object from the instance's build. failedVarList is never
     * filled here, so the flag passed to getSuccessRDU is always false. A null complex value is
     * reported as failure.
     */
    @Override
    public SRDU getComplexProperty(int flowId, int instanceId, int nodeId)
            throws RemoteException {
        StringBuffer info = new StringBuffer();
        ArrayList<String> failedVarList = new ArrayList<String>();
        WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
        if(null == flow) {
                info.append("seizeRemoteTask failed: flow not found(" + flowId + "). ComplexProperty request failed. ");
                log.error(info.toString());
            return SRDU.getFailureRDU("getComplexProperty failed: flow not found(" + flowId + "). ComplexProperty request failed. ");
        }
        WfInstance inst = em.getWfInstance(instanceId);
        if(null == inst){
            info.append("instance (" + flowId + ")(" + instanceId + ")not found.ComplexProperty failed.");
            log.error(info.toString());
            return SRDU.getFailureRDU("instance (" + flowId + ")(" + instanceId + ")not found.ComplexProperty failed.");
        }
        
        // The WfNodeRt from the build is held through its BcaSuperBean supertype, which supplies
        // getComplexData.
        BcaSuperBean superOOInWf = inst.fvb.getNode(nodeId);
        if(null == superOOInWf){
            return SRDU.getFailureRDU("node (" + nodeId + ") not found in inst(" + instanceId + "), getComplexProperty failed.");
        }
        
        Serializable complexVal = superOOInWf.getComplexData(); 
        if(complexVal!=null){
            SRDU rdu = SRDU.getSuccessRDU(failedVarList.size()!=0);
            rdu.setRetObject(complexVal);
            return rdu;
        } else
            return SRDU.getFailureRDU("complexVal not exist.");
    }
    
    
    
    
	/**
	 * Resolves the callback object from the RMI registry by URL and registers it with the notify
	 * manager. Any failure, such as a failed lookup or a ClassCastException from the cast, is
	 * logged and answered with a failure that carries an empty message.
	 */
	@Override
	public SRDU regNotifiable_byUrl(String url) throws RemoteException {
		try{
			if(SGlobal.debugLogEnable) log.debug("Naming.lookup(%s)....",url);
			I_Notifyable req = (I_Notifyable)Naming.lookup(url);
			assert( req!=null );
			log.info("notify request <%s> found:<%s>.",url,req);
			em.getNotifyManager().addNotifyRequest(req);
			return SRDU.getSuccessRDU("");
		}
		catch(Exception ex){
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			String.format("regNotifiable_byUrl<%s> failed: %s : %s", url,ex.getClass().getName(),ex.toString());
			return SRDU.getFailureRDU("");		
		}
		
	}

	@Override
	public SRDU getFlowIdByCode(String flowCode) throws RemoteException {
		// getK1 maps a flow code to its id; a null result means no registered flow has that code.
		Integer flowId = em.getFlows().getK1(flowCode);
		if(flowId==null){
			return SRDU.getFailureRDU("flow not found.");
		} else{
			SRDU rdu = SRDU.getSuccessRDU("");
			rdu.setRetObject(flowId);
			return rdu;
		}
	}

	/**
	 * Resolves a subject code within the build the instance runs on and returns the subject id as
	 * payload.
	 */
	@Override
	public SRDU getSubjectIdByCode(int instID, String subjectCode)throws RemoteException {
		WfInstance inst = em.getInstance(instID);
		if (inst == null)
			return SRDU.getFailureRDU("WfInstance not found.");
		WfSubjectRt subj = inst.fvb.getSubject(subjectCode);
		if (subj == null)
			return SRDU.getFailureRDU("WfSubjectRt not found.");

		{
			SRDU rdu = SRDU.getSuccessRDU("");
			rdu.setRetObject(subj.getSubjectId());
			return rdu;
		}
	}
	
	/**
	 * Resolves a node code within the instance's build and returns the node id as payload.
	 */
	@Override
	public SRDU getNodeIdByCode(int instID, String nodeCode)throws RemoteException {
		WfInstance inst = em.getInstance(instID);
		if (inst == null)
			return SRDU.getFailureRDU("WfInstance not found.");
		
		WfNodeRt subj = inst.fvb.getNode(nodeCode);
		if (subj == null)
			return SRDU.getFailureRDU("WfNodeRt not found.");

		{
			SRDU rdu = SRDU.getSuccessRDU("");
			rdu.setRetObject(subj.getNodeId());
			return rdu;
		}
	}

	@Override
	public SRDU getAllInstanceIds() throws RemoteException {
		List<Integer> instIds = new ArrayList<Integer>();
		// Copied into a new ArrayList, so the caller receives a serializable snapshot rather than
		// a view of the live map.
		instIds.addAll(em.getInstances().keySet());
		SRDU rdu = SRDU.getSuccessRDU("");
		rdu.setRetObject(instIds);
		return rdu;		
	}

	@Override
	public SRDU getInstance(int instanceId) throws RemoteException 
	{
		WfInstance inst = em.getInstance(instanceId);
		if (inst == null)
			return SRDU.getFailureRDU("inst not exist.");
		SRDU rdu = SRDU.getSuccessRDU("");
		// The instance is serialized to a byte array with Serialtool.pushObject, and the bytes are
		// the payload.
		byte[] complexObjs = Serialtool.pushObject(inst);
		rdu.setRetObject(complexObjs);
		return rdu;	
	}
	
	@Override
	public SRDU getInstCatalogOnFlow(int flowId) throws RemoteException 
	{
		// No existence check: an unknown flow still returns success with whatever
		// getInstCatalogOnFlow produces.
		List<Integer> catalog = em.getInstCatalogOnFlow(flowId);
		SRDU rdu = SRDU.getSuccessRDU("");
		rdu.setRetObject(catalog);
		return rdu;
	}
	
	@Override
	public SRDU getInstanceSummary(int instanceId) throws RemoteException 
	{
		WfInstance inst = em.getInstance(instanceId);
		if (inst == null)
			return SRDU.getFailureRDU("inst not exist.");
		SRDU rdu = SRDU.getSuccessRDU("");
		// The payload is the instance's own summary object rather than the full serialized
		// instance.
		rdu.setRetObject(inst.summary());
		return rdu;	
	}
	
	@Override
	public SRDU getAllInstanceSummaryOnFlow(int flowId) throws RemoteException 
	{
		// Same shape as getInstCatalogOnFlow, but returns summaries instead of ids, also without a
		// flow check.
		List<InstanceSummary> catalog = em.getAllInstanceSummaryOnFlow(flowId);
		SRDU rdu = SRDU.getSuccessRDU("");
		rdu.setRetObject(catalog);
		return rdu;
	}	

	@Override
	public SRDU killRuntimePath(int instanceId, int pathID) throws RemoteException 
	{
		WfInstance inst = em.getWfInstance(instanceId);
		if(inst == null){
			return SRDU.getFailureRDU("instance not found.");
		} else{
			// The path is removed without first checking that it exists, and success is reported
			// either way.
			inst.removeRuntimePath(pathID);
			String info = String.format("runtime path <%d,%d> is killed.",instanceId,pathID);
			return SRDU.getSuccessRDU(info);
		}
	}

	@Override
	public SRDU unregNotifiable_byObj(I_Notifyable n) throws RemoteException {
		// Counterpart of regNotifiable_byObj; always reports success.
		em.getNotifyManager().removeNotifyRequest(n);
		return SRDU.getSuccessRDU("");
	}

	@Override
	public SRDU regNotifiable_byObj(I_Notifyable n) throws RemoteException {
		em.getNotifyManager().addNotifyRequest(n);
		return SRDU.getSuccessRDU("");
	}

	/**
	 * Returns the origin serial stored on the given path. Exceptions are logged with their class
	 * name and returned as failure.
	 */
	@Override
	public SRDU getOrigPathSerial(int instanceId, int runtimePath)throws RemoteException {
		try{
		    WfInstance instance = em.getWfInstance(instanceId);
			if(null== instance){
				return SRDU.getFailureRDU("instance <"+instanceId+"> not found.");
			} 
			WfRuntimePath p = instance.getRuntimePath(runtimePath);
			if(null== p)
				return SRDU.getFailureRDU("runtimePath <"+runtimePath+"> not found.");	
			SRDU ret = SRDU.getSuccessRDU("");
			ret.setRetObject(p.getOrigPathSerial());
			return ret;
		}catch(Exception e){
			String s = e.getClass().getName() + " : " + e.getMessage();
			log.error(s);
			return SRDU.getFailureRDU(s);
		}
	}

	@Override
	public SRDU createTopInstance(String flowName, int saveSerial, 
	        int instanceId, WfProperties inArgs) throws RemoteException {
		// Name-based top-level creation with estimation off.
		return this.createTopInstance(flowName, saveSerial, instanceId, inArgs, false);
	}
	
	/**
	 * Same timing and exception wrapper as the id-based creators. With tracing on, one creation
	 * through here produces two trace lines: this one and the inner createSubInstance one.
	 */
	public SRDU createTopInstance(String flowName, int saveSerial, 
	        int instanceId, WfProperties inArgs,final boolean isEstimateFlag) throws RemoteException {
		
        try{
            long startTime = System.currentTimeMillis();
            SRDU r = createTopInstance_a(flowName, saveSerial, instanceId, inArgs,isEstimateFlag);
            if(SGlobal.traceLogEnable) {
                log.debug("api:createTopInstance(%s,%d,%d,%s,%b)=【%s】 : %,dms : %s",
                        flowName,saveSerial,instanceId,inArgs,isEstimateFlag,r,
                        (System.currentTimeMillis() - startTime),
                        Toolfunc.getCallStack(0, 2));
            }
            return r;
        }catch(Exception ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"  + ex.toString(),ex);
            return SRDU.getFailureRDU(ex.toString());
        }
	}

    /**
     * Resolves the flow name to an id and hands off to the id-based creator, which repeats the
     * build and duplicate checks itself.
     */
    private SRDU createTopInstance_a(String flowName, int saveSerial,
    		int instanceId, WfProperties inArgs,boolean isEstimateFlag) throws RemoteException {
		WfFlowRegRt flow = em.getFlow(flowName, true,new StringBuffer());
        if(null == flow) {
        	String info = "创建实例失败: flow template not found(" +flowName + ", " + saveSerial + 
        			"). createInstance request refused";
            log.error(info);
    		return SRDU.getFailureRDU(info);
        } 
        SRDU rdu = this.createTopInstance(flow.getFlowId(), saveSerial, instanceId, inArgs,isEstimateFlag);
        return rdu;
	}

	@Override
	public SRDU getNodeHitCounters(int instanceId) throws RemoteException {
		WfInstance inst = em.getInstance(instanceId);
		if (inst == null)
			return SRDU.getFailureRDU("inst not exist.");
		SRDU rdu = SRDU.getSuccessRDU("");
		// The payload is whatever getNodeHitCounters returns for the instance.
		rdu.setRetObject(inst.getNodeHitCounters());
		return rdu;		
	}

	/**
	 * Locks the instance's destroy scanner. Pair it with unlockDestroyScanner; shutdown and kill
	 * release the lock themselves before acting.
	 */
	@Override
	public SRDU lockDestroyScanner(int instanceId) throws RemoteException {
		WfInstance inst = em.getInstance(instanceId);
		if (inst == null)
			return SRDU.getFailureRDU("inst not exist.");
		inst.lockDestroyScanner();
		if(SGlobal.debugLogEnable) log.debug("lockDestroyScanner: <%d>",instanceId);
		return SRDU.getSuccessRDU();
	}

	/**
	 * Releases the lock taken by lockDestroyScanner; a missing instance is reported as failure.
	 */
	@Override
	public SRDU unlockDestroyScanner(int instanceId) throws RemoteException {
		WfInstance inst = em.getInstance(instanceId);
		if (inst == null)
			return SRDU.getFailureRDU("inst not exist.");
		
		inst.unlockDestroyScanner();
		if(SGlobal.debugLogEnable) log.debug("unlockDestroyScanner: <%d>",instanceId);
		return SRDU.getSuccessRDU();
	}

	/**
	 * Looks the node up in the instance's build and returns its pojo's JAXB text. The failure
	 * message is passed with format arguments for the node and instance ids.
	 */
	@Override
	public SRDU getWfNodeJaxbZip(int instanceId, int nodeId) throws RemoteException {
		WfInstance inst = em.getInstance(instanceId);
		if (inst == null)
			return SRDU.getFailureRDU("inst not exist.");
		WfNodeRt wfNode= inst.fvb.getNode(nodeId);
		if(null == wfNode){
			return SRDU.getFailureRDU("node (%d) not found in inst(%d), getWfNodeJaxbZip failed.",nodeId,instanceId);
		}
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(wfNode.getPojo().getJaxbText());
		return rdu;
	}
	
	/**
	 * Same as getWfNodeJaxbZip, but for a subject looked up by id.
	 */
	@Override
	public SRDU getWfSubjectJaxbZip(int instanceId, int subjectId) throws RemoteException {
		WfInstance inst = em.getInstance(instanceId);
		if (inst == null)
			return SRDU.getFailureRDU("inst not exist.");
		WfSubjectRt subj= inst.fvb.getSubject(subjectId);
		if(null == subj){
			return SRDU.getFailureRDU("subject (%d) not found in inst(%d), getWfSubjectJaxbZip failed.",subjectId,instanceId);
		}
		SRDU rdu = SRDU.getSuccessRDU();
		rdu.setRetObject(subj.getPojo().getJaxbText());
		return rdu;
	}

    /**
     * An empty SRDU is passed into getValue, which sets its status. The value is attached as
     * payload only when that status is success.
     */
    @Override
    public SRDU getVarValue(int instanceId, String globalVarName)
            throws RemoteException {
        WfInstance instance = em.getWfInstance(instanceId);
        if(null == instance)
            return SRDU.getFailureRDU("instance " + instanceId + " not found.");

        SRDU rdu = new SRDU();
        Object value = instance.getValue(globalVarName,rdu);
        if(rdu.isRetSuccess()) rdu.setRetObject(value);
        return rdu;                
    

    }
    
    /**
     * Same guards as the other path calls; the single value comes from the activity running on the
     * path, with status reported through rdu.
     */
    @Override
    public SRDU getVarValue(int flowId, int instanceId, int runtimePath,
            int nodeId, String varName) throws RemoteException {
        WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
        StringBuffer info = new StringBuffer();
        if(null == flow) {
            return  SRDU.getFailureRDU("flow " + flowId + " not found.");
        }
        WfInstance instance = em.getWfInstance(instanceId);
        if(null == instance) {
            return SRDU.getFailureRDU("instance " + instanceId + " not found.");
        }
        WfRuntimePath p = instance.getRuntimePath(runtimePath);
        if(null == p)
            return SRDU.getFailureRDU("runtimePath " + runtimePath + " not found.");
        if (p.getCurrentNode().getNodeId()!=nodeId) {
            info.append("path (" + flowId + ")(" + instanceId + ")(" + runtimePath + ")is running Node(" +
                    p.getCurrentNode().getNodeId() + "), not matched the request node(" + nodeId + "). commit request ignored.");
            return  SRDU.getFailureRDU(info.toString());
        }
        WfProperties responsedVarList = new WfProperties();
        
        SRDU rdu = new SRDU();
        Object value = p.getRuntimeActivity().getValue(varName,rdu);
        if(SGlobal.debugLogEnable) log.debug("getVarValue , rdu: " + rdu.toString());
        if(rdu.isRetSuccess()) rdu.setRetObject(value);
        return rdu;                
    }

	/**
	 * Writes one variable through the path after the usual guards and copies the path's Ret into a
	 * new SRDU for the remote caller.
	 */
	@Override
	public SRDU updateFlowVar(int flowId, int instanceId, int runtimePath,
			int nodeId, String varName, Object val)
			throws RemoteException {
		try{
			WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
			StringBuffer info = new StringBuffer();
	        
			if(null == flow)
	            return  SRDU.getFailureRDU("flow " + flowId + " not found.");

	        WfInstance instance = em.getWfInstance(instanceId);
	        if(null == instance) {
	            return SRDU.getFailureRDU("instance " + instanceId + " not found.");
	        }
	        WfRuntimePath p = instance.getRuntimePath(runtimePath);
	        if(null == p)
	            return SRDU.getFailureRDU("runtimePath " + runtimePath + " not found.");
	        if (p.getCurrentNode().getNodeId()!=nodeId) {
	            info.append("path (" + flowId + ")(" + instanceId + ")(" + runtimePath + ")is running Node(" +
	                    p.getCurrentNode().getNodeId() + "), not matched the request node(" + nodeId + "). commit request ignored.");
	            return  SRDU.getFailureRDU(info.toString());
	        }
	        Ret ret  =p.updateFlowVar(varName, val);
	        SRDU rdu = new SRDU();
	        rdu.copyFrom(ret);
	        return rdu;
	    }
	    catch(Exception e){
	        String s = e.getMessage();
	        log.error(s);
	        return SRDU.getFailureRDU(s);
	    }
	    
	}
	
	/**
	 * The base client reloads its subject directory first, and then the local container reloads
	 * subject templates from the base, so the templates read the refreshed directory. A
	 * default-constructed SRDU is returned on success.
	 */
	@Override
    public SRDU reloadSubjectTree() throws RemoteException {
        try{
            SRDU rdu = new SRDU();
	        em.app.wfBaseClientApi.reloadSubjectDir();
	        em.localTemplateContainer.loadSubjectTemplatesFromWfBase();
	        log.info("bwe loadSubjectTemplatesFromWfBase ok.");
            return rdu;
        }catch(Exception ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"  + ex.getMessage(),ex);
            return SRDU.getFailureRDU(ex.toString());
        }
    }
	

	
    /**
     * Identical to createRuntimePath: the hang-up start node is used as the start node, and the
     * path is set Running straight away.
     */
    @Override
    public SRDU createLazyPath(int instanceId, int hangupStartNodeId, long scheduledPathSerial, 
            String sourceHost, String sourceApp, WfProperties args) throws RemoteException 
    {
        return createRuntimePath(instanceId, hangupStartNodeId, scheduledPathSerial, 
                sourceHost, sourceApp, args);
    }

    @Override
    public SRDU getParentInstId(int instanceId)
            throws RemoteException {
        WfInstance instance = em.getWfInstance(instanceId);
        if(null == instance) {
            return SRDU.getFailureRDU("instance " + instanceId + " not found.");
        }
        SRDU rdu = SRDU.getSuccessRDU();
        // The payload is the parent id recorded when the instance was created; top-level instances
        // were created with 0.
        rdu.setRetObject(instance.parentInstId);
        return rdu;
    }

	/**
	 * Instance-wide write by global variable name, with no flow, path or node check.
	 */
	@Override
	public SRDU updateFlowVar(int instanceId, String globalVarName, Object val)
			throws RemoteException {
		  WfInstance instance = em.getWfInstance(instanceId);
	        if(null == instance) {
	            return SRDU.getFailureRDU("instance " + instanceId + " not found.");
	        }
        Ret ret = instance.updateFlowVar(globalVarName,val);
        SRDU rdu = new SRDU();
        rdu.copyFrom(ret);
        return rdu;
	}

	/**
	 * Reads node properties from the build returned by getBuild(0) on the flow, not from any
	 * running instance's build.
	 */
	@Override
	public SRDU getNodeProperties(int flowId, int nodeId)
			throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
        WfFlowRegRt flow = em.getFlow(flowId, true,errInfo);
        if(null == flow)
            return SRDU.getFailureRDU("flow " + flowId + " not found.");
        WfFlowBuildRt build = flow.getBuild(0);
        if(build==null){
            return SRDU.getFailureRDU("theLatestVerBuild is null.");
        }
        WfNodeRt n= build.getNode(nodeId);
        if(n == null){
            return SRDU.getFailureRDU("Node is null.");
        }

        SRDU rdu = SRDU.getSuccessRDU();
        rdu.setRetObject(n.properties);
        return rdu;
	}

	@Override
	public SRDU getInstanceCount() throws RemoteException {
		SRDU rdu = SRDU.getSuccessRDU("");
        rdu.setRetObject(em.getInstances().size());
        return rdu;        
	}

	@Override
	public SRDU getProcessKeyDesc() throws RemoteException {
		// Wraps the engine's process key description as the success message.
		return SRDU.getSuccessRDU(em.getProcessKeyDesc());
	}

    /**
     * Same status-through-SRDU pattern as getVarValue: the object is attached only when the lookup
     * marks rdu successful.
     */
    @Override
    public SRDU getJavaObjectInRuntimeFlow(int instanceId, String objName)
            throws RemoteException {
        WfInstance instance = em.getWfInstance(instanceId);
        if(null == instance)
            return SRDU.getFailureRDU("instance " + instanceId + " not found.");

        SRDU rdu = new SRDU();
        Object value = instance.getJavaObjectInRuntimeFlow(objName,rdu);
        if(rdu.isRetSuccess()) rdu.setRetObject(value);
        return rdu;             
    }

    /**
     * Forwards the target name, source object and argLeadings varargs unchanged and converts the
     * instance's Ret into an SRDU.
     */
    @Override
    public SRDU updateObjFieldsInRuntimeFlow(int instanceId, String tobjName,
            Object srcObj, String ... argLeadings)
            throws RemoteException {
        WfInstance instance = em.getWfInstance(instanceId);
        if(null == instance) {
            return SRDU.getFailureRDU("instance " + instanceId + " not found.");
        }
        Ret r = instance.updateObjFieldsInRuntimeFlow(tobjName,srcObj, argLeadings);
        SRDU rdu = new SRDU(r);
        return rdu;        
    }

    /**
     * Unlike the other path operations, no current-node check is made: the path is told to cancel
     * what it is running and jump to destNode by name.
     */
    @Override
    public SRDU cancelAndJumptoNode(int flowId, int instanceId, int runtimePath,
            String destNode) throws RemoteException {
        try{
            WfFlowRegRt flow = em.getFlow(flowId, false,new StringBuffer());
            StringBuffer info = new StringBuffer();
            if(null == flow) 
                    return SRDU.getFailureRDU("flow " + flowId + " not found.");

            WfInstance instance = em.getWfInstance(instanceId);
            if(null == instance) {
                return SRDU.getFailureRDU("instance " + instanceId + " not found.");
            }
            WfRuntimePath p = instance.getRuntimePath(runtimePath);
            if(null == p) 
                    return SRDU.getFailureRDU("runtimePath " + runtimePath + " not found.");
            return p.cancelAndJumptoNode(destNode);
            
        }catch(Exception e){
            log.error(Toolfunc.getCallLocation(e.getStackTrace())+":"+e.getMessage(), e);
            return SRDU.getFailureRDU(e.toString());
        }
    }

    /**
     * Remote entry for persisting one instance's runtime data. It uses the same timing, tracing
     * and exception wrapper as the other "_a" workers.
     */
    @Override
    public SRDU saveInstRuntimeData(int instId,String saverId, String saverPos) throws RemoteException {
        try{
            long startTime = System.currentTimeMillis();
            SRDU r = saveInstRuntimeData_a(instId,saverId,saverPos);
            if(SGlobal.traceLogEnable) {
                log.debug("api:saveInstRuntimeData(%d,%s,%s)=【%s】 : %,dms",instId,saverId,saverPos,
                        r,(System.currentTimeMillis() - startTime));
            }
            return r;
        }catch(Exception ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"  + ex.toString(),ex);
            return SRDU.getFailureRDU(ex.toString());
        }
    }

    private SRDU saveInstRuntimeData_a(int instId,String saverId, String saverPos) throws RemoteException 
    {
        WfInstance inst = em.getWfInstance(instId);
        if(null == inst) return SRDU.getFailureRDU("inst null: " + instId);          
        // Persistence goes through the DAO singleton held in the field; its Ret becomes the SRDU.
        Ret ret = dao.saveInstRuntimeData(inst,saverId,saverPos);
        return  new SRDU(ret);
    }

    /**
     * The engine manager does the restoring. The trace line describes the save record by id, flow
     * name and save time through instSaveToStr rather than dumping the whole object.
     */
    @Override
    public SRDU restoreInstance(final WfInstSave inst, final boolean autoStart) throws RemoteException {
        try{
            long startTime = System.currentTimeMillis();
            SRDU r = em.restoreInstance(inst, autoStart);
            if(SGlobal.traceLogEnable) {
                log.debug("restoreInstance(%s,%b)=【%s】 : %,dms",instSaveToStr(inst),autoStart,
                        r,(System.currentTimeMillis() - startTime));
            }
            return r;
        }catch(Exception ex)
        {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"  + ex.toString(),ex);
            return SRDU.getFailureRDU(ex.toString());
        }
    }
    
    @Override
    public SRDU restoreInstRunning(int instId) throws RemoteException {
        WfInstance inst = em.getWfInstance(instId);
        if(null == inst) return SRDU.getFailureRDU("inst null: " + instId);          
        // Puts an instance the engine already holds back onto its thread pool; the only
        // requirement checked here is that the instance exists.
        inst.appendToThreadPool();
        return  SRDU.getSuccessRDU();
    }

    @Override
    public SRDU regInstRuntimeSaverReq(int instId, String instSaverReqID)
            throws RemoteException {
        WfInstance inst = em.getWfInstance(instId);
        if(null == inst) return SRDU.getFailureRDU("inst null: " + instId);          
        // Registers a saver request id on the instance; removeInstRuntimeSaverReq undoes it.
        inst.regInstRuntimeSaverReq(instSaverReqID);
        return  SRDU.getSuccessRDU();
    }

    @Override
    public SRDU removeInstRuntimeSaverReq(int instId, String instSaverReqID)
            throws RemoteException {
        WfInstance inst = em.getWfInstance(instId);
        if(null == inst) return SRDU.getFailureRDU("inst null: " + instId);          
        // Removes a saver request id registered by regInstRuntimeSaverReq.
        inst.removeInstRuntimeSaverReq(instSaverReqID);
        return  SRDU.getSuccessRDU();        
    }


    @Override
    public SRDU isInstanceAlive(int instanceId) throws RemoteException {
        // Liveness means presence in the engine's instance map. The answer is the payload, and the
        // call itself always succeeds.
        boolean b =em.getInstances().containsKey(instanceId);
        SRDU rdu = SRDU.getSuccessRDU();
        rdu.setRetObject(b);
        return rdu;
    }
    
    @Override
	public SRDU killInstances(String flowName) throws RemoteException {
		// Delegates entirely to the engine manager, including building the result.
		return em.killInstances(flowName);
	}

    @Override
    public SRDU getInstTrail(int instID) throws RemoteException {
	    WfInstance inst = em.getInstance(instID);
        // A missing instance returns the shared _FAILURE_NULL_RDU_ constant instead of a new
        // failure object.
        if(inst==null)return  SRDU._FAILURE_NULL_RDU_;
        
        SRDU rdu = SRDU.getSuccessRDU();
        BcaInstTrail t = inst.getBcaInstTrail();
        rdu.setRetObject( t );
        return rdu;
    }

    @Override
    public SRDU getInstTrailFromFile(String dirName, String fileName) throws RemoteException {
        // Builds the path with the platform separator and deserializes the file.
        // restoreObjFromSerialzeFile sets the status on rdu, and the resulting object is attached
        // whatever that status is.
        String fn = dirName + File.separator + fileName;
        SRDU rdu = new SRDU();
        Object o = Filetool.restoreObjFromSerialzeFile(fn, rdu);
            rdu.setRetObject(o);
        return rdu;
    }

    /**
     * Collects the trail pojo of every live instance of the flow, skipping ids whose instance is
     * gone and instances without a trail.
     */
    @Override
    public SRDU getOnlineTrails(int flowId) throws RemoteException {
        List<Integer> l = em.getInstCatalogOnFlow(flowId);
        List<LogFtrailReg> trails = new ArrayList<LogFtrailReg>();
        for(int instID:l){
            WfInstance inst = em.getInstance(instID);
            if(inst!=null){
                BcaInstTrail t = inst.getBcaInstTrail();
                if(t!=null) {
                    // A pojo with a null or empty bserial is given the instance's serial before
                    // being returned.
                    if(t.getPojo().getBserial()==null || t.getPojo().getBserial().isEmpty()){
                        t.getPojo().setBserial(inst.getBSerial());
                    }
                    trails.add(t.getPojo());
                }
            }
        }
        SRDU rdu = SRDU.getSuccessRDU();
        rdu.setRetObject(trails);
        return rdu;
    }

    @Override
    public SRDU getNextOrigSerial() throws RemoteException {
        // Draws from the same em.getBlog() counter as getRuntimePathSerial.
        long serial = em.getBlog().getNextSerial();
        SRDU rdu = SRDU.getSuccessRDU();
        rdu.setRetObject(serial);
        return rdu;
    }

    @Override
    public SRDU fixOrigSerialPtr(long origSerial) throws RemoteException {
        // Passes origSerial to the blog's fixOrigSerialPtr and returns the pointer value it
        // reports.
        long newPtr = em.getBlog().fixOrigSerialPtr(origSerial);
        SRDU rdu = SRDU.getSuccessRDU();
        rdu.setRetObject(newPtr);
        return rdu;
    }

    @Override
    public SRDU getWfInstance(int instanceId) throws RemoteException {
        WfInstance inst = em.getWfInstance(instanceId);
        // The boolean passed is inst != null; the payload is the instance object or null.
        SRDU rdu = SRDU.getSuccessRDU(inst!=null);
        rdu.setRetObject(inst);
        return rdu;
    }

    @Override
    public SRDU getRuntimeJavaShell(int instanceId) throws RemoteException {
        WfInstance inst = em.getWfInstance(instanceId);
        // getRDU receives the existence flag. When the instance exists, its runtimeJavaShell is
        // serialized to bytes and returned as payload.
        SRDU rdu = SRDU.getRDU(inst!=null);
        if(inst!=null) rdu.setRetObject(Serialtool.pushObject(inst.runtimeJavaShell));
        return rdu;
    }

    @Override
    public SRDU estimateFlowInst(String flowName, WfProperties inArgs) throws RemoteException {
        // Creates a top instance by name with saveSerial 0, which checkFlowVerBuild resolves to
        // the latest build, instanceId 0, and isEstimateFlag true passed on to startMe.
        SRDU rdu = this.createTopInstance(flowName, 0, 0, inArgs, true);
        return rdu;
    }

    @Override
    public SRDU runCommand(String[] args) throws RemoteException {
        // Delegates the argument array to the BweCommander singleton, which produces the result.
        return BweCommander.getInst().runCommand(args);
    }

    /**
     * Null-tolerant summary of a save record for trace logs. ToStringBuilder is seeded with this
     * object, but only the three appended fields carry the save's data.
     */
    private String instSaveToStr(final WfInstSave instsave) {
        if(instsave==null) return "null";
        return new ToStringBuilder(this)
        .append("instId", instsave.getInstId())
        .append("flowName", instsave.getFlowName())
        .append("saveTime", instsave.getSaveTime())
        .toString();
    }
}
