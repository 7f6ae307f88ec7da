/*
 * Remote API of the workflow engine, through which clients create top-level instances and
 * sub-instances, seize and commit tasks, read and update flow variables, manage runtime paths,
 * save and restore instance state, and kill or shut down instances. Every method returns an SRDU
 * and declares RemoteException, as RMI requires. Non-remote arguments such as WfProperties,
 * WfInstSave and the contents of Map and List must be serializable, and the server works on copies
 * of them, so changes it makes never show up in the caller's objects.
 */
package com.dormelio.api.remote;

import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.pub.util.WfProperties;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public interface I_BweApi extends I_WfRemote {
    public abstract SRDU getInstanceCount() throws RemoteException;

    public abstract SRDU safelyShutdownAllInstances() throws RemoteException;
    
    public abstract SRDU getNodeProperties(int instId, int nodeId) throws RemoteException;

    public abstract SRDU updateFlowVar(int instId, String varName, Object varValue) throws RemoteException;
    
    /**
     * Overloaded with the next method, which names the flow by a String flowCode instead of an int
     * flowId; the remaining arguments are the same.
     */
    public abstract SRDU createTopInstance(int flowId, int subjectId, int userId, WfProperties varsNew) throws RemoteException;
    
    public abstract SRDU createTopInstance(String flowCode, int subjectId, int userId, WfProperties varsNew) throws RemoteException;
    
    /**
     * Unlike createTopInstance, this needs the parent instance, the current node, a pathType and a
     * long nodeId in addition to the flow and subject.
     */
    public abstract SRDU createSubInstance(int parentInstId, int currentNodeId, int flowId, int subjectId, int userId,
                                           int pathType, long nodeId, WfProperties varsNew) throws RemoteException;

    /**
     * cmdList is a raw List, so its element types are not checked at compile time, and each
     * element must be serializable to cross RMI.
     */
    public abstract SRDU seizeRemoteTask(int instId, int userId, int roleId, int appId,
                                         String seizeMode, String appKey, List cmdList) throws RemoteException;
    
    /**
     * Takes the same identity arguments as seizeRemoteTask, plus new variables and a defines map
     * whose Object values must each be serializable.
     */
    public abstract SRDU commitRemoteTask(int instId, int userId, int roleId, int appId,
                                          String seizeMode, String appKey, WfProperties varsNew,
                                          Map<String, Object> defines) throws RemoteException;

    public abstract SRDU cancelAndJumptoNode(int instId, int tarNode, int appId, String appKey) throws RemoteException;

    public abstract SRDU getOrigPathSerial(int instId, int nodeId) throws RemoteException;

    public abstract SRDU getInstCatalogOnFlow(int flowId) throws RemoteException;

    public abstract SRDU getAllInstanceSummaryOnFlow(int flowId) throws RemoteException;

    public abstract SRDU getAllInstanceIds() throws RemoteException;

    public abstract SRDU getInstance(int instId) throws RemoteException;

    public abstract SRDU getInstanceSummary(int instId) throws RemoteException;

    public abstract SRDU safelyShutdownInstance(int instId) throws RemoteException;

    public abstract SRDU killInstance(int instId, int opUserId) throws RemoteException;

    public abstract SRDU killRuntimePath(int instanceId, int pathId) throws RemoteException;

    public abstract SRDU updateFlowVars(int instanceId, int pathId, int userId,
                                        int operationMode, WfProperties vars) throws RemoteException;

    /**
     * One of two overloads. This one locates the values by flow, instance, node and user, the next
     * by instance and limitFnId; both take the wanted variables as a raw List.
     */
    public abstract SRDU getVarValues(int flowId, int instId, int nodeId, int userId,
                                      List varlist) throws RemoteException;

    public abstract SRDU getVarValues(int instId, int limitFnId, List varlist) throws RemoteException;

    public abstract SRDU uploadFlowVerBuild(int flowId, int verId) throws RemoteException;

    public abstract SRDU createRuntimePath(int instId, int parentPathId, long serialNo,
                                           String subjectNode, String pathNode, WfProperties varsNew) throws RemoteException;

    public abstract SRDU createLazyPath(int instId, int parentPathId, long serialNo,
                                        String subjectNode, String pathId, WfProperties vars) throws RemoteException;

    public abstract SRDU getRuntimePathSerial() throws RemoteException;

    public abstract SRDU getComplexProperty(int flowId, int subjectId, int nodeId) throws RemoteException;

    public abstract SRDU getFlowIdByCode(String flowCode) throws RemoteException;

    public abstract SRDU getSubjectIdByCode(int flowId, String subjectCode) throws RemoteException;

    public abstract SRDU getNodeIdByCode(int flowId, String nodeCode) throws RemoteException;

    public abstract SRDU getNodeHitCounters(int flowId) throws RemoteException;

    public abstract SRDU lockDestroyScanner(int userId) throws RemoteException;

    public abstract SRDU unlockDestroyScanner(int userId) throws RemoteException;

    public abstract SRDU getWfNodeJaxbZip(int flowId, int nodeId) throws RemoteException;

    public abstract SRDU getWfSubjectJaxbZip(int flowId, int subjectId) throws RemoteException;

    /**
     * Single-variable counterparts of getVarValues with the same two ways of locating the
     * instance, except that the short form has no limitFnId.
     */
    public abstract SRDU getVarValue(int instId, String varName) throws RemoteException;

    public abstract SRDU getVarValue(int flowId, int instId, int nodeId, int userId, String varName) throws RemoteException;

    /**
     * Wider overload of updateFlowVar(int, String, Object) that also passes flow, node and user;
     * varValue must be serializable.
     */
    public abstract SRDU updateFlowVar(int flowId, int instId, int nodeId, int userId,
                                       String varName, Object varValue) throws RemoteException;

    public abstract SRDU reloadSubjectTree() throws RemoteException;

    public abstract SRDU getParentInstId(int instId) throws RemoteException;

    public abstract SRDU getJavaObjectInRuntimeFlow(int instId, String varName) throws RemoteException;

    /**
     * fieldNames is varargs, so callers may list any number of names, including none, and the
     * server receives them as one String array. updateObj arrives as a serialized copy.
     */
    public abstract SRDU updateObjFieldsInRuntimeFlow(int instId, String varName, Object updateObj,
                                                      String... fieldNames) throws RemoteException;
    
    public abstract SRDU saveInstRuntimeData(int instId, String storeId, String storeData) throws RemoteException;

    /**
     * Takes a whole WfInstSave rather than an instance id, unlike the neighbouring restore and
     * saver calls.
     */
    public abstract SRDU restoreInstance(WfInstSave instSave, boolean runIt) throws RemoteException;

    public abstract SRDU restoreInstRunning(int instId) throws RemoteException;

    public abstract SRDU regInstRuntimeSaverReq(int instId, String storeId) throws RemoteException;

    public abstract SRDU removeInstRuntimeSaverReq(int instId, String storeId) throws RemoteException;

    public abstract SRDU isInstanceAlive(int instId) throws RemoteException;

    /**
     * Takes the ids as a single String rather than the int used by killInstance.
     */
    public abstract SRDU killInstances(String instIds) throws RemoteException;

    public abstract SRDU getInstTrail(int instId) throws RemoteException;

    public abstract SRDU getInstTrailFromFile(String trailDir, String trailFileName) throws RemoteException;

    public abstract SRDU getOnlineTrails(int instId) throws RemoteException;

    public abstract SRDU getNextOrigSerial() throws RemoteException;

    public abstract SRDU fixOrigSerialPtr(long orignSerialPtr) throws RemoteException;

    public abstract SRDU getWfInstance(int instId) throws RemoteException;

    public abstract SRDU getRuntimeJavaShell(int instId) throws RemoteException;

    public abstract SRDU estimateFlowInst(String flowCode, WfProperties vars) throws RemoteException;    
}
