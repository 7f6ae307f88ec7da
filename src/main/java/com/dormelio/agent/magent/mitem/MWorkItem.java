/*
 * Manages one manual work item in a work pool. It works out who may take the item from an
 * authorization of positions and users, which can be narrowed by departments, then moves the item
 * from Wait to Running to an end state as users seize, unseize and complete it. Seizing records
 * the user in workingUserIDs and moves the item out of the pool's position and user waiting
 * buffers into that user's seized buffer. It also remembers what was removed so that unseizeMe can
 * put the item back. Completing takes the user's authorization out of waitingPositionsData, and
 * commitMe reports the result through bweClientApi, drops the item from the pool and queues
 * history. Runtime state is saved by queueing the item on the runtime data saver's FIFOs, and it
 * can be written to and rebuilt from XML fragments.
 */
package com.dormelio.agent.magent.mitem;

import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.MorderConst;
import com.dormelio.agent.magent.MorderConst.MWorkState;
import com.dormelio.agent.magent.logbeans.MApprove_LogBean;
import com.dormelio.agent.magent.logbeans.ManualForm_LogBean;
import com.dormelio.agent.magent.org.AuthedOrgData;
import com.dormelio.agent.magent.org.AuthedPositionData;
import com.dormelio.agent.magent.org.DepartmentData;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.org.PositionData;
import com.dormelio.agent.magent.workpool.MWorkPool;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.WfDom;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.util.I_HasKey;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.wfconst.Const.AndOrRelation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.sf.json.JSONObject;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.dom4j.Element;

/**
 * getKey returns workitemID, so collections keyed through I_HasKey identify the item by that
 * number.
 */
public class MWorkItem extends AbstractMWork implements I_HasKey<Integer> {

    public static final long serialVersionUID = 20090527L;

    /**
     * Only handed out through getTaskActLock; none of the methods shown here lock it themselves.
     */
    private final Lock taskActLock = new ReentrantLock();


    //=========================
    //============= runtime data DB-PREVIEW:
    public AuthedPositionData authedPositionData;
    //runtime:
    public AuthedOrgData authedOrgData;  

    /**
     * Authorization that has not completed yet. parseWorkActor, changeWorkItemAuthStr and
     * deliverWorkItemToUser set it to the same object as authedPositionData, so removals made
     * through one are seen through the other. setExtendRuntimeDataAsXml is the exception: it
     * builds the two as separate objects.
     */
    public AuthedPositionData waitingPositionsData;


    /**
     * Users currently holding the item seized. unseizeMe returns the item to Wait only when this
     * set becomes empty.
     */
    public final Set<String> workingUserIDs = new ConcurrentSkipListSet<String>();


    //=========================
    //============= schedual data with TaskScanner
    private Map<String, LoginData> finalHittingUsers = new HashMap<String, LoginData>();
    // the finalHittingUsers will be inited in the constructor from the waitingPositionsData


    public MWorkItem(MTaskManager taskManager, int workitemID, int flowId, int saveSerial, int rdSerial, int runtimePath, int wfNodeId) {
        // Takes identifiers only. Authorization and hitting users are not parsed here, and
        // workTimeStatus is created by setExtendRuntimeDataAsXml when it is still null.
        super(taskManager, workitemID, flowId, saveSerial, rdSerial, runtimePath, wfNodeId);
    }




    /**
     * Order matters here: parseWorkActor must run first, because analyseTheFinalHittingUserID
     * reads the waitingPositionsData and authedOrgData that it sets.
     */
    public MWorkItem(String mserial, MTaskManager taskManager, NInfo ninfo

            , ManualForm_LogBean logBean

            , String dutyCode, int maxRunLen, int maxSeizeWait, int maxCommitWait,
            String maxWorkTimeLen, String noitfyLogicID, int threadSleep, String flowName, long blogSerial
    ) {
        super(mserial, taskManager, ninfo, logBean, dutyCode, maxRunLen, maxSeizeWait, maxCommitWait, maxWorkTimeLen, threadSleep, flowName, blogSerial);

        //初始化 authedPositionData
        parseWorkActor(logBean.getAuthList(), logBean.getOrganization());

        //create finalHittingUsers data
        analyseTheFinalHittingUserID();

        //workTimeStatus:
        int maxRunWorkLen_Minutes = Timetool.getWorkTimeLen_Minutes(maxWorkTimeLen, app.cfg.getCfgBean().workHoursPerDay);
        // The maximum work time is turned into minutes using the configured workHoursPerDay, and
        // the current system time is taken as the start.
        workTimeStatus = new WorkTimeStatus(this, maxRunWorkLen_Minutes, Timetool.getSysTimestamp(), maxWorkTimeLen, noitfyLogicID);

        this.threadSleep = threadSleep;

        // saveRuntimeData only queues the item, so the first save happens whenever the saver's
        // FIFO is processed.
        saveRuntimeData(); //新创建的workItem立刻同步（保存）离线运行数据
    }

