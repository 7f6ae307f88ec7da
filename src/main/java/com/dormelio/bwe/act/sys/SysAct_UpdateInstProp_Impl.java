/*
 * Copies a set of properties into another flow instance. The target instance id and an XML
 * property list are read from this node's global fields, and each property is written to the
 * target's flow variables. The node ends with failure when the instance is missing, success when
 * every write works, or successWithWarn with the failed names in runInfo.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;
import com.dormelio.bwe.act.SysRuntimeActivity;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;

public class SysAct_UpdateInstProp_Impl extends SysRuntimeActivity {

	public SysAct_UpdateInstProp_Impl() {
	}

	@Override
	public NodeStatusEnum runSystemActivity() {
		StringBuffer errInfoX = new StringBuffer();
		
        Integer instId = (Integer)instance.runtimeJavaShell.runtimeFlow.getGlobalField(currentNode.getNodeName(), "instId", errInfoX);
        // A missing instId becomes 0, which is then looked up like any other id.
        if (instId==null) instId = 0;
        
        String propertiesXml = instance.runtimeJavaShell.runtimeFlow.getGlobalFieldAsString(currentNode.getNodeName(), "propertiesXml", errInfoX);
		
        WfInstance inst = em.getInstance(instId);
        if (inst==null){
        	updateRunRet("failure");
        	updateFlowVar("runInfo", "inst not found:"+instId);
        	return NodeStatusEnum.End;
        }
        StringBuffer sb = new StringBuffer();
        WfProperties p = new WfProperties();
        p.fromXML(propertiesXml);
        for (WfPropUnit pu : p.values()) {
        	Ret ret = inst.updateFlowVar(pu.key, pu.val);
        	if (!ret.isRetSuccess()){
        		sb.append(pu.key).append(',');
        	}
		}
        // Drops the trailing comma, so "a,b," becomes "a,b".
        Stringtool.reduceLength(sb, 1);
        
        updateRunRet(sb.length()==0? "success" : "successWithWarn");
        updateFlowVar("runInfo", sb.length()==0? "" : "failure vars:"+sb.toString());
		return NodeStatusEnum.End;
		
	}

	@Override
	protected void endSystemActivity() {
		
	}

	@Override
	protected boolean startSystemActivity() {
		return true;
	}

}
