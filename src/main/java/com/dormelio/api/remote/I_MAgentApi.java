/*
 * Remote work-item contract extending I_WfRemote, with every result returned as an SRDU. wmConnect
 * takes a user name and code, and wmDisconnect takes an int uSid, the same int type that the
 * work-list queries, seize and commit take as sessionId. Other calls create instances, read and
 * update workflow variables, manage serials, redirect work items, and reload organization, user
 * and role data.
 */
package com.dormelio.api.remote;

import com.dormelio.pub.util.WfProperties;

import java.rmi.RemoteException;
import java.util.List;

public interface I_MAgentApi extends I_WfRemote{
    public abstract SRDU wmConnect(String userName, String userCode) throws RemoteException;

    public abstract SRDU wmDisconnect(int uSid) throws RemoteException;

    public abstract SRDU wmGetMyHandles(String userLoginName, String password) throws RemoteException;;

    public abstract SRDU wmQueryWorkList(int sessionId, String ltBuffer) throws RemoteException;

    /**
     * Paged overload that adds fetchSize and startPos to the two-argument form above; the seized
     * and by-position queries below follow the same pattern.
     */
    public abstract SRDU wmQueryWorkList(int sessionId, String ltBuffer,
                                         int fetchSize, int startPos) throws RemoteException;

    public abstract SRDU wmQuerySeizedWorkList(int sessionId, String ltBuffer) throws RemoteException;

    public abstract SRDU wmQuerySeizedWorkList(int sessionId, String ltBuffer,
                                               int fetchSize, int startPos) throws RemoteException;

    public abstract SRDU queryWorkListByPosition(int sessionId, String positionCode,
                                                 String ltBuffer) throws RemoteException;

    public abstract SRDU queryWorkListByPosition(int sessionId, String positionCode,
                                                 String ltBuffer, int fetchSize, int startPos) throws RemoteException;

    public abstract SRDU getWorkItemTimeInfo(int sessionId, int itemId) throws RemoteException;

    /**
     * varlist is a raw List, so its element type is unchecked and each element must be
     * serializable.
     */
    public abstract SRDU wmSeizeWorkItem(int sessionId, int itemId,
                                         List varlist) throws RemoteException;

    /**
     * vars is sent as a serialized copy, so any changes the server makes to it never reach the
     * caller.
     */
    public abstract SRDU wmCommitWorkItem(int sessionId, int itemId, String seizeMode,
                                          String opinion, WfProperties vars) throws RemoteException;

    public abstract SRDU getWorkflowVars(int instanceId, int pathId,
                                         List varlist) throws RemoteException;

    public abstract SRDU updateWorkflowVars(int instanceId, int pathId,
                                            WfProperties vars) throws RemoteException;

    /**
     * One of two overloads. This one passes an int initCode; the next passes a String flowCode
     * next to flowId instead.
     */
    public abstract SRDU createInstance(int flowId, int subjectId, int appId,
                                        int initCode, WfProperties vars) throws RemoteException;

    public abstract SRDU createInstance(int flowId, String flowCode,
                                        int subjectId, int appId, WfProperties vars) throws RemoteException;

    public abstract SRDU getPositionBase() throws RemoteException;

    public abstract SRDU getLoginBase() throws RemoteException;

    public abstract SRDU validateLogin(String loginName, String password) throws RemoteException;

    public abstract SRDU killWorkItem(int instanceId, int pathId,
                                      String killedTxt) throws RemoteException;

    public abstract SRDU getNodeHitCounters(int resGroupId, int opUserId) throws RemoteException;

    public abstract SRDU wmGetLogBean(int appId, int instanceId) throws RemoteException;

    public abstract SRDU wmUnseizeWorkItem(int instId, int nodeId) throws RemoteException;

    /**
     * The MSerial calls all identify a serial by a String serialId, and getNextMSerial adds an int
     * count.
     */
    public abstract SRDU checkMSerialUsable(String serialId) throws RemoteException;

    public abstract SRDU getMaxSerial(String serialId) throws RemoteException;

    public abstract SRDU reloadOrgnization() throws RemoteException;

    public abstract SRDU clearMSerial(String serialId) throws RemoteException;

    public abstract SRDU getNextMSerial(String serialId, int count) throws RemoteException;

    /**
     * clearNos and asc are plain booleans; ltBuffer and ltRemark are strings, like the lt
     * parameters of the work-list queries.
     */
    public abstract SRDU wmQueryMOrders_CreatedByMe(int userId, boolean clearNos, 
    		boolean asc,String ltBuffer, String ltRemark) throws RemoteException;

    public abstract SRDU wmQueryMyFinshedWorkList(int userId, String ltBuffer, 
    		String ltRemark, String ltCommit) throws RemoteException;

    public abstract SRDU wmGetMOrderDetail(int instId, String remark) throws RemoteException;

    public abstract SRDU wmGetMOrderTrail(int instId, String logTableId) throws RemoteException;

    public abstract SRDU getOrgProperties() throws RemoteException;

    public abstract SRDU changeWorkItemAuthStr(int userId, int instId,
                                               String oldUserCode, String newUserCode) throws RemoteException;

    public abstract SRDU deliverWorkItemToUser(int userId, int nodeId,
                                               String toUserCode) throws RemoteException;

    /**
     * Identifies the work item by node ids and a user code rather than by a session id; abortBack
     * is passed as a flag.
     */
    public abstract SRDU abortWorkItemAndJumpToNode(int nodeId, int tarNodeId, 
    		String fromUserCode, boolean abortBack,	String desc, String opinion) throws RemoteException;

    public abstract SRDU estimateNextWorkItem(int nodeId, int roleId, 
    		WfProperties varsNew, int appId) throws RemoteException;

    /**
     * Takes two property sets, vars and varsNew, together with an int mode, and names the flow by
     * its code.
     */
    public abstract SRDU estimateFollowedWorkItem(int instId, String flowCode, 
    		WfProperties vars, WfProperties varsNew, int mode) throws RemoteException;

    public abstract SRDU relocateMItemAuthUsers(int flowId, int instId) throws RemoteException;

    public abstract SRDU deliverWorkItem_MeToUser(int instId, int nodeId, 
    		String toUserCode) throws RemoteException;

    /**
     * reloadUser and reloadRole each take a remark string, while reloadOrgnization takes no
     * arguments.
     */
    public abstract SRDU reloadUser(String remark) throws RemoteException;

    public abstract SRDU reloadRole(String remark) throws RemoteException;
        
}
