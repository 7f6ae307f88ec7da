/*
 * Gateway singleton that opens and holds connections to the flow library, the flow engine and the
 * workflow server. It wraps their calls for login handles, order serials, instance creation,
 * seizing and committing work items, route listing and variable lookup. init keeps the servlet
 * context and opens all three connections; the other calls use the connection fields directly, so
 * init runs first. Failures are recorded in lastError and read with getLastError.
 */
package com.dormelio.agent.magent.app;

import com.dormelio.agent.magent.mitem.MWorkItem;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.MClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Systool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.swing.JOptionPane;

/**
 * 代理网关，封装对流程库、流程引擎及工作流服务器的访问。
 * 单例。
 *
 */
public class MaoForBCA {

	static final Log log = LogFactory.getLog();
	
	/**
	 * Built on the first getInst call, which is synchronized so concurrent first calls share one
	 * instance.
	 */
	private static MaoForBCA inst;
	
	/**
	 * servlet中取得配置。
	 */
	private ServletContext context;
	
	/**
	 * 流程库的服务器端连接。
	 */
	private WfBaseClientApi wfbaseClientApi;
	
	/**
	 * 流程引擎的服务器端连接。
	 */
	private BweClientApi bweClientApi;
	
	/**
	 * 工作流服务器的服务器端连接。
	 */
	private MClientApi mClientApi;

	/**
	 * 登录流程引擎的流水号，每个登录用户一个。
	 */
	final Map<String, Integer> wfHandles = new ConcurrentHashMap<String, Integer>();
	
	/**
	 * Message buffer given to server calls; only createFlowInstance clears it before use.
	 */
	final StringBuffer info = new StringBuffer();
	
	/**
	 * One result object reused by several calls instead of a new one per call.
	 */
	final Ret ret = new Ret();
	
	/**
	 * Text of the latest failure; success never clears it, so it may describe an earlier call.
	 */
	private String lastError = "";
	
	public static synchronized MaoForBCA getInst() {
        if (inst == null) {
            inst = new MaoForBCA();
        }
        return inst;
    }
	
	private MaoForBCA() {
		
		
	
	}
	
	/**
	 * Creates the client on first use, setting the start directory from the stored context first,
	 * reconnects when not ready, and returns null after a failure dialog if it is still not ready.
	 */
	public MClientApi checkMClientReady() {
		if (mClientApi == null) {
			Systool.initStartDir(context);
			mClientApi = new MClientApi();
		}
		if (mClientApi.isReady() == false) {
			mClientApi.connectServer();
		}
		if (mClientApi.isReady()) {
			return mClientApi;
		} else {
			Wftool.messageDialog(false, "连接工作流服务器失败!");
			return null;			
		}
	}
	
	/**
	 * Same create, reconnect or null pattern, without the start directory step.
	 */
	public WfBaseClientApi checkBaseClientReady() {
		if (wfbaseClientApi == null) {
			wfbaseClientApi = new WfBaseClientApi();
		}
		if (wfbaseClientApi.isReady() == false) {
			wfbaseClientApi.connectServer();
		}
		if (wfbaseClientApi.isReady()) {
			return wfbaseClientApi;
		} else {
			Wftool.messageDialog(false, "连接流程库失败!");
			return null;			
		}
	}
	
	public BweClientApi checkBweClientReady() {
		if (bweClientApi == null) {
			bweClientApi = new BweClientApi();
		}
		if (bweClientApi.isReady() == false) {
			bweClientApi.connectServer();
		}
		if (bweClientApi.isReady()) {
			return bweClientApi;
		} else {
			Wftool.messageDialog(false, "连接流程引擎失败!");
			return null;			
		}
	}
	
    /**
     * Stores the context before connecting so checkMClientReady can use it; the three results are
     * ignored, so a failed connection only shows its dialog.
     */
    public void init(ServletContext context) {
    	this.context = context;
    	/**
    	 * 由应用上下文取得应用路径。
    	 */
		Systool.initStartDir(context);

		/**
		 * 连接流服务器端
		 */
		checkBaseClientReady();
		checkBweClientReady();
		checkMClientReady();
    }
    
    /**
	 * 取得当前登录人员的在流程引擎中的流水号。如果未登录则需要登录。
	 */
	public int getWfHandle(String loginID, String password) {
		// A cached handle wins: after a first call returned 5, the same loginID gets 5 back
		// without the server or the password being checked.
		Integer h = wfHandles.get(loginID);
		if (h != null) {
			return h;
		}
		
		checkMClientReady();
		h = mClientApi.wmConnect(loginID, password, info);
		// Only positive handles are cached; zero or less goes back to the caller and the next call
		// connects again.
		if (h > 0) {
    		wfHandles.put(loginID, h);
    	}

		return h;
	}
	