    /**
     * The set would ignore a duplicate anyway; the contains check only skips a redundant add.
     */
    public void setWorkingUserID(String workingUserID) {
        if (!workingUserIDs.contains(workingUserID))
            workingUserIDs.add(workingUserID);
    }

    /**
     * @return 正在执行的用户列表
     */
    public Set<String> getWorkingUserIDs() {
        // Returns the live set rather than a copy, so a caller's changes alter the item's working
        // users.
        return workingUserIDs;
    }

    public Map<String, LoginData> getFinalHittingUserID() {
        return finalHittingUsers;
    }

    /**
     * Both position fields end up pointing at one parsed object, and any earlier authorization is
     * replaced rather than merged.
     */
    public void parseWorkActor(String authStr, String orgStr) {
        authedPositionData = new AuthedPositionData(authStr);
        waitingPositionsData = authedPositionData;
        authedOrgData = new AuthedOrgData(orgStr);
    }

    /**
     * 根据waitingPositionsData，得到finalHittingUsers
     */
    public void analyseTheFinalHittingUserID() {
        // Replaces the whole map, so users who lost authorization disappear from it.
        finalHittingUsers = getFinalUserListDatas(waitingPositionsData);
    }

    /**
     * Position members are collected first, then filtered by department when department data is
     * present, then directly listed users are added. For example, with position P1 holding users a
     * and b, direct user c, and a department list that contains only a's department, the result is
     * {a, c}. Direct users are added after the filter, so they are never removed by it. The result
     * is a TreeMap ordered by login ID.
     */
    public Map<String, LoginData> getFinalUserListDatas(AuthedPositionData posData) {
        Map<String, LoginData> mbuf = new HashMap<String, LoginData>();

        //1) search buffer based on position defined in given posData
        for (String posID : posData.getPositionList()) {

            PositionData pd = taskManager.orgManager.getPositionData(posID);
            if (pd != null) {
                // A user holding several listed positions collapses into one entry, because the
                // map is keyed by user.
                mbuf.putAll(pd.myLoginUsers);
            } else {
                log.warn("PositionData not found for " + posID + "");
            }
        }


        //2) filter with depart list:
        Map<String, LoginData> finalUserListDatas;
        // With no department restriction, every position member is kept.
        if (authedOrgData == null || authedOrgData.isEmpty()) {
            finalUserListDatas = new TreeMap<String, LoginData>(mbuf);
        } else {
            finalUserListDatas = new TreeMap<String, LoginData>();
            for (LoginData ud : mbuf.values()) {
                DepartmentData udepart = taskManager.orgManager.locateUserDepart(ud.loginID);
                // Users whose department locateUserDepart cannot find are dropped. The remaining
                // users are kept only when their departId appears in authedOrgData.
                if (udepart != null) {
                    if (authedOrgData.containsDepartId(ud.departId)) {
                        finalUserListDatas.put(ud.loginID, ud);
                    }
                }
            }
        }

        //3) add
        for (String userID : posData.getUserList()) {
            // Directly listed users unknown to orgManager are skipped without a warning.
            LoginData ld = taskManager.orgManager.getLoginData(userID);
            if (ld != null)
                finalUserListDatas.put(userID, ld);
        }

        return finalUserListDatas;
    }

    public String getTheFinalHittingUserIDString() {
        // Login IDs are joined with ";" as the separator.
        return Toolfunc.listArray(finalHittingUsers.keySet(), ";");
    }

    //====================== worksequence data

    public void setStatus(MWorkState s) {
        // The old status is read inside the block only so that it can be logged before being
        // replaced.
        synchronized (status) {
            if (SGlobal.debugLogEnable) {
                log.debug("workitem " + workitemID + " status: " + status + " -> " + s);
            }
            status = s;
        }
    }

    @Override
    public MorderConst.MWorkState getStatus() {
        return status;
    }


    //=======================================
    //=============== func


