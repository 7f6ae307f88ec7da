/*
 * Keeps the inherited workflow caches of ResContainer filled from a remote base through
 * wfBaseClientApi: flow registrations, their versions, design drafts (builds) and the drafts'
 * graph pages, plus subject templates and connection styles. Lookups with loadOnAbsent try the
 * local cache first and fall back to the matching load method. Versions and builds are attached to
 * their flow, and the flow is loaded first if it is absent. Graph pages need their build already
 * loaded. The zipRmiObj flag is passed to every build and page fetch. The protected _toRemote
 * overrides pass persistence requests straight to the client API.
 */
package com.dormelio.kernel;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnectionStyleReg;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfPropertyView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LocalResContainer extends ResContainer {
	public WfBaseClientApi wfBaseClientApi ;

	public LocalResContainer(WfBaseClientApi wfBaseClientApi) {
		this.wfBaseClientApi = wfBaseClientApi;
		// The assert runs after the assignment and only when assertions are enabled; otherwise a
		// null client shows up later as a NullPointerException on the first remote call.
		assert(wfBaseClientApi != null);
	}
	public boolean loadSubjectTemplatesFromWfBase () {
		assert(wfBaseClientApi != null);
		StringBuffer info = new StringBuffer() ;
		// Both remote calls append to the same info buffer, which is dropped when the method
		// returns.
		subjectDirs = wfBaseClientApi.getSubjectTreeLeafList(info) ;
		subjectTemplates = wfBaseClientApi.getSubjectsTemplates(info) ;
		for (WfSubjectTemplateReg st : subjectTemplates.values()) {
			for (WfPropertyView pv : st.finalPropertyViews.values()) {
				// Normalises each property view's edit style: null becomes TextField, and any
				// other value is mapped again through getEditStyleDef using its string form.
				if (pv.getEditStyle() == null)
					pv.setEditStyle(WfPropertyView.EditStyleDef.TextField);
				else
					pv.setEditStyle(WfPropertyView.getEditStyleDef(pv.getEditStyle().toString()));
			}
			// The same edit-style normalisation is applied to the property views of every activity
			// in the template.
			for (WfActRegRt act : st.activities.values()) {
				for (WfPropertyView pv : act.finalPropertyViews.values()) {
					if (pv.getEditStyle() == null)
						pv.setEditStyle(WfPropertyView.EditStyleDef.TextField);
					else
						pv.setEditStyle(WfPropertyView.getEditStyleDef(pv.getEditStyle().toString()));
				}
			}
		}
		// Returns true on every path; remote problems are visible only in the discarded info
		// buffer.
		return true ;
	}
	
	/**
	 * @return false if flowId not exist
	 */
	public boolean checkFlowExistInBase (int flowId, StringBuffer errInfo) {
		// The remote check returns a status code; only 0 counts as existing, and any other code
		// gives false.
		return wfBaseClientApi.checkFlowExistInBase (flowId, errInfo) == 0 ;
	}
	
	public boolean checkFlowExistInBase (String flowCode, StringBuffer errInfo) {
		return wfBaseClientApi.checkFlowExistInBase (flowCode, errInfo) == 0 ;
	}
	
	/**
	 * 只加载Flow，不加载Flow中的版本
	 */
	public WfFlowRegRt loadFlowFromBase(int flowId, StringBuffer errInfo) {
		// The flow is registered in the local container only when the remote returns one; a null
		// result is passed back unchanged.
		WfFlowRegRt flow = wfBaseClientApi.getFlowReg(flowId, errInfo) ;
		if (flow != null) this.addFlow(flow) ;
		return flow;
	}
	
	/**
	 * 只加载Flow，不加载Flow中的版本
	 */
	public WfFlowRegRt loadFlowFromBase(String flowName, StringBuffer errInfo) {
		WfFlowRegRt flow = wfBaseClientApi.getFlowReg(flowName, errInfo) ;
		if (flow != null) this.addFlow(flow) ;
		return flow;
	}

	public WfFlowVerRt loadFlowVerFromBase(int flowId, int version, StringBuffer errInfo) {
		// Uses the cached flow if present, otherwise loads it from the base so the version has an
		// owner to attach to.
		WfFlowRegRt flow = getFlow(flowId);
		if (flow == null) {
			flow = loadFlowFromBase(flowId, errInfo);
			flows.safelyPut(flow);
		}
		// If neither the cache nor the base has the flow, no version request is made.
		if (flow == null) return null ;
		WfFlowVerRt flowVer = wfBaseClientApi.getFlowVer(flowId, version, errInfo);
		if (flowVer != null) {
			// Sets the back-reference to the owning flow before adding the version to that flow.
			flowVer.flow = flow ;
			flow.addFlowVer(flowVer);
		}
		return flowVer;
	}
	
	/**
	 * 装载某设计草稿的图形数据, 在执行所有经由(flowId, saveSerial)定位的编辑图操作之前, 应该先调用该方法装载所有与[设计草稿]相关的图形数据.
	 * 设计草稿(WfFlowBuildRt)须已装载, 否则返回失败.
	 */
	public Ret loadGraphObjectsOnFlowBuild(int flowId, int saveSerial) {
		// The draft must already be in the cache, for example through loadFlowBuildFromBase or
		// getFlowVerBuild with loadOnAbsent true.
		WfFlowBuildRt fvb = this.getFlowBuild(flowId, saveSerial) ;
		if (fvb == null) {
			String s = "wfBaseApi.getFlowPages error: WfFlowBuildRt not found, function ignored.\n请在运行loadGraphObjectsOnFlowBuild之前先装载FlowVerBuild." ;
			log.error(s) ;
			return Ret.getFailureRet(s) ;
		}
		// The remote call is given this map as its target, so it must exist. Pages are requested
		// on every call, whereas checkFlowPagesLoading fetches only while flowPages is null.
		if (fvb.flowPages == null) fvb.flowPages = new LinkedHashMap<>() ;
		return wfBaseClientApi.getFlowPages(fvb.getFlowId(), fvb.getSaveSerial(), this.zipRmiObj, fvb.flowPages) ;
	}
	
	/**
	 * 设置为true时, 远程调用传输对象将启用数据压缩.
	 */
	private boolean zipRmiObj = false ;

	public WfFlowBuildRt loadFlowBuildFromBase(int flowId, int saveSerial, StringBuffer errInfo) {
		WfFlowRegRt flow = getFlow(flowId);
		if (flow == null) {
			flow = loadFlowFromBase(flowId, errInfo);
		}
		if (flow == null) return null ;
		// Nothing is fetched unless the owning flow was found, so a returned build always has a
		// flow to join.
		WfFlowBuildRt b = wfBaseClientApi.getFlowBuild(flowId, saveSerial, this.zipRmiObj, errInfo);
		if (b != null) {
			// Owner fields inside the build are refreshed before the build is attached and its
			// nodes are walked.
			b.refreshAllChildrenOwnerFields();
			flow.addBuild(b);
			//在加载构件流版本时, 需要为节点装载自己对应的活动模板activityTemplate.
			for (WfNodeRt n : b.nodes.values()) {
				WfSubjectRt subj = b.getSubject(n.getSubjectId()) ;
				// The template is found from the subject's template id and the node's activity id.
				// Nodes whose activity id is "flow", "inArgs" or "outArgs" may have no subject,
				// and for them no warning is logged.
				if (subj != null) n.activityTemplate = getActivityTemplateByID(subj.getSubjectTemplateId(), n.getActivityId()) ;
				else if (!Toolfunc.isObjectInList(n.getActivityId(), "flow", "inArgs", "outArgs"))
					log.warn("Subject <%d> not find on node %s, activityTemplate loading failed.", n.getSubjectId(), n.getActivityId()) ;
			}
		}
		return b ;
	}

	public WfFlowVerRt loadDefaultEditVersion(int flowId, StringBuffer errInfo) {
		// Always reloads the flow registration from the base rather than using the cache, unlike
		// loadFlowVerFromBase.
		WfFlowRegRt flow = loadFlowFromBase(flowId, errInfo) ;
		if (flow == null) return null ;
		WfFlowVerRt v = wfBaseClientApi.getDefaultEditVersion(flowId, errInfo);
		if (v != null) flow.addFlowVer(v);
		return v ;
	}
	
	/**
	 * 获取缺省运行版本.
	 */
	public WfFlowVerRt loadDefaultRunVersion(int flowId, StringBuffer errInfo) {
		// As in loadDefaultEditVersion, the flow is reloaded from the base before the run version
		// is fetched and attached.
		WfFlowRegRt flow = loadFlowFromBase(flowId, errInfo) ;
		if (flow == null) return null ;
		WfFlowVerRt v = wfBaseClientApi.getDefaultRunVersion(flowId, errInfo);
		if (v != null) flow.addFlowVer(v);
		return v ;
	}
	
	public Map<String, WfConnectionStyleReg> getWfConnectionStyles (boolean reloadFromBase, StringBuffer errInfo) {
		// Fetches when asked to reload or when the cache is empty. The remote call fills
		// connectionStyles in place, and the same map is returned whether or not the fetch
		// succeeded.
		if (reloadFromBase || this.connectionStyles.isEmpty()) {
			if (Ret.isRetSuccess(wfBaseClientApi.getWfConnectionStyles(connectionStyles, errInfo)))
				log.info("totoal %d WfConnectionStyleRegs loaded from wfbase.", connectionStyles.size()) ;
			else
				log.error("baseClientApi.getWfConnectionStyles failed: " + errInfo.toString()) ;
		}
		return connectionStyles ;
	}

	/**
	 * 检查WfFlowBuildRt的图形对象是否已加载, 未加载则装载.
	 * @return WfFlowBuildRt, 如果设计草稿不存在则返回null, 需要先执行装载.
	 */
	public WfFlowBuildRt checkFlowPagesLoading(int flowId, int saveSerial) {
		WfFlowBuildRt b = getFlowBuild(flowId, saveSerial) ;
		if (b == null) {
			log.error("getFlowVerBuild(%d, %d) is null. checkFlowPagesLoading failure.\nPleaes load the WfFlowBuildRt first.", flowId, saveSerial) ;
			return null ;
		}
		// Only a null map triggers a fetch; an empty map already counts as loaded.
		if (b.flowPages == null) {
			StringBuffer info = new StringBuffer() ;
			b.flowPages = new LinkedHashMap<>() ;
			wfBaseClientApi.getFlowPages(flowId, saveSerial, this.zipRmiObj, b.flowPages) ; 
		}
		return b ;
	}
	
	public WfFlowRegRt getFlow(String flowName, boolean loadOnAbsent) {
		WfFlowRegRt flow = super.getFlow(flowName);
		if (flow == null && loadOnAbsent) {
			StringBuffer info = new StringBuffer() ;
			// The error text from the load is kept in a local buffer and not returned.
			flow = this.loadFlowFromBase(flowName, info) ;
		}
		return flow ;
	}
	public WfFlowRegRt getFlow(int flowId, boolean loadOnAbsent) {
		WfFlowRegRt flow = super.getFlow(flowId);
		if (flow == null && loadOnAbsent) {
			StringBuffer info = new StringBuffer() ;
			flow = this.loadFlowFromBase(flowId, info) ;
		}
		return flow ;
	}
	public WfFlowBuildRt getFlowVerBuild(int flowId, int saveSerial, boolean loadOnAbsent) {
		WfFlowBuildRt build = super.getFlowBuild(flowId, saveSerial);
		if (build == null && loadOnAbsent) {
			StringBuffer info = new StringBuffer() ;
			// On a cache miss, the freshly loaded build (or null) is returned directly.
			return this.loadFlowBuildFromBase(flowId, saveSerial, info) ;
		} else
			return build ;
	}
	
	public WfFlowVerRt getFlowVer (int flowId, int version, boolean loadOnAbsent) {
		WfFlowVerRt flowVer = super.getFlowVer(flowId, version);
		if (flowVer == null && loadOnAbsent) {
			// Ensures the owning flow is present, loading it if needed, so the fetched version can
			// be attached.
			WfFlowRegRt flow = this.getFlow(flowId, true) ;
			if (flow == null) 
				return null ;
			StringBuffer info = new StringBuffer() ;
			flowVer = wfBaseClientApi.getFlowVer(flowId, version, info) ;
			if (flowVer != null) flow.addFlowVer(flowVer);
		}
		return flowVer ;
	}
	@Override
	public boolean renameFlow(int flowId, String newName, StringBuffer errInfo) {
		WfFlowRegRt flow = this.getFlow(flowId, true) ;
		if (flow == null) {
			errInfo.append("flow <" + flowId + "> not found.") ;
			return false ;
		}
		// Renaming to the current name succeeds at once, with no local or remote change.
		if (flow.getFlowName().equals(newName)) return true ;
		
		// The local rename runs first, then the remote one, and the method returns the remote
		// call's boolean.
		super.renameFlow(flow, newName, errInfo) ;
		Ret ret = new Ret() ;
		return wfBaseClientApi.renameFlow(flowId, newName, ret) ;
	}
	@Override
	protected Ret saveWfActReg_toRemote(WfActRegRt act) {
		return wfBaseClientApi.saveWfActReg(act) ;
	}
	@Override
	protected Ret saveWfSubjectTemplateReg_toRemote(
			WfSubjectTemplateReg subjectTemplateReg) {
		return wfBaseClientApi.saveWfSubjectTemplateReg(subjectTemplateReg) ;
	}
	@Override
	protected Ret deleteAct_toRemote(WfActRegRt act) {
		return wfBaseClientApi.deleteAct(act) ;
	}
	@Override
	protected Ret deleteSubject_toRemote(WfSubjectTemplateReg subjectTemplateReg) {
		return wfBaseClientApi.deleteSubject(subjectTemplateReg) ;
	}
	@Override
	protected Ret deleteFlow_toRemote(int flowId) {
		return wfBaseClientApi.removeFlowReg(flowId) ;
	}
	public boolean isZipRmiObj() {
		return zipRmiObj;
	}
	public void setZipRmiObj(boolean zipRmiObj) {
		this.zipRmiObj = zipRmiObj;
	}
	
	/**
	 * 获取本地全部活动模板功能分组信息.
	 */
	public Set<String> getActFuncGrpList(Ret r) {
		// A TreeSet returns the group names sorted and without duplicates; activities with no
		// function group are skipped.
		Set<String> ss = new TreeSet<String>() ;
		for (WfSubjectTemplateReg subj : subjectTemplates.values()) {
			for (WfActRegRt act : subj.activities.values()) {
				if (act.getActReg().getFuncGrp() != null)
					ss.add(act.getActReg().getFuncGrp()) ;
			}
		}
		return ss ;
	}
}
