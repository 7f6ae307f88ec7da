/*
 * Exposes workflow-engine operations as methods that return JSON text, for a web-service layer to
 * call. The single instance comes from getInst and must receive a task manager through
 * setTaskManager before any other call, because nearly every method goes through the api taken
 * from it or through the task manager's session manager and work pool. Each wrapper forwards its
 * arguments, turns the returned status into errcode and errmsg, adds result fields only when the
 * call succeeded, and returns the serialized object. Incoming variable lists arrive as
 * comma-separated text or JSON text and are parsed first. Outgoing collections are joined with
 * commas, and nested objects are embedded as JSON strings, so clients decode twice. Methods whose
 * api call throws RemoteException report it as errcode -1 carrying the exception text.
 */
package com.dormelio.agent.magent.ws;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.MAgentApi_Impl;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.mitem.MOrderTrail;
import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.agent.magent.po.WfmWorkItem;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.json.JSONObject;

public class MAgentWsAction {
	static final Log log=LogFactory.getLog();
	
	/**
	 * Stays null until setTaskManager runs, so any method that reaches it before then fails with a
	 * NullPointerException.
	 */
	MTaskManager taskManager;
	/**
	 * Taken from the task manager in the same call that sets it, so the two fields always change
	 * together.
	 */
	MAgentApi_Impl api;
	
	private static MAgentWsAction inst;
	
	/**
	 * Creates the instance on first use; the method is synchronized so that concurrent first calls
	 * still yield one shared object.
	 */
	public static synchronized MAgentWsAction getInst(){
		if(inst==null)
			inst=new MAgentWsAction();
		return inst;
	}
	
	/**
	 * Private, so getInst is the only way to obtain an instance.
	 */
	private MAgentWsAction(){
	}
	
	/**
	 * Must run once during startup, before any wrapper method is called.
	 */
	public void setTaskManager(MTaskManager taskManager){
		this.taskManager=taskManager;
		this.api=taskManager.getMagentApi_Impl();
	}
	
	//测试
	String handShake(){
	   // Returns fixed plain text with a trailing newline rather than JSON, unlike every other
	   // method here.
	   return "OK\n";
	}
	
	/**
	 * Base of nearly every response: errcode comes from the status value and errmsg from its info
	 * text; callers add result fields afterwards.
	 */
	private JSONObject getJsonByRet(Ret ret){
		JSONObject json=new JSONObject();
		json.put("errcode", ret.getRetVal());
		json.put("errmsg",  ret.getInfoString());
		return json;
	}
	/**
	 * Uses a fixed errcode of -1 and the exception's toString, so errmsg shows the exception class
	 * followed by its message.
	 */
	private JSONObject getJSon_byException(Exception ex){
		JSONObject json=new JSONObject();
		json.put("errcode", -1);
		json.put("errmsg", ex.toString());
		return json;
	}
	/**
	 * 将以逗号分隔的字串串
	 * 变为序列集合
	 */
	private List<String> getList_bySepa(String str){
		List<String> xlist=new ArrayList<String>();
		// A null input yields an empty list, so the api never receives null.
		if(str==null)	return xlist;
		// Empty pieces between commas are kept, and String.split drops only trailing empty ones.
		// So "a, ,b" gives "a","","b", while "" gives a single empty entry rather than an empty
		// list.
		String[] ss=str.split(",");
		for(String v:ss){
			v=v.trim();
			xlist.add(v);
		}//for
		return xlist;
	}
	