    /**
     * @param loginID    the user who seize me
     * @return
     */
    public Ret seizeMe(String loginID, List<String> requestVarList, WfProperties responseVarList, List<String> failedVarList) {
        // Normally only a waiting item can be seized. In multi-role user mode a Running item can
        // still be seized by further users.
        if (status != MWorkState.Wait && !authedPositionData.isMultiRoleUserMode()) {
            return Ret.getFailureRet("only status 'w' can accept seize request. workitem " + workitemID
                    + "'s status is '" + status + "', seize refused.");
        }

        // With no authorization left, no user can match, so the request is refused early.
        if (waitingPositionsData.isEmpty()) {
            return Ret.getFailureRet("waitingPositionsData empty, cannot be seized.");
        }

        // A user is authorized either when listed directly or when holding any listed position.
        // The labelled break leaves the search at the first matching position.
        boolean foundFlag = waitingPositionsData.containsUserID(loginID);
        findPos:
        if (!foundFlag) {
            LoginData ld = taskManager.orgManager.getLoginData(loginID);
            // The user is expected to be known to orgManager; this assert checks that only when
            // assertions are enabled.
            assert ld != null;
            for (String posID : ld.authedPositions) {
                if (waitingPositionsData.containsPositionID(posID)) {
                    foundFlag = true;
                    break findPos;
                }
            }
        }
        if (!foundFlag) {
            return Ret.getFailureRet("your ID not authorized for the workitem, seize failed.");
        }

        // The user is recorded before variables are fetched. If the fetch fails, a user recorded
        // here is taken out of workingUserIDs again and the status stays unchanged.
        boolean wasWorking = workingUserIDs.contains(loginID);
        setWorkingUserID(loginID);

        // fetch the requested variable values from bwe
        if (requestVarList != null) {
            // Errors from the variable fetch are collected in this Ret, and names that could not
            // be read are added to failedVarList.
            Ret ret = new Ret();
            WfProperties resp = taskManager.app.bweClientApi.getVarValues(ninfo.flowId, ninfo.instanceId, ninfo.pathID,
                    ninfo.nodeId, requestVarList, failedVarList, ret);
            if (!ret.isRetSuccess()) {
                log.warn("workitem " + workitemID + " getVarValues error from bwe when getWorkItem (info:" + ret.getInfoString() + "). forcely removed now.");
                if (!wasWorking) workingUserIDs.remove(loginID);
                return ret;
            }
            // responseVarList must be non-null whenever requestVarList is given.
            responseVarList.copyFrom(resp);
        }


        // Running is set only after the variables were fetched, so a failed fetch leaves the
        // status untouched.
        setStatus(MWorkState.Running);

        //move:
        Set<String> posIds = taskManager.mworkPool.removeWorkitemFromPositionWorklistBuffer_ByUserID(this, loginID);
        // The positions whose buffers dropped the item are stored per user, so that unseizeMe can
        // restore exactly those buffers.
        if(posIds!=null){
            //记录用户所关联的岗位id，unseize时回退
            Set<String> set = getPosIdsByLoginID(loginID);
            set.addAll(posIds) ;
        }

        boolean b=taskManager.mworkPool.removeWorkitemFromUserWaitingWorklistBuffer(this, loginID);
        // The user is remembered only when the user waiting buffer really held the item, which
        // tells unseizeMe whether to put it back there.
        if(b){
            removedLoginIDs.add(loginID);
        }

        // The seized buffer entry goes through the runtime data saver, whereas the removals above
        // go through mworkPool.
        taskManager.getRuntimeDataSaver().putWorkitemToUserSeizedWorklistBuffer(this, loginID);
        // Every seize overwrites seizeTime, so a second seizing user replaces the first user's
        // timestamp.
        workTimeStatus.seizeTime = Timetool.getSysTimestamp();

        saveRuntimeData();         //实时保存离线运行数据(在seize时);
        
        // Asks the remote engine to save the instance's runtime data, naming "magent" as the saver
        // and the node name as the position.
        String saverId="magent";
        String saverPos =ninfo.nodeName;
        MAgent.getApp().bweClientApi.saveInstanceRuntimeData(ninfo.instanceId, saverId, saverPos);
        return Ret.getSuccessRet();
    }

    /**
     * Filled by seizeMe through getPosIdsByLoginID. unseizeMe reads the sets but does not clear
     * them, so a later seize adds to the same set.
     */
    final Map<String,Set<String>> posIdsbyLoginID = new ConcurrentHashMap<>();      //用户所关联的岗位表
    /**
     * Entries are added in seizeMe and only read in unseizeMe; nothing shown removes them.
     */
    final Set<String> removedLoginIDs=new ConcurrentSkipListSet<>(); // 移除的用户id集合


