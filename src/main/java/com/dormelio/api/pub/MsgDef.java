/*
 * Shared string vocabulary for workflow messages: request keywords, their success and failure
 * reply keywords, attribute-list titles, parameter names and special values. The two static maps
 * link each request keyword to its reply keyword, so a responder derives the keyword to send back
 * from the one it received, getting an empty string when no pairing exists.
 */
package com.dormelio.api.pub;

import java.util.HashMap;

public class MsgDef {
	/**
	 * Message keywords, compared as exact strings: KW_RemoteSeizeOK matches only "RemoteSeizeOk",
	 * and the KW_QueryInstanceVars family's values carry the "KW_" prefix themselves. The notify,
	 * timeout, discard and TestMsg keywords have no entry in either reply map.
	 */
	public static String
            KW_QueryProcess="QueryProcess",
		KW_QueryProcessOK="QueryProcessOK",
        KW_QueryProcessFailed="QueryProcessFailed",
		KW_CreateInstance="CreateInstance",
        KW_CreateInstanceOK="CreateInstanceOK",
		KW_CreateInstanceFailed="CreateInstanceFailed",

		KW_ShutDown="ShutDown",
        KW_ShutDownOK="ShutDownOK",
        KW_ShutDownRefused="ShutDownRefused",
        KW_AgentShutDown="AgentShutDown",
        KW_AgentShutDownOK="AgentShutDownOK",
        KW_AgentShutDownRefused="AgentShutDownRefused",
		KW_Notify="RemoteNotify",
		KW_RemoteSeize="RemoteSeize",
		KW_RemoteSeizeOK="RemoteSeizeOk",
		KW_RemoteSeizeFailed="RemoteSeizeFailed",
		KW_RemoteCommit="RemoteCommit",
		KW_RemoteCommitOK="RemoteCommitOK",
		KW_RemoteCommitFailed="RemoteCommitFailed",
		KW_RmNotifyTimesOverflow="RmNotifyTimesOverflow",
		KW_RmSeizeWaitTimeout="RmSeizeWaitTimeout",
		KW_RmCommitWaitTimeout="RmCommitWaitTimeout",
        KW_RmDiscardRemoteActivity="RmDiscardRemoteActivity",
        KW_QueryFlowInstance="QueryFlowInstance",
        KW_QueryFlowInstanceOK="QueryFlowInstanceOK",
        KW_QueryFlowInstanceFailed="QueryFlowInstanceFailed",
        KW_QueryInstanceVars="KW_QueryInstanceVars",
        KW_QueryInstanceVarsOK="KW_QueryInstanceVarsOK",
        KW_QueryInstanceVarsFailed="KW_QueryInstanceVarsFailed",
        KW_TestMsg="TestMsg",
        KW_TestMsgOK="TestMsgOK",
        KW_TestMsgFailed="TestMsgFailed";
	/**
	 * Titles matched against AttrTitleAndData.title; WfMsgUnit.getAttrValue(name) searches the
	 * paraList title by default.
	 */
	public static String
		PT_paraListTitle="paraList",
		PT_requestVarList="requestVarList",
		PT_updateVarList="updateVarList",
        PT_inArgList="inArgList";
	/**
	 * Parameter names; the first eight match the routing field names of WfMsgUnit.
	 */
	public static String
        PA_msgSerial="msgSerial",
        PA_publishID="publishID",
		PA_destHost="destHost",
		PA_destApp="destApp",
		PA_sourceHost="sourceHost",
		PA_sourceApp="sourceApp",
		PA_keyWord="keyWord",
		PA_replyTo="replyTo",
        PA_flowId="flowId",
        PA_saveSerial="saveSerial",
        PA_instanceID="instanceId",
		PA_runtimePath="runtimePath",
        PA_nodeId="nodeId",
        PA_subjectTemplateId="subjectTemplateId",
        PA_subjectCode="subjectCode",
		PA_activityId="activityId",
		PA_maxSeizeWait="maxSeizeWait",
		PA_maxCommitWait="maxCommitWait",
		PA_workitemID="workitemID",
		PA_finalAuthedUserIDs="finalAuthedUserIDs",
        PA_agentID="agentID",
        PA_runRet="runRet",
        PA_runInfo="runInfo",
		PA_basicInteractiveInfo="info";
	public static String
		PV_timeout="timeout",
		PV_discarded="discarded";
    public static String SP_boncLineFeed="#boncLineFeed#";
    public static String PV_anyHost="_any_";
    public static String Pv_anyApp="_any_";
    /**
     * Request keyword to success reply keyword, filled once by the static block below.
     */
    static HashMap responseSuccKeyMap=new HashMap();
    static HashMap responseFailKeyMap=new HashMap();

    static{
        responseSuccKeyMap.put(KW_QueryProcess, KW_QueryProcessOK);
        responseSuccKeyMap.put(KW_CreateInstance, KW_CreateInstanceOK);
        responseSuccKeyMap.put(KW_ShutDown, KW_ShutDownOK);
        responseSuccKeyMap.put(KW_AgentShutDown, KW_AgentShutDownOK);
        responseSuccKeyMap.put(KW_CreateInstance, KW_CreateInstanceOK);
        responseSuccKeyMap.put(KW_RemoteSeize, KW_RemoteSeizeOK);
        responseSuccKeyMap.put(KW_RemoteCommit, KW_RemoteCommitOK);
        responseSuccKeyMap.put(KW_QueryFlowInstance, KW_QueryFlowInstanceOK);
        responseSuccKeyMap.put(KW_QueryInstanceVars, KW_QueryInstanceVarsOK);

        // Failure counterparts; the two shutdown requests map to a Refused keyword rather than a
        // Failed one.
        responseFailKeyMap.put(KW_QueryProcess, KW_QueryProcessFailed);
        responseFailKeyMap.put(KW_CreateInstance, KW_CreateInstanceFailed);
        responseFailKeyMap.put(KW_ShutDown, KW_ShutDownRefused);
        responseFailKeyMap.put(KW_AgentShutDown, KW_AgentShutDownRefused);
        responseFailKeyMap.put(KW_CreateInstance, KW_CreateInstanceFailed);
        responseFailKeyMap.put(KW_RemoteSeize, KW_RemoteSeizeFailed);
        responseFailKeyMap.put(KW_RemoteCommit, KW_RemoteCommitFailed);
        responseFailKeyMap.put(KW_QueryFlowInstance, KW_QueryFlowInstanceFailed);
        responseFailKeyMap.put(KW_QueryInstanceVars, KW_QueryInstanceVarsFailed);
    }

    /**
     * Example: "ShutDown" gives "ShutDownOK"; an unmapped key such as "TestMsg", or null, gives an
     * empty string, not null.
     */
    public static String getSuccessResponseKeyFromInputKey(String inputKey) {
        final String s = (String) responseSuccKeyMap.get(inputKey);
        return (s == null)?"":s;
    }

    /**
     * Mirrors the success lookup: "ShutDown" gives "ShutDownRefused", "RemoteSeize" gives
     * "RemoteSeizeFailed", and unknown keys give an empty string.
     */
    public static String getFailedResponseKeyFromInputKey(String inputKey) {
        final String s = (String) responseFailKeyMap.get(inputKey);
        return (s == null)?"":s;
    }
}