	/**
	 * 释放一个流水号。类似于登出流程引擎。
	 */
	public void freeWfHandle(String loginID) {
		wfHandles.remove(loginID);
	}
	
	public String getNextMSerial(String prefix, int digitTextLen) {
		return mClientApi.getNextMSerial(prefix, digitTextLen, ret);
	}
	
	public int createFlowInstance(int handle, String flowName, WfProperties inArgs) {
		info.setLength(0);
		// Zero or less means failure, and the info text, cleared just before the call, becomes
		// lastError.
		int i = mClientApi.createInstance(handle, flowName, 0, 0, inArgs, new ArrayList<String>(), info);
		if (i<=0) {
			lastError = info.toString();
		}
		return i;
	}
	
	public String getLastError() {
		return lastError;
	}
	
	public Map<Integer, MWorkItem> queryWorkList(int handle, String flowNamePattern) {
		Map<Integer, MWorkItem> m = mClientApi.wmQueryWorkList(handle, flowNamePattern, ret);
		if (ret.isRetSuccess() == false) {
			lastError = ret.getInfoString();
		}
		return m;
	}
	
	public boolean wmSeizeWorkItem(
		int handle,
	 	int workItemID, 
	 	String[] requestVars, 
	 	WfProperties responseVarList) {
		
		List<String> ss = new ArrayList<String>();
		// requestVars must not be null; the names keep their order in the list.
		for (String s : requestVars) {
			ss.add(s);
		}
		List<String> failedVarList = new ArrayList<String>();
		Ret r = mClientApi.wmSeizeWorkItem(handle, workItemID, ss, responseVarList, failedVarList);
		if (r.isRetSuccess() == false) {
			lastError = r.getInfoString();
		}
		return r.isRetSuccess();
	}
	
	public boolean wmCommitWorkItem(
		int handle,
	 	int workItemID, 
	 	WfProperties updateVarList) {
		
		// Commits with fixed status strings and an empty list, so callers only choose the
		// variables to update.
		Ret r = mClientApi.wmCommitWorkItem(handle, workItemID, "success", "ok", updateVarList, new ArrayList<String>());
		if (r.isRetSuccess() == false) {
			lastError = r.getInfoString();
		}
		return r.isRetSuccess();
	}
	
	/**
	 * 根据流程库给出的流程定义，给出当前节点出发的精简路径列表。
	 */
	public List<MaoBean_FollowedRoute> getFollowedRoutesSummary(MWorkItem mworkitem) {

		WfFlowBuildRt fvb = wfbaseClientApi.getFlowBuild(mworkitem.ninfo.flowId, 0, false,
				ret.getInfo());
		// A missing flow or node gives a warning dialog and null, while a node without usable
		// connections gives an empty list.
		if (fvb == null) {
			
			Wftool.messageDialogFmt(
					"警告", 
					JOptionPane.WARNING_MESSAGE,
					"流程<%d>在流程库中未发现。", 
					mworkitem.ninfo.flowId);
			
			return null;
		}

		WfNodeRt nrt = fvb.getNode(mworkitem.ninfo.nodeId);
		if (nrt == null) {
			
			Wftool.messageDialogFmt(
				"警告", 
				JOptionPane.WARNING_MESSAGE,
				"节点%d(%s)在流程模板中未找到。", 
				mworkitem.ninfo.nodeId,
				mworkitem.ninfo.nodeName);
			
			return null;
		}


		List<MaoBean_FollowedRoute> routes = new ArrayList<MaoBean_FollowedRoute>();
		// Routes follow the map's value order; an id with no connection in the flow build is
		// skipped.
		for (Integer cid : nrt.outgoingConnections_ByPriorityDesc.values()) {
			WfConnectionRt cnrt = fvb.getConnection(cid);
			if (cnrt == null) {
				continue;
			}

			//
			// 有多个出去路径
			//
			
			MaoBean_FollowedRoute r = new MaoBean_FollowedRoute();
			WfNodeRt dnode = cnrt.getDestNode();

			if (dnode == null) {
				r.setDnDesc("(节点未找到)");
			} else {
				// E.g. a destination named Review with nodeLabel R1 gives Review(R1).
				r.setDnDesc(String.format("%s(%s)",
						dnode.getNodeName(), dnode.getPropValAsString("nodeLabel")));
			}

			r.setConnectionLabel(cnrt.getPojo().getConnectionLabel());
			r.setPriority(cnrt.getPojo().getPriority());
			r.setExpression(cnrt.getExpression());
			
			routes.add(r);
		}
		return routes;
	}
	
	/**
	 * 在流程实例中查询一个变量的值。
	 */
	public Object getVarValue(MWorkItem item, String varName) {
		Object val = bweClientApi.getVarValue(item.ninfo.instanceId, varName, ret);
		if (ret.isRetSuccess() == false) {
			lastError = ret.getInfoString();
		}
		return val;
	}

}