    /**
     * @param loginID    the user who unseize me
     * @return
     */
    public Ret unseizeMe(String loginID) {
        // Only a Running item can be unseized. A Wait item has no seized user to release.
        if (status != MWorkState.Running) { //合法性检查
            return Ret.getFailureRet("only status 'r' can accept seize request. workitem " + workitemID
                    + "'s status is '" + status + "', seize refused.");
        }

        workingUserIDs.remove(loginID);

        // Other users who still hold the item keep it Running.
        if (workingUserIDs.isEmpty()) {
            setStatus(MorderConst.MWorkState.Wait);
        }

        // The user's seized buffer entry is removed before the item is put back into the waiting
        // buffers below.
        taskManager.getRuntimeDataSaver().removeWorkitemFromUserSeizedWorklistBuffer(this, loginID);
        //把工作项放回用户所关联岗位的等待缓冲区:
        Set<String> set = posIdsbyLoginID.get(loginID);
        if(set!=null){
            for(String posid:set){
                // The item goes back into the pool and also into the saver's copy for each
                // position recorded when this user seized it.
                taskManager.mworkPool.putWorkitemToPositionWorklistBuffer(this,posid, false); //重新put回消息池
                taskManager.getRuntimeDataSaver().putWorkitemToPositionWorklistBuffer(this, posid);
            }
        }
        if(removedLoginIDs.contains(loginID)){       //如果池子中移除过当前用户的消息，则需要将这个消息放回池子
            // The pool call re-adds the item for its waiting users in general, while the saver
            // records it for this login only.
            taskManager.mworkPool.putWorkitemToUserWaitingWorklistBuffer(this);
            taskManager.getRuntimeDataSaver().putWorkitemToUserWaitingWorklistBuffer(this, loginID);
        }

        saveRuntimeData();         //实时保存离线运行数据(在unseize时);
        return Ret.getSuccessRet();
    }

    /**
     * @param updateVarList if not null, will update workflow vars at bwe side
     */
    public boolean completeMe_SingleUser(String loginID, String runRet, String runInfo, WfProperties updateVarList,
                                         List<String> failedVarList, StringBuffer errInfo) {
        // A user can only complete an item that is Running, which is what seizeMe sets.
        if (status != MWorkState.Running) { //合法性检查
            errInfo.append("status " + status + " cannot be commited.");
            return false;
        }
        // logBean must be a ManualForm_LogBean here; the cast fails otherwise. The user is
        // recorded as having actually worked on the item.
        ManualForm_LogBean lb = (ManualForm_LogBean) logBean;
        lb.getRealWorkedUsers().add(loginID);
        //删除处理此消息的用户所关联的岗位id
        List<String> poslist = taskManager.orgManager.getAuthPositions(loginID);
        // Every position the user holds is removed, not only the one that authorized them. For
        // example, with waiting positions {P1, P2}, no direct users, an "and" relation and a user
        // holding P1, {P2} is left, so the item is not committed yet.
        for(String pos:poslist){
            waitingPositionsData.removeAuthedPosition(pos);
        }
        waitingPositionsData.removeAuthedUser(loginID);
        // With any relation other than "or" and authorization still left, the item stays open for
        // the remaining users. With "or", the first completion commits it.
        if (!waitingPositionsData.isEmpty() && authedPositionData.getRelation() != AndOrRelation.or) {
            if (logBean instanceof MApprove_LogBean) {
                MApprove_LogBean approveLogBean = (MApprove_LogBean) logBean;
                // The default here is false, so an approval without any agreeFlag variable counts
                // as a disagreement and ends the item at once, even though other approvers remain.
                boolean agreeFlag = getMeAgreeFlag(updateVarList, false);
                approveLogBean.setAgreeFlag(agreeFlag);
                if (!approveLogBean.isAgreeFlag()) {
                    return commitMe(MWorkState.Finished, runInfo, updateVarList, false, failedVarList, errInfo);
                }
            }
            //仅更新updateVarList到variable，但不做流程推进
            if (updateVarList == null) {
                // Nothing goes to the engine: only the local runtime data is queued, and the item
                // stays Running for the others.
                saveRuntimeData();
                return true;
            } else {
                // Variables are written without advancing the flow. Warnings are only logged, and
                // the method returns true after this call.
                int commitRet = taskManager.app.bweClientApi.updateFlowVars(ninfo.flowId, ninfo.instanceId, ninfo.pathID,
                        ninfo.nodeId, updateVarList, failedVarList, errInfo);
                if (Ret.isWarnsExist(commitRet)) {
                    log.warn("updateFlowVars warns:" + errInfo.toString());
                }
                saveRuntimeData();
                return true;
            }
        }

        // The transition the user chose is the node's runRet; none chosen leaves "Finished".
        if (runRet != null && !runRet.isEmpty()) {
            // A map is created when none was passed, so that the chosen transition can still be
            // sent.
            if (updateVarList == null) updateVarList = new WfProperties();
            updateVarList.setProp("runRet", runRet);
        }
        return commitMe(MWorkState.Finished, runInfo, updateVarList, false, failedVarList, errInfo);
    }