	/**
	 * The handle is added only on success; on failure the caller has errcode and errmsg alone.
	 */
	String wmConnect(String loginID,String password){
		Ret ret=new Ret();
		int handle=taskManager.sessionManager.login(loginID, password,ret);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			json.put("handle", handle);
		}
		String json_rt=json.toString();
		return json_rt;
	}//wmConnect()
	
	/**
	 * Builds its status by hand because logout reports through a boolean and fills the buffer:
	 * errcode is 0 on success and -1 otherwise.
	 */
	String wmDisconnect(int handle){
		StringBuffer info=new StringBuffer();
		boolean b=taskManager.sessionManager.logout(handle,info);
		
		JSONObject json=new JSONObject();
		json.put("errcode", (b?0:-1));
		json.put("errmsg",  info.toString());
		String json_rt=json.toString();
		return json_rt;
	}//wmDisconnect
	
	String wmGetMyHandles(String loginID,String password){
		SRDU ret=new SRDU();
		// The status object is filled in by getSessionHandles itself, and the handle list is read
		// only when that status reports success.
		List<Integer> handles=taskManager.sessionManager.getSessionHandles(loginID, password, ret);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			String s=Toolfunc.listArray(handles,",");
			json.put("handles", s);
		}
		String json_rt=json.toString();
		return json_rt;
	}//wmGetMyHandles()
		
	//取今生效的
	String wmQueryWorkList(int handle,String flowNamePattern){
		// The result object is a map from item key to work item, cast without a type check.
		SRDU ret=api.wmQueryWorkList(handle, flowNamePattern);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			Map<Integer,MWorkItem> myWorklist=(Map<Integer,MWorkItem>)ret.getRetObject();
			
			JSONObject wlist_json=new JSONObject();
			// Both size and the comma-joined keys are written, so a client can list the entries
			// before it parses each one.
			wlist_json.put("size", myWorklist.size());
			wlist_json.put("items", Toolfunc.listArray(myWorklist.keySet(),","));
			
			for(MWorkItem mi:myWorklist.values()){
				// Each item is stored under its own key as a JSON string, and the whole object is
				// then nested as a string under myWorklist.
				wlist_json.put(mi.getKey(), mi.toJsonStr());
			}
			json.put("myWorklist", wlist_json.toString());
		}

		String json_rt=json.toString();
		return json_rt;
	}
	
	String wmQueryWorkList(int handle,String flowNamePattern,int pageSize,int reqestPageIdx){
		SRDU ret=api.wmQueryWorkList(handle, flowNamePattern, pageSize, reqestPageIdx);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			// The paged call wraps its map as the first element of an Object array; any other
			// elements are ignored, and no size or items field is written here.
			Map<Integer,MWorkItem> myWorklist=(Map<Integer,MWorkItem>)((Object[])ret.getRetObject())[0];
			
			JSONObject wlist_json=new JSONObject();
			for(MWorkItem mi:myWorklist.values()){
				wlist_json.put(mi.getKey(), mi.toJsonStr());
			}
			json.put("myWorklist", wlist_json.toString());
		}

		String json_rt=json.toString();
		return json_rt;
	}
	
	String wmQuerySeizedWorkList(int handle,String flowNamePattern){
		// Same shape as the unpaged work list, but placed under mySeizedWorklist and without size
		// or items fields.
		SRDU ret=api.wmQuerySeizedWorkList(handle, flowNamePattern);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			Map<Integer,MWorkItem> myWorklist=(Map<Integer,MWorkItem>)ret.getRetObject();
			
			JSONObject wlist_json=new JSONObject();
			for(MWorkItem mi:myWorklist.values()){
				wlist_json.put(mi.getKey(), mi.toJsonStr());
			}
			json.put("mySeizedWorklist", wlist_json.toString());
		}//if-success
		String json_rt=json.toString();
		return json_rt;
	}//wmQuerySeizedWorkList()
	
	String wmQuerySeizedWorkList_p(int handle,String flowNamePattern,int pageSize,int reqestPageIdx){
		SRDU ret=api.wmQuerySeizedWorkList(handle, flowNamePattern,pageSize,reqestPageIdx);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			// As in the paged work list, the map is the first element of the returned array.
			Map<Integer,MWorkItem> myWorklist=(Map<Integer,MWorkItem>)((Object[])ret.getRetObject())[0];
			
			JSONObject wlist_json=new JSONObject();
			for(MWorkItem mi:myWorklist.values()){
				wlist_json.put(mi.getKey(), mi.toJsonStr());
			}
			json.put("mySeizedWorklist", wlist_json.toString());
		}//if-success
		String json_rt=json.toString();
		return json_rt;
	}//wmQuerySeizedWorkList_p()
	
	String getWorkItemTimeInfo(int handle,int workItemID){
		SRDU ret=api.getWorkItemTimeInfo(handle, workItemID);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			// The time details come back as a property set and are embedded as its JSON text.
			WfProperties workItemInfo=(WfProperties)ret.getRetObject();
			json.put("workItemInfo",workItemInfo.toJsonStr());
		}
		
		String json_rt=json.toString();
		return json_rt;
	}//getWorkItemTimeInfo()
	
	String wmCommitWorkItem(int handle,int workItemID,String runRet,String runInfo,String updateVarList_json){
		String json_rt;
		
		try {
			// Variable updates arrive as JSON text and are turned into a property set before the
			// commit.
			WfProperties p=WfProperties.fromJsonStr(updateVarList_json);
			SRDU ret=api.wmCommitWorkItem(handle, workItemID, runRet, runInfo, p);
			JSONObject json=getJsonByRet(ret);
			if(ret.isRetSuccess()){
				List<String> failedVarList=(List<String>)ret.getRetObject();
				// On success a null failure list becomes an empty string, so the key is always
				// present.
				json.put("failedVarList", (failedVarList==null?"":Toolfunc.listArray(failedVarList, ",")));
			}
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();
		}
		return json_rt;
	}
	
	//获取在xx工作中的变量值
	String getWorkflowVars(int handle,int workItemID,String requestVarList){
		String json_rt;
		
		try {
			// Requested variable names arrive comma-separated; see getList_bySepa for how blanks
			// and empty input are handled.
			List<String> p=getList_bySepa(requestVarList);
			SRDU ret=api.getWorkflowVars(handle, workItemID, p);
			JSONObject json=getJsonByRet(ret);
			if(ret.isRetSuccess()){
				// The result is a two-element array: the returned values first, then the names
				// that could not be read.
				Object[] objs=(Object[])ret.getRetObject();
				WfProperties responsedVarList=(WfProperties)objs[0];
				List<String> failedVarList=(List<String>)objs[1];
				
				// Either part may be null and is then sent as an empty string.
				json.put("responsedVarList", (responsedVarList==null?"":responsedVarList.toJsonStr()));
				json.put("failedVarList", (failedVarList==null?"":Toolfunc.listArray(failedVarList, ",")));
			}
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();
		}
		return json_rt;
	}//getWorkflowVars()
	
	
	String wmSeizeWorkItem(int handle,int workItemID,String requestVarList){
		String json_rt;
		
		try {
			List<String> p=getList_bySepa(requestVarList);
			// Seizing also returns the requested variables, in the same two-element shape as
			// getWorkflowVars.
			SRDU ret=api.wmSeizeWorkItem(handle, workItemID, p);
			JSONObject json=getJsonByRet(ret);
			if(ret.isRetSuccess()){
				Object[] objs=(Object[])ret.getRetObject();
				WfProperties responsedVarList=(WfProperties)objs[0];
				List<String> failedVarList=(List<String>)objs[1];
				
				json.put("responsedVarList", (responsedVarList==null?"":responsedVarList.toJsonStr()));
				json.put("failedVarList", (failedVarList==null?"":Toolfunc.listArray(failedVarList, ",")));
			}
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();
		}
		return json_rt;
	}
	
	String updateWorkflowVars(int handle,int wiName,String updateVarList){
		String json_rt;
		
		try {
			// The update list is JSON text parsed into a property set; only the failed names are
			// returned.
			WfProperties p=WfProperties.fromJsonStr(updateVarList);
			SRDU ret=api.updateWorkflowVars(handle, wiName, p);
			JSONObject json=getJsonByRet(ret);
			if(ret.isRetSuccess()){
				List<String> failedVarList=(List<String>)ret.getRetObject();
				json.put("failedVarList", (failedVarList==null?"":Toolfunc.listArray(failedVarList, ",")));
			}
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();
		}//try
		
		return json_rt;
	}//updateWorkflowVars()

	String createInstance(int handle,int flowId,String inArgs){
		String json_rt;
		
		try {
			WfProperties p=WfProperties.fromJsonStr(inArgs);
			// Both middle arguments are passed as 0; the flow is chosen by its numeric id.
			SRDU ret=api.createInstance(handle, flowId,0,0, p);
			JSONObject json=getJsonByRet(ret);
			if(ret.isRetSuccess()){
				Object[] objs=(Object[])ret.getRetObject();
				// The first element is unboxed from Integer, so a null id here would throw.
				int instanceId_2=(Integer)objs[0];
				List<String> failedVarList=(List<String>)objs[1];
				
				json.put("instanceId",instanceId_2 );
				json.put("failedVarList", (failedVarList==null?"":Toolfunc.listArray(failedVarList, ",")));
			}
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();
		}
		return json_rt;
	}
	
	String createInstance(int handle,String flowName,String inArgs){
		String json_rt;
		
		try {
			WfProperties p=WfProperties.fromJsonStr(inArgs);
			// Same as the id-based variant, but the flow is looked up by name.
			SRDU ret=api.createInstance(handle, flowName,0,0, p);
			JSONObject json=getJsonByRet(ret);
			if(ret.isRetSuccess()){
				Object[] objs=(Object[])ret.getRetObject();
				int instanceId_2=(Integer)objs[0];
				List<String> failedVarList=(List<String>)objs[1];
				
				json.put("instanceId",instanceId_2 );
				json.put("failedVarList", (failedVarList==null?"":Toolfunc.listArray(failedVarList, ",")));
			}
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();
		}

		return json_rt;
	}
	
	//各项内容暂以空串返回
	String getPositionBase(){
		SRDU ret=api.getPositionBase();
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			Object[] objs=(Object[])ret.getRetObject();
			// The three keys are written only on success, and always with empty-string values.
			json.put("PositionBase", "");
			json.put("Departments", "");
			json.put("RootDepartment", "");
		}
		String json_rt=json.toString();
		
		return json_rt;
	}//getPositionBase()
	
	String getLoginBase(){
		SRDU ret=api.getLoginBase();
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			Map<String,LoginData> loginBase=(Map<String,LoginData>)ret.getRetObject();
			// Only the key is written, with an empty string; the fetched map is not serialized.
			json.put("LoginBase", "");
		}
		String json_rt=json.toString();
		
		return json_rt;
	}//getLoginBase()
	
	//验证登录资料
	String validateLogin(String loginID,String password){
		// Works without a session handle; the login data is embedded as its JSON text.
		SRDU ret=api.validateLogin(loginID, password);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			LoginData loginData=(LoginData)ret.getRetObject();
			json.put("LoginData", loginData.toJsonStr());
		}
		String json_rt=json.toString();
		
		return json_rt;
	}//validateLogin
	
	String killWorkItem(int handle,int workItemID,String cause){
		String json_rt;
		
		try {
			// Only the status is returned; the cause is passed through unchanged.
			SRDU ret=api.killWorkItem(handle, workItemID, cause);
			JSONObject json=getJsonByRet(ret);
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();	
		}
		return json_rt;
	}
	
	//获取各节点点击次数
	String getNodeHitCounters(int handle,int instanceId){
		String json_rt;
		
		try {
			SRDU ret=api.getNodeHitCounters(handle, instanceId);
			JSONObject json=getJsonByRet(ret);
			if(ret.isRetSuccess()){
				// Maps node ids to their counters, cast without a type check.
				Map<Integer,AtomicInteger> hitCounters=(Map<Integer,AtomicInteger>)ret.getRetObject();
				
				JSONObject j2=new JSONObject();
				for(Map.Entry<Integer,AtomicInteger> e:hitCounters.entrySet()){
					// Entries are copied into a separate object, which is then nested as a string
					// under hitCounters.
					j2.put(e.getKey(),e.getValue());
				}
				
				json.put("hitCounters", j2.toString());
			}
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();	
		}
		return json_rt;
	}
	
	String wmGetLogBean(int handle,int workitemID){
		// The response carries errcode and errmsg only.
		SRDU ret=api.wmGetLogBean(handle, workitemID);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			I_BlogBean logBean=(I_BlogBean)ret.getRetObject();
		}
		String json_rt=json.toString();
		return json_rt;
	}//wmGetLogBean()
	
	//放弃已收捕的task
	String wmUnseizeWorkItem(int sessionHandle,int workItemID){
		String json_rt;
		
		try {
			// Returns status only; the session handle is passed as given.
			SRDU ret=api.wmUnseizeWorkItem(sessionHandle, workItemID);
			JSONObject json=getJsonByRet(ret);
			json_rt=json.toString();
		} catch (RemoteException e) {
			JSONObject json=getJSon_byException(e);
			json_rt=json.toString();	
		}
		
		return json_rt;
	}
	
	//确认流水号是否未被用过
	String checkMSerialUsable(String mserial){
		// Goes straight to the work pool's DAO instead of the api, and usable is the negation of
		// "serial exists".
		boolean userable=!taskManager.mworkPool.getDao().checkWhetherMSerialExist(mserial);
		// The status is always success, so clients must read the userable key (spelled as written)
		// to get the answer.
		JSONObject json=getJsonByRet(SRDU.getSuccessRDU());
		json.put("userable", userable);
		String json_rt=json.toString();
		return json_rt;
	}
	
	String getMaxSerial(String leading){
		SRDU ret=api.getMaxSerial(leading);
		JSONObject json=getJsonByRet(ret);
		// Unlike the other getters, maxMSerial is added whether or not the call succeeded.
		String maxMSerial=(String)ret.getRetObject();
		json.put("maxMSerial", maxMSerial);
		String json_rt=json.toString();
		return json_rt;
	}
	
	String reloadOrgnization(){
		// Returns status only.
		SRDU ret=api.reloadOrgnization();
		JSONObject json=getJsonByRet(ret);
		String json_rt=json.toString();
		return json_rt;
	}
	
	//将mservice之流水使用记录清除掉
	String clearMSerial(String mserial){
		// Returns status only; the serial is passed unchanged.
		SRDU ret=api.clearMSerial(mserial);
		JSONObject json=getJsonByRet(ret);
		String json_rt=json.toString();
		return json_rt;
	}
	
	//制造新的流水数
	String getNextMSerial(String prefix,int digitTextLen){
		SRDU ret=api.getNextMSerial(prefix, digitTextLen);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			// The new serial is added only on success, so its absence signals failure.
			String newMSerial=(String)ret.getRetObject();
			json.put("newMSerial", newMSerial);
		}
		String json_rt=json.toString();
		return json_rt;
	}
	
	String changeWorkItemAuthStr(int handle,int workItemID,String authStr,String orgStr){
		// Both authorization strings are passed through untouched; only the status is returned.
		SRDU ret=api.changeWorkItemAuthStr(handle, workItemID, authStr, orgStr);
		JSONObject json=getJsonByRet(ret);
		String json_rt=json.toString();
		return json_rt;
	}//改变任务收捕者
	
	//送件给别人去做
	String deliverWorkItemToUser(int handle,int workItemID,String userIds){
		// userIds is forwarded as one string without being split here.
		SRDU ret=api.deliverWorkItemToUser(handle, workItemID, userIds);
		JSONObject json=getJsonByRet(ret);
		String json_rt=json.toString();
		return json_rt;
	}
	
	String abortWorkItemAndJumpToNode(int handle,int workItemID,String destNodeName,boolean includeSeizedTask,String newAuthStr,String newOrgStr){
		// All six arguments go straight to the api; the response holds status only.
		SRDU ret=api.abortWorkItemAndJumpToNode(handle, workItemID, destNodeName, includeSeizedTask, newAuthStr, newOrgStr);
		JSONObject json=getJsonByRet(ret);
		String json_rt=json.toString();
		return json_rt;
	}

	//取流水号之流转历史
	String wmGetMOrderTrail(int handle,String mserial){
		SRDU ret=api.wmGetMOrderTrail(handle, mserial);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			MOrderTrail mtrail=(MOrderTrail)ret.getRetObject();
			// The trail is formatted by Wftool and embedded as a string under mtrail.
			json.put("mtrail", Wftool.getMTrailJsonStr(mtrail));
		}
		String json_rt=json.toString();
		return json_rt;
	}
	
	String estimateNextWorkItem(int handle,int workItemID,String updateVarList_byEstimate,int retNodesLimit){
		// The estimation variables are parsed from JSON text before the call.
		WfProperties p=WfProperties.fromJsonStr(updateVarList_byEstimate);
		SRDU ret=api.estimateNextWorkItem(handle, workItemID, p, retNodesLimit);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			// The result must be a two-element array: the list of candidate next nodes, then a
			// Boolean flag. The assert is checked only when assertions are enabled.
			Object[] oo=(Object[])ret.getRetObject();
			assert oo.length==2;
			List<WfNodeRt> nextNodes=(List<WfNodeRt>)oo[0];
			// Unboxing, so a null flag would throw a NullPointerException.
			boolean resideFlag=(Boolean)oo[1];
			
			json.put("resideFlag", resideFlag);
			json.put("size", nextNodes.size());
			json.put("nodeNames", getNodeNames(nextNodes));
			
			for(WfNodeRt n:nextNodes){
				// Each node's properties go at the top level under its node name plus ".propStr";
				// for a node "Approve" the key is "Approve.propStr".
				json.put(n.getNodeName()+".propStr",n.properties.toJsonStr());
			}
		}
		
		String json_rt=json.toString();
		return json_rt;
	}//estimateNextWorkItem()

	//将各节点名称以逗号分隔连接
	private String getNodeNames(List<WfNodeRt> nextNodes){
		// Names come from getName, whereas callers key node properties by getNodeName.
		StringBuffer sb=new StringBuffer();
		for(WfNodeRt n:nextNodes){
			// Every name is followed by a comma before reduceLength is applied to the buffer with
			// 1.
			sb.append(n.getName()).append(",");
		}
		Stringtool.reduceLength(sb, 1);
		return sb.toString();
	}
	
	String wmQueryMOrders_CreatedByMe(int handle,boolean activeInclude,boolean historyInclude,String startTime,String endTime){
		SRDU ret=api.wmQueryMOrders_CreatedByMe(handle, activeInclude, historyInclude, startTime, endTime);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			// The serials arrive as a set and are joined under the key mseials, spelled as
			// written.
			Set<String> mserials=(Set<String>)ret.getRetObject();
			
			json.put("mseials", Toolfunc.listArray(mserials,","));
		}
		
		String json_rt=json.toString();
		return json_rt;
	}//wmQueryMOrders_CreatedByMe()
	
	String wmQueryMyFinshedWorkList(int handle,String flowNamePattern,String startTime,String endTime){
		SRDU ret=api.wmQueryMyFinshedWorkList(handle, flowNamePattern, startTime, endTime);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			// Unlike the active work list, the items are written at the top level of the response,
			// each under its work item id and formatted by Wftool.
			Map<Integer,WfmWorkItem> mitems=(Map<Integer,WfmWorkItem>)ret.getRetObject();
			json.put("size", mitems.size());
			json.put("items", Toolfunc.listArray(mitems.keySet(), ","));
			for(WfmWorkItem item:mitems.values()){
				json.put(item.getMworkItemId(),Wftool.getWorkItem_jsonStr(item));
			}
		}
		String json_rt=json.toString();
		return json_rt;
	}//wmQueryMyFinshedWorkList()
	
	//根据流水号取MOrder
	String wmGetMOrderDetail(int handle,String mserial){
		SRDU ret=api.wmGetMOrderDetail(handle, mserial);
		JSONObject json=getJsonByRet(ret);
		if(ret.isRetSuccess()){
			WfmMorder morder=(WfmMorder)ret.getRetObject();
			// The order record is formatted by Wftool and embedded as a string under morder.
			json.put("morder", Wftool.getMOrder_jsonStr(morder));
		}
		
		String json_rt=json.toString();
		return json_rt;
	}//wmGetMOrderDetail()
	
	String estimateFollowedWorkItem(int handle,String flowName,String inArgsStr,String updateVarList_byEstimate,int retNodesLimit){
		// Both the start arguments and the estimation updates arrive as JSON text and are parsed
		// separately.
		WfProperties inArgs=WfProperties.fromJsonStr(inArgsStr);
		WfProperties updateList=WfProperties.fromJsonStr(updateVarList_byEstimate);
		
		SRDU ret=api.estimateFollowedWorkItem(handle, flowName, inArgs, updateList, retNodesLimit);
		JSONObject json=getJsonByRet(ret);
		
		if(ret.isRetSuccess()){
			// The result here is a plain list with no reside flag, unlike estimateNextWorkItem;
			// node properties use the same ".propStr" keys.
			List<WfNodeRt>  nextNodes=(List<WfNodeRt>)ret.getRetObject();
			json.put("size", nextNodes.size());
			json.put("nodeNames", getNodeNames(nextNodes));
			
			for(WfNodeRt n:nextNodes){
				json.put(n.getNodeName()+".propStr",n.properties.toJsonStr());
			}
		}
		
		String json_rt=json.toString();
		return json_rt;
	}//estimateFollowedWorkItem()
	
	String jumpMOrderToNode(int handle,String mserial,String destNodeName,boolean includeSeizedTask,String authStr,String orgStr){
		// Works on the whole order, selected by its serial rather than by a work item; it returns
		// status only.
		SRDU ret=api.jumpMOrderToNode(handle, mserial, destNodeName, includeSeizedTask, authStr, orgStr);
		JSONObject json=getJsonByRet(ret);
		
		String json_rt=json.toString();
		return json_rt;
	}//jumpMOrderToNode()
	
	String relocateMItemAuthUsers(int handle,int workItemID){
		// Returns status only.
		SRDU ret=api.relocateMItemAuthUsers(handle, workItemID);
		JSONObject json=getJsonByRet(ret);
		
		String json_rt=json.toString();
		return json_rt;
	}
	
	
	String deliverWorkItem_MeToUser(int handle,int workItemID,String userIds){
		// Returns status only; userIds is forwarded unsplit.
		SRDU ret=api.deliverWorkItem_MeToUser(handle, workItemID, userIds);
		JSONObject json=getJsonByRet(ret);
		
		String json_rt=json.toString();
		return json_rt;
	}
	
	String reloadUser(String loginid){
		// Returns status only.
		SRDU ret=api.reloadUser(loginid);
		JSONObject json=getJsonByRet(ret);
		
		String json_rt=json.toString();
		return json_rt;
	}
	
	String reloadRole(String roleid){
		// Returns status only.
		SRDU ret=api.reloadRole(roleid);
		JSONObject json=getJsonByRet(ret);
		
		String json_rt=json.toString();
		return json_rt;
	}
}//class
