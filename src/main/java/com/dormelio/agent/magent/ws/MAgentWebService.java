/*
 * Publishes the agent's operations as an RPC-style SOAP endpoint whose methods are thin wrappers.
 * Each one fetches MAgentWsAction.getInst() on every call, forwards its arguments unchanged and
 * returns the action's String result unchanged. The endpoint keeps no fields and does no checking
 * of its own, so concurrent requests share only what MAgentWsAction shares, and every rule on
 * handles, IDs and result formats lives in that class.
 */
package com.dormelio.agent.magent.ws;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * With RPC style, each Java parameter travels as its own named part of the SOAP body instead of
 * inside one wrapping document element.
 */
@WebService(targetNamespace = "http://www.workflow-vendor.example/ws/MAgentWebService")
@SOAPBinding(style = SOAPBinding.Style.RPC)
public class MAgentWebService //class MAgentWebService
{
    @WebMethod
    public String handShake()
    {
        return MAgentWsAction.getInst().handShake();
    }

    @WebMethod
    public String wmConnect(String loginID, String password)
    {
        // loginID and password reach the action layer as given; no trimming or validation happens
        // here.
        return MAgentWsAction.getInst().wmConnect(loginID, password);
    }

    @WebMethod
    public String wmDisconnect(int handle)
    {
        return MAgentWsAction.getInst().wmDisconnect(handle);
    }

    @WebMethod
    public String wmGetMyHandles(String loginID, String password)
    {
        return MAgentWsAction.getInst().wmGetMyHandles(loginID, password);
    }
    
    @WebMethod
    public String wmQueryWorkList(int handle, String flowNamePattern)
    {
        return MAgentWsAction.getInst().wmQueryWorkList(handle, flowNamePattern);
    }
    
    @WebMethod
    public String wmQueryWorkList_p(int handle, String flowNamePattern, int pageSize, int reqestPageIdx)
    {
        // The SOAP name gets a _p suffix while the Java target is a paging overload of
        // wmQueryWorkList, which keeps the paged and unpaged queries as separate operations.
        return MAgentWsAction.getInst().wmQueryWorkList(handle, flowNamePattern, pageSize, reqestPageIdx);
    }
    
    public String wmQuerySeizedWorkList(int handle, String flowNamePattern)
    {
        return MAgentWsAction.getInst().wmQuerySeizedWorkList(handle, flowNamePattern);
    }
    
    public String wmQuerySeizedWorkList_p(int handle, String flowNamePattern, int pageSize, int reqestPageIdx)
    {
        // Unlike wmQueryWorkList_p, this paged query calls a separately named action method rather
        // than an overload.
        return MAgentWsAction.getInst().wmQuerySeizedWorkList_p(handle, flowNamePattern, pageSize, reqestPageIdx);
    }
    
    @WebMethod
    public String getWorkItemTimeInfo(int handle, int workItemID)
    {
        return MAgentWsAction.getInst().getWorkItemTimeInfo(handle, workItemID);
    }
    
    @WebMethod
    public String wmSeizeWorkItem(int handle, int workItemID, String requestVarList)
    {
        return MAgentWsAction.getInst().wmSeizeWorkItem(handle, workItemID, requestVarList);
    }
    
    @WebMethod
    public String wmCommitWorkItem(int handle, int workItemID, String updateVarList)
    {
        // The result is always the fixed value "success" with an empty second string, so a caller
        // can supply only updateVarList and cannot report any other outcome through this
        // operation.
        return MAgentWsAction.getInst().wmCommitWorkItem(handle, workItemID, "success", "", updateVarList );
    }
    
    @WebMethod
    public String getWorkflowVars(int handle, int workItemID, String requestVarList)
    {
        return MAgentWsAction.getInst().getWorkflowVars(handle, workItemID, requestVarList);
    }

    @WebMethod
    public String updateWorkflowVars(int handle, int workItemID, String updateVarList)
    {
        return MAgentWsAction.getInst().updateWorkflowVars(handle, workItemID, updateVarList);
    }

    @WebMethod
    public String createInstance_i(int handle, int flowId, String inArgs)
    {
        // The _i suffix separates this flow-ID variant from the flow-name createInstance below;
        // both forward to createInstance overloads of the action.
        return MAgentWsAction.getInst().createInstance(handle, flowId, inArgs);
    }

    @WebMethod
    public String createInstance(int handle, String flowName, String inArgs)
    {
        return MAgentWsAction.getInst().createInstance(handle, flowName, inArgs);
    }

    @WebMethod
    public String getPositionBase()
    {
        // Neither this nor getLoginBase takes a handle; both forward with no arguments at all.
        return MAgentWsAction.getInst().getPositionBase();
    }
    
    @WebMethod
    public String getLoginBase()
    {
        return MAgentWsAction.getInst().getLoginBase();
    }

    @WebMethod
    public String validateLogin(String loginID, String password)
    {
        // Takes the same pair of arguments as wmConnect but calls a different action method.
        return MAgentWsAction.getInst().validateLogin(loginID, password);
    }

    @WebMethod
    public String killWorkItem(int handle, int workItemID, String cause)
    {
        return MAgentWsAction.getInst().killWorkItem(handle, workItemID, cause);
    }
    
    @WebMethod
    public String getNodeHitCounters(int handle, int instanceId)
    {
        return MAgentWsAction.getInst().getNodeHitCounters(handle, instanceId);
    }

    @WebMethod
    public String wmGetLogBean(int handle, int workitemID)
    {
        return MAgentWsAction.getInst().wmGetLogBean(handle, workitemID);
    }

