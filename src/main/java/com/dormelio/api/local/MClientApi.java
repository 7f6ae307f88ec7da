/*
 * Forwards workflow, work-item, serial-number and organisation calls to a remote agent service
 * reached through Java RMI, and turns each SRDU reply into plain return values plus
 * caller-supplied output holders. The forwarding methods share one pattern: call magentApi, copy
 * the reply status into a caller Ret or return the SRDU itself as a Ret, then cast getRetObject to
 * the expected type. On an exception they log the call location and report a failure instead of
 * throwing. Connection state lives in magentApi and the inherited ready flag. reconnectServer or
 * loopbackConnect must set magentApi before any forwarding call; otherwise the resulting
 * NullPointerException is caught and reported as a failure.
 */
package com.dormelio.api.local;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.agent.magent.org.DepartmentData;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.org.PositionData;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_MAgentApi;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.api.unit.PageInfo;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.rmi.Naming;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class MClientApi extends AbstractLocalRmiApi {
    /* 服务的引用 */
    public I_MAgentApi magentApi=null;

    /**
     * Matchine Agent端连接
     * @return 连接句柄，-1:失败
     */
    public int wmConnect(String loginID,String password,StringBuffer info){
        // If magentApi is still null, the NullPointerException lands in the catch below and the
        // caller gets -1, the same value as a refused login.
        try{
            SRDU ret=magentApi.wmConnect(loginID, password);
            log.info(ret.overview());
            // info is optional here, unlike in createInstance, where a null info would throw and
            // be caught as a failure.
            if(info!=null) info.append(ret.getInfoString());
            // The handle is unboxed only on success. For example, a successful reply carrying 7
            // returns 7, and any unsuccessful reply returns -1 whatever object it carries.
            return ret.isRetSuccess()?((Integer)ret.getRetObject()).intValue():-1;
        }catch(Exception ex){
            log.error("magentApi.login error:"+ex.toString());
            return -1;
        }
    }


    /**
     * 结束客户端连接，同时退出
     */
    public Ret wmDisconnect(int handle) {
        try{
            // SRDU is assignable to Ret, so the remote reply is handed back unchanged, with its
            // status and info.
            return magentApi.wmDisconnect(handle);
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            // Remote and local errors become a communication-failure Ret, so callers of the
            // Ret-returning methods never see an exception from the remote call.
            return Ret.getCommFailureRet(ex.toString());
        }
    }


    /**
     * 查询某loginID/password相关的所有工作流引擎连接
     */
    public List<Integer> wmGetMyHandles(String loginID,String password,Ret ret) {
        try{
            SRDU rdu=magentApi.wmGetMyHandles(loginID, password);
            // The status is copied into the caller's ret before the cast. The returned list is
            // whatever object the reply carries, so callers should read ret to tell success from
            // failure.
            ret.copyFrom(rdu);
            return (List<Integer>)rdu.getRetObject();
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            ret.setCommFailure(ex.toString());
            return null;
        }
    }

    /**
     * 查询工作任务列表
     * @param handle 工作引擎句柄
     * @return 任务列表，失败时为null
     */
    public Map<Integer,MWorkItem> wmQueryWorkList(int handle,String flowNamePattern,Ret ret){
        try{
            SRDU rdu=magentApi.wmQueryWorkList(handle, flowNamePattern);
            // Copying first means that on failure the caller's ret holds the remote error info,
            // and null is returned before any cast is tried.
            ret.copyFrom(rdu); if(!ret.isRetSuccess()) return null;
            return (Map<Integer,MWorkItem> )rdu.getRetObject();
        }catch(Exception ex){
            ret.setCommFailure(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }

    /**
     * 分页查询工作任务列表
     * @param handle 工作引擎句柄
     * @param returnedPageInfo 返回的分页信息
     * @return 任务列表，失败时为null
     */
    public Map<Integer,MWorkItem> wmQueryWorkList(int handle,String flowNamePattern,int pageSize,int reqestPageIdx,PageInfo returnedPageInfo,Ret ret){
        try{
            SRDU rdu=magentApi.wmQueryWorkList(handle, flowNamePattern,pageSize,reqestPageIdx);
            ret.copyFrom(rdu); if(!ret.isRetSuccess()) return null;
            // A paged reply packs two slots by position: slot 0 is the work-item map and slot 1 is
            // the PageInfo. The assert only checks the length when assertions are enabled.
            Object[] ar=(Object[])rdu.getRetObject();
            assert(ar.length==2);
            // returnedPageInfo is filled in place, so the caller must pass a non-null instance. A
            // null one throws inside the try and is reported as a communication failure.
            returnedPageInfo.copyFrom((PageInfo)ar[1]);
            return (Map<Integer,MWorkItem> )ar[0];
        }catch(Exception ex){
            ret.setCommFailure(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }


    /**
     * 查询此加载者工作列表中签了收的任务
     * @param handle 工作引擎句柄
     * @return 任务列表，失败时为null
     */
    @SuppressWarnings("unchecked")
	public Map<Integer,MWorkItem> wmQuerySeizedWorkList(int handle,String flowNamePattern,Ret ret){
        try{
            SRDU rdu=magentApi.wmQuerySeizedWorkList(handle, flowNamePattern);
            ret.copyFrom(rdu); if(!ret.isRetSuccess()) return null;
            return (Map<Integer,MWorkItem> )rdu.getRetObject();
        }catch(Exception ex){
            // This failure path sets the code to -1 and writes its own message, rather than
            // calling setCommFailure like the other query methods.
            ret.setRetVal(-1);
            ret.setInfo("magentApi.wmOpenSeizedWorkList error:"+ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }

    /**
     * 分页查询此加载者工作列表中签了收的任务
     * @param handle 工作引擎句柄
     * @param returnedPageInfo 返回的分页信息
     * @return 任务列表，失败时为null
     */
    public Map<Integer,MWorkItem> wmQuerySeizedWorkList(int handle,String flowNamePattern,int pageSize,int reqestPageIdx,PageInfo returnedPageInfo,Ret ret){
        try{
            SRDU rdu=magentApi.wmQuerySeizedWorkList(handle,flowNamePattern, pageSize, reqestPageIdx);
            ret.copyFrom(rdu); if(!ret.isRetSuccess()) return null;
            Object[] ar=(Object[])rdu.getRetObject();
            assert(ar.length==2);
            returnedPageInfo.copyFrom((PageInfo)ar[1]);
            return (Map<Integer,MWorkItem> )ar[0];
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            ret.setCommFailure(ex.toString());
            return null;
        }
    }


    /**
     * 工单签收
     */
    public Ret wmSeizeWorkItem(int handle,int workItemID,List<String> requestVarList,WfProperties responseVarList,List<String> failedVarList){
        try{
            SRDU ret=magentApi.wmSeizeWorkItem(handle,workItemID,requestVarList);
            // The output holders are only touched on success. On failure they keep whatever the
            // caller put in them, and the returned SRDU carries the error.
            if(ret.isRetSuccess()){
                Object[] ar=(Object[])ret.getRetObject();
                assert(ar.length==2);
                // Slot 0 holds the variables read back when the item was seized, and slot 1 holds
                // the names that could not be read. The names are appended, so existing entries in
                // failedVarList stay.
                responseVarList.copyFrom((WfProperties)ar[0]);
                failedVarList.addAll((List<String>)ar[1]);
            }
            return ret;
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }
    

    /**
     * 工单执行提交是动作
     */
    public Ret wmCommitWorkItem(int handle, int workItemID, String runRet,String runInfo,WfProperties updateVarList,List<String> failedVarList) {
        try{
            SRDU ret=magentApi.wmCommitWorkItem(handle, workItemID, runRet,runInfo, updateVarList);
            if(ret.isRetSuccess()){
                // On success the reply object is the list of variable names that were not updated.
                // It is appended to the caller's list, not put in its place.
                failedVarList.addAll((List<String>)ret.getRetObject());
            }
            return ret;
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }

    /**
     * 放弃签收
     */
    public Ret wmUnseizeWorkItem(int engineHandle, int workItemID) {
        try{
            // Pure pass-through. The remote reply is returned as it stands, and only exceptions
            // are turned into a failure Ret.
            return magentApi.wmUnseizeWorkItem(engineHandle, workItemID);
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }


    /**
     * 取得签收的任务的时间信息
     * @param workItemInfo 返回的任务信息
     */
    public Ret getWorkItemInfo(int handle,int workItemID,WfProperties workItemInfo) {
        try{
            // The remote call is getWorkItemTimeInfo. Its property set is merged into workItemInfo
            // through copyFrom, and only on success.
            SRDU ret=magentApi.getWorkItemTimeInfo(handle,workItemID);
            if(ret.isRetSuccess()){
                workItemInfo.copyFrom((WfProperties)ret.getRetObject());
            }
            return ret;
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }


    /**
     * 根据workitem取得宝箱中数据
     */
    public Ret getWorkflowVars(int handle,int workItemID,List<String> requestVarList,WfProperties responsedVarList, List<String> failedVarList) {
        try{
            SRDU ret=magentApi.getWorkflowVars(handle,workItemID, requestVarList);
            if(ret.isRetSuccess()){
                // This reply uses the same two-slot layout as wmSeizeWorkItem: slot 0 holds the
                // values, slot 1 the failed names. No length check is made here.
                Object[] objs=(Object[])ret.getRetObject();
                responsedVarList.copyFrom((WfProperties)objs[0]);
                failedVarList.addAll((List<String>)objs[1]);
            }
            return ret;
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }

    /**
     * 根据workitem更新workflow的宝箱数据
     */
    public Ret updateWorkflowVars(int handle,int workItemID,WfProperties updateVarList,List<String>updateFailedVarList) {
        try{
            SRDU ret=magentApi.updateWorkflowVars(handle,workItemID,updateVarList);
            if(ret.isRetSuccess()){
                // Only the names of variables that failed to update come back. The variables that
                // were sent but are absent from the list are the ones written.
                updateFailedVarList.addAll((List<String>)ret.getRetObject());
            }
            return ret;
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }

    /**
     * 创建一个工作流
     * @param handle 引擎句柄
     * @param flowID 目标工作流ID
     * @return 创建结果ID，-1:失败
     */
    public int createInstance(int handle,int flowID,int bizInstanceSerial,int mClientInstanceId,WfProperties inArgs,List<String> failedVarList,StringBuffer info){
        try{
            SRDU ret=magentApi.createInstance(handle,flowID,bizInstanceSerial,mClientInstanceId,inArgs);
            // The reply info is appended before the status test, so info gets the remote message
            // on both success and failure. info must not be null.
            info.append(ret.getInfoString());
            if(!ret.isRetSuccess()) return -1;
            Object[] objs=(Object[])ret.getRetObject();
            // Slot 1 may be null, and the guard skips it. For example, a reply of {42, null}
            // returns 42 and leaves failedVarList unchanged.
            List<String> f=(List<String>)objs[1];
            if(f!=null){
                failedVarList.addAll(f);
            }
            // Slot 0 is auto-unboxed from Integer. If the reply held null there, the
            // NullPointerException is caught and -1 is returned.
            return (Integer)objs[0];
        }catch(Exception ex){
            info.append("magentApi.createInstance error:"+ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return -1;
        }
    }
    

    /**
     * 创建一个工作流
     * @param handle 引擎句柄
     * @param flowName 目标工作流名
     * @return 创建结果ID，-1:失败
     */
    public int createInstance(int handle,String flowName,int bizInstanceSerial,int mClientInstanceId,WfProperties inArgs,List<String> failedVarList, StringBuffer info) {
        try{
            // This overload picks the flow by name instead of by numeric ID. It unpacks the reply
            // the same way: slot 0 is the new instance ID and slot 1 is an optional list of failed
            // variables.
            SRDU ret=magentApi.createInstance(handle,flowName,bizInstanceSerial,mClientInstanceId,inArgs);
            info.append(ret.getInfoString());
            if(!ret.isRetSuccess()) return -1;
            Object[] objs=(Object[])ret.getRetObject();
            List<String> f=(List<String>)objs[1];
            if(f!=null){
                failedVarList.addAll(f);
            }
            return (Integer)objs[0];
        }catch(Exception ex){
            info.append("magentApi.createInstance error:"+ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return -1;
        }
    }


    /**
     * 通过某职位查询其工作任务列表
     * @param handle 工作引擎句柄
     * @return 任务列表，失败时为null
     */
    public Map<Integer,MWorkItem> queryWorkListByPosition(int handle,String positionID,String flowNamePattern,Ret ret){
        try{
            SRDU rdu=magentApi.queryWorkListByPosition(handle, positionID, flowNamePattern);
            // The status test here reads rdu directly, after its status has already been copied
            // into ret for the caller.
            ret.copyFrom(rdu); if(!rdu.isRetSuccess()) return null;
            return (Map<Integer,MWorkItem> )rdu.getRetObject();
        }catch(Exception ex){
            ret.setCommFailure(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }

    /**
     * 通过某职位分页查询其工作任务列表
     * @param handle 工作引擎句柄
     * @param returnedPageInfo 返回的分页信息
     * @return 任务列表，失败时为null
     */
    public Map<Integer,MWorkItem> queryWorkListByPosition(int handle,String positionID,String flowNamePattern,int pageSize,int reqestPageIdx,PageInfo returnedPageInfo,Ret ret){
        try{
            SRDU rdu=magentApi.queryWorkListByPosition(handle,positionID,flowNamePattern, pageSize, reqestPageIdx);
            ret.copyFrom(rdu); if(!ret.isRetSuccess()) return null;
            // This is the same paged layout as wmQueryWorkList: map in slot 0 and PageInfo in slot
            // 1, without the length assert.
            Object[] objs=(Object[])rdu.getRetObject();
            returnedPageInfo.copyFrom((PageInfo)objs[1]);
            return (Map<Integer,MWorkItem> )objs[0];
        }catch(Exception ex){
            ret.setCommFailure(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }

    /**
     * 强制结束工单，返回执行结果
     */
    public Ret killWorkItem(int handle,int workItemID,String cause){
        try{
            SRDU ret=magentApi.killWorkItem(handle,workItemID,cause);
            // The remote reply is passed back as the method's Ret, so the kill result and its info
            // reach the caller unchanged.
            return ret;
        }catch(Exception ex){
            // The message is prefixed with the method name so that this failure can be told apart
            // in the returned info.
            Ret ret=Ret.getCommFailureRet("mClientApi.killWorkItem error:"+ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return ret;
        }
    }


    /**
     * 取指定流程实例各节点的命中计数
     * @param instanceId 流程实例ID
     */
    @SuppressWarnings("unchecked")
	public Map<Integer,AtomicInteger> getNodeHitCounters(int handle,int instanceId,Ret ret){
        try{
            SRDU rdu=magentApi.getNodeHitCounters(handle, instanceId);
            // On success the counter map, keyed by Integer, is returned at once. Any other outcome
            // logs the copied ret and falls through to return null.
            ret.copyFrom(rdu); if(ret.isRetSuccess()) return (Map<Integer,AtomicInteger>)rdu.getRetObject();
            log.error("magentApi.getNodeHitCounters error:"+ret.toString());
            return null;
        }catch(Exception ex){
            ret.setCommFailure(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }

    /**
     *  取得Blog处理模块,通过它取得处理日志
     * @return I_BlogBean，失败时为null
     */
    public I_BlogBean wmGetLogBean(int handle,int workitemID,Ret ret){
        try{
            SRDU rdu=magentApi.wmGetLogBean(handle, workitemID);
            // The same success-or-null pattern: the reply object is cast to I_BlogBean only when
            // the copied status is successful.
            ret.copyFrom(rdu); if(ret.isRetSuccess()) return (I_BlogBean)rdu.getRetObject();
            log.error("magentApi.wmGetLogBean error:"+ret.toString());
            return null;
        }catch(Exception ex){
            ret.setCommFailure(ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }

    
    /**
     * 查询指定流水号可用性
     * @param mserial 流水号
     * @return true:可用
     */
    @SuppressWarnings("unused")
	public boolean checkMSerialUsable(String mserial){
        try{
            // Only the success flag is used and the reply info is dropped. An exception also
            // returns false, so "unusable" and "unreachable" look the same to the caller.
            SRDU ret=magentApi.checkMSerialUsable(mserial);
            return ret.isRetSuccess();
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return false;
        }
        
    }
    
    
    

    /**
     * 查询指定流水号Leading最大值
     * @param leading 为前置字串
     * @param ret 返回值
     * @return "":表示失败    "XX":表示对应最大值
     */
    public String getMaxSerial(String leading,Ret ret){
        try{
            SRDU rdu=magentApi.getMaxSerial(leading);
            // An empty string marks failure. Callers that need the reason read it from ret, which
            // holds the remote info or the communication-failure text.
            ret.copyFrom(rdu); if(!rdu.isRetSuccess()) return "";
            return (String)rdu.getRetObject();
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            ret.setCommFailure(ex.toString());
            return "";
        }
    }
    
    /**
     * 重新加载组织数据
     */
    public Ret reloadOrgnization(){
        try{
            return magentApi.reloadOrgnization();
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }
    
    /**
     * 清除指定流水号
     * @return Ret
     */
    public Ret clearMSerial(String mserial){
        try{
            return magentApi.clearMSerial(mserial);
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }
    
    /**
     * 在指定前置字符串下，取一个新的流水号
     * @param prefix 为前置字串
     * @param ret 返回值 
     * @return "":表示失败，否则返回流水号
     */
    public String getNextMSerial(String prefix,int digitTextLen,Ret ret){
        try{
            // digitTextLen is passed through unchanged to the remote serial generator, together
            // with the prefix.
            SRDU rdu=magentApi.getNextMSerial(prefix,digitTextLen);
            ret.copyFrom(rdu);
            // Failure is signalled by "" rather than null, in line with getMaxSerial.
            return ret.isRetSuccess()?(String)rdu.getRetObject():"";
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            ret.setCommFailure(ex.toString());
            return "";
        }
    }
    
    /**
     * 重新加载指定用户数据
     * @return 用户数据，失败时为null
     */
    public LoginData reloadUser(String loginid, Ret ret) {
        try {
            SRDU rdu=magentApi.reloadUser(loginid);
            ret.copyFrom(rdu);
            // The reloaded user is returned only when the copied status is successful. Otherwise
            // the result is null and ret explains why.
            return ret.isRetSuccess()?(LoginData)rdu.getRetObject():null;
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            ret.setCommFailure(ex.toString());
            return null;
        }
    }



    /**
     * 重新加载指定角色数据
     * @return 角色数据，失败时为null
     */
    public PositionData reloadRole(String roleid, Ret ret) {
        try {
            SRDU rdu=magentApi.reloadRole(roleid);
            ret.copyFrom(rdu);
            // The same as reloadUser, with the reply cast to PositionData.
            return ret.isRetSuccess()?(PositionData)rdu.getRetObject():null;
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            ret.setCommFailure(ex.toString());
            return null;
        }
    }


    /**
     *  取ORG下专有变量，用于分用户扩展属性
     * @return 失败时为null
     */
    public Map<String,Object> getOrgProperties(Ret ret){
        try{
            SRDU rdu=magentApi.getOrgProperties();
            ret.copyFrom(rdu);
            // This is an unchecked cast to Map<String,Object>. A reply of another type fails here,
            // which is caught and reported through ret.
            return ret.isRetSuccess()?(Map<String,Object>)rdu.getRetObject():null;
        }catch(Exception ex){
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            ret.setCommFailure(ex.toString());
            return null;
        }
    }
    
    
    /**
     * 取所有角色信息
     * @param positionBase 用Map<String,PositionData>保持
     * @param departments 部门数据
     * @param rootDepartment 树根
     */
    public Ret getPositionBase(Map<String,PositionData> positionBase,Map<String,DepartmentData> departments,DepartmentData rootDepartment){
        try{
            SRDU rdu=magentApi.getPositionBase();
            // All three caller containers are filled in place. slot 0 is the positions, slot 1 the
            // departments and slot 2 a root DepartmentData.
            if(rdu.isRetSuccess()){
                Object[] objs=(Object[])rdu.getRetObject();
                positionBase.putAll((Map<String,PositionData>)objs[0]);
                departments.putAll((Map<String,DepartmentData>)objs[1]);
                // Only the children of the returned root are added to the caller's root node; the
                // node itself is not replaced. So the caller's root must expose a modifiable
                // children list.
                rootDepartment.getChildren().addAll(((DepartmentData)objs[2]).getChildren());
            }else{
                log.error("magentApi.getPositionBase error:"+rdu.toString());
            }
            return rdu;
        }catch(Exception ex){
            // If a cast fails partway, the maps filled before that point keep their new entries.
            // For example, a bad slot 1 leaves positionBase filled but departments untouched.
            Ret r=Ret.getCommFailureRet("magentApi.getPositionBase error:"+ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return r;
        }
    }
    
    
    
    /**
     * 获取可加载基础用户明细资料
     * @param ret 包含了基本信息
     * @return Map<String,LoginData>，失败时为null
     */
    public Map<String,LoginData> getLoginBase(Ret ret){
        try{
            SRDU rdu=magentApi.getLoginBase();
            ret.copyFrom(rdu);
            // On success the login map is returned; on failure the copied ret is logged and null
            // is returned.
            if(ret.isRetSuccess()){
                return (Map<String,LoginData>)rdu.getRetObject();
            }else{
                log.error(ret.toString());
                return null;
            }
        }catch(Exception ex){
            // On an exception only the info text of ret is replaced, so the null return is the
            // reliable sign of failure here.
            ret.setInfo("magentApi.getLoginBase error:"+ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }

    
    /**
     * 验证用户登录
     * @return 登录数据，失败时为null
     */
    public LoginData validateLogin(String loginID,String password,Ret ret){
        try{
            SRDU rdu=magentApi.validateLogin(loginID, password);
            ret.copyFrom(rdu); if(!ret.isRetSuccess()) return null;
            return (LoginData)rdu.getRetObject();
        }catch(Exception ex){
            // As in getLoginBase, only the info is set on an exception, and the null return marks
            // the failed validation.
            ret.setInfo("magentApi.validateLogin error:"+ex.toString());
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(),ex);
            return null;
        }
    }
    
    /**
     * 服务器连接
     */
    @Override
    public I_WfRemote getWfRemote() {
        // This returns the current stub, which is null before a connection or after
        // disconnectServer.
        return magentApi;
    }
    
    
    /**
     * 客户端退出时，重置数据，准备下次被重新连接
     */
    @Override
    @SuppressWarnings("unused")
	public void disconnectServer(){
        // Dropping the stub and clearing ready means that later forwarding calls fail fast until
        // reconnectServer or loopbackConnect runs.
        magentApi=null;
        setReady(false);
        log.info("MAgent connection is closed.");
    }
    
    /**
     * 客户端连接时，请注意，可能无法连上，返回失败的Ret
     */
    @Override
    public Ret reconnectServer() {
        try{
            // Ready is cleared first, so any failure below leaves the client marked not ready.
            setReady(false);
            // The URL is built only when unset, as the configured host for "bca-magent" followed
            // by "/magent". Once set, later reconnects reuse it.
            if(url==null||url.isEmpty()) url=PubConfig.getConfig().getActiveServerHost("bca-magent")+"/"+"magent";
            if(SGlobal.debugLogEnable) log.debug("Naming.lookup(%s)....", url);
            // Naming.lookup resolves the RMI registry binding. A malformed URL, a missing binding
            // or an unreachable registry throws, and the catch below handles it.
            magentApi=(I_MAgentApi)Naming.lookup(url);
            assert(magentApi!=null);
            // The heartbeat is a real round trip that shows the remote service responds before
            // ready is set. If it throws, ready stays false even though magentApi already holds
            // the stub.
            magentApi.heartBeat();
            log.info("MAgent connection ready:<%s>.",url);
            setReady(true);
            return Ret.getSuccessRet();
        }catch(Exception ex){
            log.fatal(ex.getMessage(),ex);
            // Connection problems are reported as a plain failure Ret rather than a communication
            // failure, and are logged at fatal level.
            return Ret.getFailureRet(ex.toString());
        }
    }
    
   
    /**
     * 用LoopBack的服务器连接工作处理服务器
     * @param remote
     */
    @Override
    public boolean loopbackConnect(I_WfRemote remote) {
        // Ready follows whether remote is non-null, and true is returned either way. A remote that
        // is not an I_MAgentApi throws ClassCastException, which nothing here catches.
        this.magentApi=(I_MAgentApi)remote; setReady(remote!=null);
        return true;
    }
}