    /**
     * @param forcelyCommitOnError commit even if the status is not running
     * @return false if the status does not allow the commit, otherwise true
     */
    @Override
    public boolean commitMe(MWorkState mworkStateOnCommit, String runInfo, WfProperties updateVarList,
                            boolean forcelyCommitOnError, List<String> failedVarList, StringBuffer errInfo) {
        // Only the three end states are accepted, and this is checked only when assertions are
        // enabled.
        assert mworkStateOnCommit == MWorkState.Finished || mworkStateOnCommit == MWorkState.Timeout
                || mworkStateOnCommit == MWorkState.Discard;

        // A non-Running item is refused unless forcelyCommitOnError is set; with it, the commit
        // goes ahead and is only logged at debug level.
        if (status != MWorkState.Running) {
            if (!forcelyCommitOnError) {
                errInfo.append("status " + status + " cannot be commited.");
                log.warn(workitemID + ": " + errInfo);
                return false;
            }
            if (SGlobal.debugLogEnable) {
                log.debug(workitemID + ": forcely commit : " + mworkStateOnCommit);
            }
        }

        //call bwe server commit for workItemID
        if (updateVarList == null) {
            // A fresh map is created so that runRet and runInfo are always sent. A caller-supplied
            // map gets these two entries added to it, keeping a runRet it already holds.
            updateVarList = new WfProperties();
        }
        // runRet falls back to the end state's name. For example, completeMe_SingleUser with
        // runRet "approve" sends "approve", and with no runRet it sends Finished's toString.
        if (updateVarList.getPropUnit("runRet") == null) updateVarList.setProp("runRet", mworkStateOnCommit.toString());
        // runInfo is always overwritten, including any value the caller put in the map.
        updateVarList.setProp("runInfo", runInfo);

        // The local IP address and the application name are sent along with the commit to the
        // remote engine.
        Ret commitRet = taskManager.app.bweClientApi.commitRemoteTask(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
                app.localInfo.getMyIpAddr(), MAgent.ver.getAppName(), updateVarList, null, failedVarList);
        Wftool.logActCommitInfo(commitRet, ninfo);

        // log error when commit fail
        if (!commitRet.isRetSuccess()) {
            // A failed commit is only logged; the item is still closed locally below.
            log.error("commit failed, mworkitem is: " + overview() + "\nerrInfo:" + errInfo);
        }

        // The end state is set and the item leaves the pool whatever the engine answered.
        setStatus(mworkStateOnCommit);
        // 池子中删除当前消息
        taskManager.mworkPool.removeWorkitem(this);

        // History is queued before the log entry below is finished.
        saveMWorkItemHistoryData();
        // a time-out is closed in the database as a user's commit is (MWorkPool.completeMe_SingleUser)
        if (mworkStateOnCommit == MWorkState.Timeout) taskManager.mworkPool.saveCommittedWorkItem(this, "");
        // The end code type is derived from the end state and passed with the state name to
        // blogActFinish.
        int endCodeType = getEndCodeType(mworkStateOnCommit);
        blogActFinish(mworkStateOnCommit.toString(), runInfo, endCodeType);
        
        String saverId="magent";
        String saverPos =ninfo.nodeName;
        MAgent.getApp().bweClientApi.saveInstanceRuntimeData(ninfo.instanceId, saverId, saverPos);
        return true;  //如果bwe返回错误，则不用置为false而返回之
    }

    /**
     * Does nothing and reports success; onRestoreInit relies on it only for this call.
     */
    protected boolean notifyTaskArriving2App() {
        return true;
    }

    private void seizeWaitTimeout() {
    }

    private void commitWaitTimeout() {
    }


    /**
     * Dumps every field of the item through Wftool, for log messages such as the failed commit.
     */
    public String overview() {
        return Wftool.overviewObjectFields(this, "*", "    ", "; ", true, null);
    }

    @Override
    public String asXml() {
        // Writes only an empty RD root element; the item's runtime details are written separately
        // by getExtendRuntimeDataAsXml.
        WfDom dom = new WfDom();
        dom.createNewDocument();
        dom.getDocument().addElement("RD");
        return dom.asXML(false);
    }

    /**
     * Appends six separate fragments to the caller's buffers. setExtendRuntimeDataAsXml takes the
     * same six fragments in the same order.
     */
    public void getExtendRuntimeDataAsXml(StringBuffer finalHittingUsersXml,
                                          StringBuffer commVarsXml, StringBuffer authedPositionDataXml, StringBuffer waitingPositionsDataXml,
                                          StringBuffer workingUserIDsXml, StringBuffer workTimeStatusXml) {
        WfDom dom = new WfDom();
        dom.createNewDocument();
        Element root = dom.getDocument().addElement("RD");
        int i = 0;
        // Each hitting user becomes an element with a loginID attribute; the reading side uses
        // only that attribute, not the element name.
        for (LoginData ld : finalHittingUsers.values()) {
            Element e = root.addElement("login_" + i);
            e.addAttribute("loginID", ld.loginID);
        }
        finalHittingUsersXml.append(dom.asXML(false));

        commVarsXml.append(ninfo.asXml());

        authedPositionDataXml.append(authedPositionData.asXML());

        waitingPositionsDataXml.append(waitingPositionsData.asXML());

        // The same WfDom is reused, starting a fresh document for the working users.
        dom.createNewDocument();
        root = dom.getDocument().addElement("RD");
        for (String id : workingUserIDs) {
            Element e = root.addElement("login_" + id);
            e.addAttribute("loginID", id);
        }
        workingUserIDsXml.append(dom.asXML(false));

        workTimeStatusXml.append(workTimeStatus.asXml());
    }

