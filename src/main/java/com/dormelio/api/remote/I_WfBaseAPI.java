/*
 * Declares the remote RMI contract for flow definitions: registrations, versions, builds, pages,
 * node properties, agents, subject templates and system flags. It sits on top of the
 * process-registration and generic remote calls inherited from I_WfProcessReg. Most calls reply
 * with an SRDU, whose return code must be checked before its retObject payload is read. A few
 * reply with Ret, int or boolean directly. Every method declares RemoteException, which the client
 * gets when the call cannot be carried to or completed by the server.
 */
package com.dormelio.api.remote;

import com.dormelio.api.pub.Ret;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.sum.WfNodePropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.ps.PoUpdateAction;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface I_WfBaseAPI extends I_WfProcessReg
{
    /**
     * Overloaded by the String-format form below; passing a bare null as the second argument fits
     * both String[] and String, so the call will not compile unless the null is cast.
     */
    public SRDU getFlowNameIdMaps(String flowName, String[] nameFormat) throws RemoteException;

    /**
     * Returns a plain Ret, so the outcome comes back only as a return code and info text, with no
     * retObject payload; updateAgentProcess below works the same way.
     */
    public Ret updateAgent(PoUpdateAction action, WfAgentReg wfAgentReg) throws RemoteException;

    public Ret updateAgentProcess(PoUpdateAction action, WfAgentProcessReg wfAgentProcessReg) throws RemoteException;

    public SRDU getWfConnectionStyles() throws RemoteException;

    public SRDU getSubjectsTemplates() throws RemoteException;

    public SRDU getSubjectTreeLeafList() throws RemoteException;

    public SRDU getFlowList(String hDomain) throws RemoteException;

    public SRDU getFlowNameIdMaps(String flowNameFormat, String actNameFormat) throws RemoteException;

    /**
     * Overloaded to look a flow up either by its int id or by its name; getFlowReg follows the
     * same pattern.
     */
    public SRDU checkFlowExistInBase(int flowId) throws RemoteException;

    public SRDU checkFlowExistInBase(String flowName) throws RemoteException;

    public SRDU getFlowReg(int flowId) throws RemoteException;

    public SRDU getFlowReg(String flowName) throws RemoteException;

    public SRDU getFlowVerList(int flowId) throws RemoteException;

    public SRDU getFlowVer(int flowId, int version) throws RemoteException;

    public SRDU getDefaultRunVersion(int flowId) throws RemoteException;

    public SRDU getDefaultEditVersion(int flowId) throws RemoteException;

    /**
     * Returns a bare int instead of an SRDU, so there is no separate status code to check; a
     * transport failure shows up only as RemoteException.
     */
    public int getLatestSaveSerial(int flowId, int version) throws RemoteException;

    /**
     * The raw HashMap is marshalled as a copy, so every key and value put into it must be
     * serializable for the call to go through.
     */
    public SRDU updateFlowRegAttribute(HashMap regAttr) throws RemoteException;

    public SRDU updateFlowVerAttribute(HashMap version) throws RemoteException;

    public SRDU getFlowBuild(int flowId, int version, boolean getSource) throws RemoteException;

    /**
     * Overloaded at the nodeId form further down, which takes an explicit list of property names
     * instead of a format string.
     */
    public SRDU getNodeProperties(int flowId, int version, String nodeFormats) throws RemoteException;

    /**
     * Both byte arrays are serialized into the call, so the server works on copies and later
     * changes to the caller's arrays are not seen.
     */
    public SRDU updateFlowBuild(byte[] build, byte[] cache, boolean setVersion) throws RemoteException;

    public SRDU getFlowPages(int flowId, int version, boolean getContent) throws RemoteException;

    public SRDU removeFlowBuild(int flowId, int version) throws RemoteException;

    public SRDU clearHistoryBuildOfFlowVer(int flowId, int version) throws RemoteException;

    public SRDU batchRemoveBuildOfFlowVer(int beginYear, int beginMonth, int gap) throws RemoteException;

    public SRDU removeFlowReg(int flowId) throws RemoteException;

    public SRDU removeFlowVer(int flowId, int version) throws RemoteException;

    public SRDU updateFlowInstNamePtr(int flowId, int ptr) throws RemoteException;

    public SRDU getAgents() throws RemoteException;

    public SRDU getAgentProcesses() throws RemoteException;

    public SRDU getCenterConfigs() throws RemoteException;

    public SRDU getNodeSummary(int flowId, int version, int nodeId) throws RemoteException;

    public SRDU getNodeProperties(int flowId, int version, int nodeId, List<String> propNames) throws RemoteException;

    public SRDU getNodePropertyVal(int flowId, int version, int nodeId, String propKey) throws RemoteException;

    public SRDU getNodePropertyValList(int flowId, int version, List<WfNodePropUnit> propInfo) throws RemoteException;

    public SRDU getFollowedNodes(int flowId, int version, int nodeId, String characters, String totalWeight) throws RemoteException;

    public SRDU getNextFlowId() throws RemoteException;

    public SRDU compileSource(String css, String className, String nameSuffix) throws RemoteException;

    /**
     * All four arguments are marshalled by RMI, so the list and map contents and the Serializable
     * value must all be serializable.
     */
    public SRDU testRMI(List ll, Map hh, Serializable aa, byte[] ba) throws RemoteException;

    public SRDU renameFlow(int flowId, String newFlowName) throws RemoteException;

    public SRDU saveWfActReg(WfActRegRt act) throws RemoteException;

    public SRDU getPreviousNodes(int flowId, int version, int nodeId, String characters, String totalWeight) throws RemoteException;

    public SRDU saveWfSubjectTemplateReg(WfSubjectTemplateReg wfSubjectTemplateReg) throws RemoteException;

    public SRDU reloadSubjectDir() throws RemoteException;

    public Ret deleteSubjectDir(String subjectDirName) throws RemoteException;

    public Ret deleteSubject(WfSubjectTemplateReg wfSubjectTemplateReg) throws RemoteException;

    public Ret deleteAct(WfActRegRt wfActRegRt) throws RemoteException;

    public SRDU isSystemShutdownFlag() throws RemoteException;

    /**
     * Takes no value and returns nothing, so the only way to see the resulting state is
     * isSystemShutdownFlag above.
     */
    public void setSystemShutdownFlag() throws RemoteException;

    public SRDU checkBcaAuth(String bcaLoginAuthName, String string) throws RemoteException;

    public boolean isBcaAuthCheckEnable() throws RemoteException;

    public SRDU createBcaFlowByTemplate(String flowName, String srcFlowName, String desDomain, boolean force, WfProperties argTable) throws RemoteException;

    public SRDU getFlowId(String flowName) throws RemoteException;

    public SRDU getSubjectsTemplatesByHDomain(int hDomainId) throws RemoteException;

}