    @WebMethod
    public String wmUnseizeWorkItem(int handle, int workItemID)
    {
        return MAgentWsAction.getInst().wmUnseizeWorkItem(handle, workItemID);
    }

    @WebMethod
    public String checkMSerialUsable(String mserial)
    {
        // None of the serial operations (checkMSerialUsable, getMaxSerial, clearMSerial,
        // getNextMSerial) takes a handle; only their string and length arguments reach the action
        // layer.
        return MAgentWsAction.getInst().checkMSerialUsable(mserial);
    }

    @WebMethod
    public String getMaxSerial(String leading)
    {
        return MAgentWsAction.getInst().getMaxSerial(leading);
    }

    @WebMethod
    public String reloadOrgnization()
    {
        // The reload operations take no handle either.
        return MAgentWsAction.getInst().reloadOrgnization();
    }
    
    @WebMethod
    public String reloadUser(String loginid)
    {
        return MAgentWsAction.getInst().reloadUser(loginid);
    }

    @WebMethod
    public String reloadRole(String roleid)
    {
        return MAgentWsAction.getInst().reloadRole(roleid);
    }


    @WebMethod
    public String clearMSerial(String mserial)
    {
        return MAgentWsAction.getInst().clearMSerial(mserial);
    }


    @WebMethod
    public String getNextMSerial(String prefix, int digitTextLen)
    {
        return MAgentWsAction.getInst().getNextMSerial(prefix, digitTextLen);
    }


    @WebMethod
    public String changeWorkItemAuthStr(int handle, int workItemID, String authStr, String orgStr)
    {
        // authStr and orgStr are both Strings, so swapping them here or in the action signature
        // would still compile and pass each value into the other's place.
        return MAgentWsAction.getInst().changeWorkItemAuthStr(handle, workItemID, authStr, orgStr);
    }


    @WebMethod
    public String deliverWorkItemToUser(int handle, int workItemID, String userIds)
    {
        return MAgentWsAction.getInst().deliverWorkItemToUser(handle, workItemID, userIds);
    }


    @WebMethod
    public String deliverWorkItem_MeToUser(int handle, int workItemID, String userIds)
    {
        return MAgentWsAction.getInst().deliverWorkItem_MeToUser(handle, workItemID, userIds);
    }


    @WebMethod
    public String abortWorkItemAndJumpToNode(
        int handle, int workItemID, String destNodeName,
        boolean includeSeizedTask, String newAuthStr, String newOrgStr)
    {
        // All six arguments are forwarded in declaration order; newAuthStr and newOrgStr face the
        // same silent-swap risk as in changeWorkItemAuthStr.
        return MAgentWsAction.getInst().abortWorkItemAndJumpToNode(
                handle, workItemID, destNodeName, includeSeizedTask, newAuthStr, newOrgStr);
    }


    @WebMethod
    public String wmGetMOrderTrail(int handle, String mserial)
    {
        return MAgentWsAction.getInst().wmGetMOrderTrail(handle, mserial);
    }


    @WebMethod
    public String estimateNextWorkItem(
        int handle, int workItemID,
        String updateVarList_byEstimate, int retNodesLimit)
    {
        // The estimate variables and retNodesLimit are passed through unchanged; any limit on how
        // many nodes come back is applied by the action layer.
        return MAgentWsAction.getInst().estimateNextWorkItem(
                    handle, workItemID, updateVarList_byEstimate, retNodesLimit);
    }

    @WebMethod
    public String wmQueryMOrders_CreatedByMe(int handle, boolean activeInclude, boolean historyInclude, String startTime, String endTime)
    {
        // startTime and endTime stay plain strings here and are never parsed, so their accepted
        // format is whatever the action layer parses.
        return MAgentWsAction.getInst().wmQueryMOrders_CreatedByMe(handle, activeInclude, historyInclude, startTime, endTime);
    }


    @WebMethod
    public String wmQueryMyFinshedWorkList(int handle, String flowNamePattern, String startTime, String endTime)
    {
        return MAgentWsAction.getInst().wmQueryMyFinshedWorkList(handle, flowNamePattern, startTime, endTime);
    }


    @WebMethod
    public String wmGetMOrderDetail(int handle, String mserial)
    {
        return MAgentWsAction.getInst().wmGetMOrderDetail(handle, mserial);
    }


    @WebMethod
    public String estimateFollowedWorkItem(int handle, String flowName, String inArgsStr, 
            String updateVarList_byEstimate, int retNodesLimit)
    {
        // Same shape as estimateNextWorkItem, but it starts from flowName and inArgsStr rather
        // than from an existing workItemID.
        return MAgentWsAction.getInst().estimateFollowedWorkItem(
                    handle, flowName, inArgsStr, updateVarList_byEstimate, retNodesLimit);
    }


    @WebMethod
    public String jumpMOrderToNode(
        int handle, String mserial, String destNodeName, boolean includeSeizedTask, String authStr, String orgStr)
    {
        // Addresses the order by mserial instead of workItemID; authStr and orgStr carry the same
        // ordering caution as above.
        return MAgentWsAction.getInst().jumpMOrderToNode(
                handle, mserial, destNodeName, includeSeizedTask, authStr, orgStr);
    }


    @WebMethod
    public String relocateMItemAuthUsers(int handle, int workItemID)
    {
        // Only handle and workItemID are forwarded; the action method takes no other input from
        // this operation.
        return MAgentWsAction.getInst().relocateMItemAuthUsers(handle, workItemID);
    }

    

}// class MAgentWebService