    @Override
    public boolean fromXml(String xml) {
        // Null or empty input returns false without changing any field.
        if (xml == null || xml.length() == 0)
            return false;
        xml = xml.trim();
        try {
            WfDom dom = new WfDom();
            dom.readFromString(xml);

            Element root = dom.getDocument().getRootElement();
            if(root==null){
                log.error("xml root is null setPrivateRunningDataFromXml failed. xml:" + xml);
                return false;
            }

            // A missing attribute leaves maxWorkTimeLen null.
            maxWorkTimeLen=root.attributeValue("maxWorkTimeLen");
            // 86400 is passed as the fallback value for each number read here, including the run
            // lengths and threadSleep.
            maxRunLen=Numtool.parseInt(root.attributeValue("maxRunLen"),86400);
            maxSeizeWait=Numtool.parseInt(root.attributeValue("maxSeizeWait"),86400);
            maxCommitWait=Numtool.parseInt(root.attributeValue("maxCommitWait"),86400);
            threadSleep=Numtool.parseInt(root.attributeValue("threadSleep"),86400);

            // status is replaced directly, without going through setStatus, so no debug transition
            // is logged.
            status=getMWorkState(root.attributeValue("status"));
            totalRunLen=Numtool.parseInt(root.attributeValue("totalRunLen"), 86400);
            statusRunLen=Numtool.parseInt(root.attributeValue("statusRunLen"),86400);

            return true;
        } catch (Exception ex) {
            // Any parsing exception is logged and turns into a false result; fields assigned
            // before the failure keep their new values.
            log.warn(ex.getClass().getName() + " when setPrivateRunningDataFromXml : " + ex.toString());
        }
        return false;
    }

    /**
     * Rebuilds the state written by getExtendRuntimeDataAsXml. finalHittingUsers and
     * workingUserIDs are added to, not cleared, and login IDs unknown to orgManager are skipped
     * with a warning.
     */
    public void setExtendRuntimeDataAsXml(String finalHittingUsersXml,
                                          String commVarsXml, String authedPositionDataXml, String waitingPositionsDataXml,
                                          String workingUserIDsXml, String workTimeStatusXml) {

        WfDom dom = new WfDom();
        dom.readFromString(finalHittingUsersXml);
        Element root = dom.getDocument().getRootElement();
        for (Iterator it = root.elementIterator(); it.hasNext(); ) {
            Element e = (Element) it.next();
            LoginData ld = taskManager.orgManager.getLoginData(e.attributeValue("loginID"));
            if (ld != null) {
                finalHittingUsers.put(ld.loginID, ld);
            } else {
                log.warn("loginID " + e.attributeValue("loginID") + " not found.");
            }
        }

        // ninfo is replaced by a new object rather than updated in place.
        ninfo = new NInfo();
        ninfo.fromXml(commVarsXml);

        // authedPositionData and waitingPositionsData are parsed as separate objects here, unlike
        // in parseWorkActor.
        authedPositionData = new AuthedPositionData(authedPositionDataXml);

        waitingPositionsData = new AuthedPositionData(waitingPositionsDataXml);

        dom.readFromString(workingUserIDsXml);
        root = dom.getDocument().getRootElement();
        for (Iterator it = root.elementIterator(); it.hasNext(); ) {
            Element e = (Element) it.next();
            workingUserIDs.add(e.attributeValue("loginID"));
        }

        if (workTimeStatus == null) {
            // Items built by the ID-only constructor have no workTimeStatus, so a placeholder with
            // 0 minutes and empty strings is created before fromXml fills it.
            workTimeStatus = new WorkTimeStatus(this, 0, Timetool.getTimestamp(""), "", "");
        }

        workTimeStatus.fromXml(workTimeStatusXml);
    }




    //=========================== online data saver

    @Override
    public void saveRuntimeData() {
        // Only queues this item on the saver's FIFO, so nothing is written on the calling thread.
        taskManager.getRuntimeDataSaver().workItemOnLine_SaveFifo.add(this);
    }


    @Override
    public void saveMWorkItemHistoryData() {
        // History goes through a separate FIFO from the online runtime data.
        taskManager.getRuntimeDataSaver().workItemHistoryInfo_Fifo.add(this);
    }


    //===============  event===========

    @Override
    public void onInit(MWorkPool mWorkPool) {
        //1) set the status to wait:
        setStatus(MWorkState.Wait);

        //2) 放到岗位等待池子中和用户待运行池子中:
        {
            //Position
            mWorkPool.putWorkitemToPositionWorklistBuffer(this);
            //User
            mWorkPool.putWorkitemToUserWaitingWorklistBuffer(this);
        }

        //3) notify App:
        notifyTaskArriving2App();
    }


    /**
     * Removes the item from position, user waiting and user seized buffers using the calls that
     * take no login ID.
     */
    @Override
    public void onRemove(MWorkPool mWorkPool) {
        //remove workitem from mw pools:
        {
            mWorkPool.removeWorkitemFromPositionWorklistBuffer(this);
        }
        {
            mWorkPool.removeWorkitemFromUserWaitingWorklistBuffer(this);
        }
        {
            mWorkPool.removeWorkitemFromUserSeizedWorklistBuffer(this);
        }
    }

    /**
     * Only notifies the app; this method does not put the item back into the buffers.
     */
    @Override
    public void onRestoreInit(MWorkPool mWorkPool) {
        notifyTaskArriving2App();
    }



    // ============ public utils

    @Override
    public String toString() {
        // Only the two identifiers are printed; overview gives the full field dump.
        return new ToStringBuilder(this).
                append("workitemID", workitemID).
                append("mserial", mserial).
                toString();
    }

    @Override
    public Integer getKey() {
        return workitemID;
    }


    //============Getters and Setters ============
    @Override
    public ManualForm_LogBean getLogBean() {
        // The cast assumes every MWorkItem was built with a ManualForm_LogBean.
        return (ManualForm_LogBean) super.getLogBean();
    }

    public Lock getTaskActLock() {
        return taskActLock;
    }

    /**
     * synchronized so that two concurrent seizes by the same user cannot each create a set and
     * lose one; the get-then-put is not atomic on its own.
     */
    private synchronized Set<String> getPosIdsByLoginID(String loginID){
        Set<String> set=posIdsbyLoginID.get(loginID);
        if(set==null){
            set=new ConcurrentSkipListSet<>();
            posIdsbyLoginID.put(loginID,set);
        }
        return set;
    }

    /**
     * ninfo must be set, because instanceId and nodeName are read from it.
     */
    public  String toJsonStr(){
        JSONObject json=new JSONObject();
        json.put("workitemID",this.workitemID);
        json.put("mserial",this.mserial);
        json.put("flowName",this.flowName);
        json.put("instanceId",this.ninfo.instanceId);
        json.put("nodeName",this.ninfo.nodeName);
        return json.toString();
    }



    /**
     * With no department data this returns false, while isDepReqSkipped returns true in the same
     * case.
     */
    public boolean containsDepartId(String departId) {
        if (authedOrgData != null && authedOrgData.containsDepartId(departId)) {
            return true;
        }
        return false;
    }


    public Ret changeWorkItemAuthStr(int workItemID, String authStr, String orgStr) {
        // Authorization can only change while no user holds the item.
        if (status != MWorkState.Wait) { //合法性检查
            return Ret.getFailureRet("only status 'w' can accept changeWorkItemAuthStr request. workitem " + workitemID
                    + "'s status is '" + status + "', seize refused.");
        }

        // Both strings are parsed before anything is changed, so a bad string leaves the item
        // untouched.
        AuthedPositionData new_authedPositionData = new AuthedPositionData(authStr);
        if (!new_authedPositionData.isParseJsonOK()) {
            return Ret.getFailureRet("ParseJson error at authStr");
        }
        AuthedOrgData new_authedOrgData = new AuthedOrgData(orgStr);
        if (!new_authedOrgData.isParseJsonOK()) {
            return Ret.getFailureRet("ParseJson error at orgStr");
        }


        // The item leaves the pool before its users change and is appended again afterwards, so
        // the buffers are rebuilt for the new users.
        taskManager.mworkPool.removeWorkitem(this);

        // The old objects are emptied before the fields are pointed at the new ones.
        waitingPositionsData.clear();
        finalHittingUsers.clear();

        authedPositionData = new_authedPositionData;
        waitingPositionsData = authedPositionData;
        authedOrgData = new_authedOrgData;
        analyseTheFinalHittingUserID();

        taskManager.mworkPool.appendNewWorkItem(this);

        return Ret.getSuccessRet();
    }

    public Ret deliverWorkItemToUser(int workItemID, String userIds) {
        // No status check is made here, so a Running item is also reassigned. The new
        // authorization lists users only, and authedOrgData is kept.
        AuthedPositionData new_authedPositionData = new AuthedPositionData();
        new_authedPositionData.addAuthedUserList(userIds);

        // An empty list means no user was parsed from userIds, and the request fails.
        if (new_authedPositionData.isEmpty()) {
            return Ret.getFailureRet("ParseJson error at authStr");
        }

        taskManager.mworkPool.removeWorkitem(this);

        waitingPositionsData.clear();
        finalHittingUsers.clear();

        authedPositionData = new_authedPositionData;
        waitingPositionsData = authedPositionData;
        // The new authorization has no positions, so the department filter has nothing to act on;
        // every known listed user becomes a hitting user.
        analyseTheFinalHittingUserID();

        taskManager.mworkPool.appendNewWorkItem(this);

        return Ret.getSuccessRet();
    }

    /**
     * The first variable found wins, in the order agreeFlag, me.agreeFlag, then
     * nodeName.agreeFlag. For example, a node named Review also checks "Review.agreeFlag". defVal
     * is returned when none is present.
     */
    private boolean getMeAgreeFlag(WfProperties updateVarList, boolean defVal) {
        // no variables given
        if (updateVarList == null)
            return defVal;
        WfPropUnit p = updateVarList.getPropUnit("agreeFlag");
        if (p != null) {
            return p.getValAsBoolean(defVal);
        }
        p = updateVarList.getPropUnit("me.agreeFlag");
        if (p != null) {
            return p.getValAsBoolean(defVal);
        }
        // "nodeName.agreeFlag"
        p = updateVarList.getPropUnit(ninfo.nodeName + '.' + "agreeFlag");
        if (p != null) {
            return p.getValAsBoolean(defVal);
        }
        return defVal;
    }

    /**
     * True when department data is absent or empty, meaning getFinalUserListDatas skips the
     * department filter.
     */
    public boolean isDepReqSkipped() {
        return authedOrgData == null || authedOrgData.isEmpty();
    }


    /**
     * @param loginData
     * @return 当前用户处理后剩余的授权
     */
    public AuthedPositionData previewLeftAuth_afterMe(LoginData loginData, WfProperties updateVarList) {
        //1.如果是或签，则没有剩余人
        //2.如果有分支，且不同意，则没有剩余人
        AuthedPositionData a = new AuthedPositionData();
        // Returns an empty copy for any relation other than "and", whereas completeMe_SingleUser
        // keeps the item open for any relation other than "or".
        a.setRelation(waitingPositionsData.getRelation());
        if (waitingPositionsData.getRelation() != AndOrRelation.and) {
            return a;
        }
        if (logBean instanceof MApprove_LogBean) {
            MApprove_LogBean approveLogBean = (MApprove_LogBean) logBean;
            boolean agreeFlag = getMeAgreeFlag(updateVarList, false);
            // Despite being a preview, this stores the agree flag in the log bean, as
            // completeMe_SingleUser does.
            approveLogBean.setAgreeFlag(agreeFlag);
            if (!approveLogBean.isAgreeFlag()) {
                return a;
            }
        }

        // The real waiting data is copied, so removing the user and the user's positions below
        // leaves it unchanged. For example, users {a, b} with user a previewing leaves {b}.
        a.getUserList().addAll(waitingPositionsData.getUserList());
        a.getPositionList().addAll(waitingPositionsData.getPositionList());
        a.removeAuthedUser(loginData.loginID);
        for (String posId : loginData.authedPositions) {
            a.removeAuthedPosition(posId);
        }
        return a;
    }

    /**
     * Takes the current user out of every buffer and out of the waiting authorization, then adds
     * each listed user.
     */
    public Ret deliverWorkItem_MeToUser(LoginData loginData, int workItemID, String userIds) {
        taskManager.mworkPool.removeWorkitemFromPositionWorklistBuffer_ByUserID(this, loginData.loginID);
        taskManager.mworkPool.removeWorkitemFromUserSeizedWorklistBuffer(this, loginData.loginID);
        taskManager.mworkPool.removeWorkitemFromUserWaitingWorklistBuffer(this, loginData.loginID);
        waitingPositionsData.removeAuthedUser(loginData.loginID);
        waitingPositionsData.removeAuthedPositions(loginData.authedPositions);
        finalHittingUsers.remove(loginData.loginID);
        workingUserIDs.remove(loginData.loginID);
        // userIds is comma-separated and blank entries are skipped, so "u1, ,u2" adds u1 and u2.
        String[] ss = userIds.split(",");
        for(String s : ss) {
            s = s.trim();
            if (s.isEmpty()) continue;
            waitingPositionsData.addAuthedUser(s);
            // Outside multi-role user mode, a Running item returns to Wait so that the new users
            // can seize it.
            if (!waitingPositionsData.isMultiRoleUserMode() && status == MWorkState.Running) {
                setStatus(MWorkState.Wait);
            }
            taskManager.mworkPool.putWorkitemToUserWaitingWorklistBuffer_1(this, s);
        }
        return Ret.getSuccessRet();
    }
}
