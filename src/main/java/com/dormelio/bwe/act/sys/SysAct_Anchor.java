/*
 * Records at start whether the instance or the whole application has been told to shut down. On
 * its single run step it reports ShutdownOrdered or run as runRet, then ends.
 */
package com.dormelio.bwe.act.sys;

import com.dormelio.bwe.Bwe;
import com.dormelio.bwe.act.RuntimeNodeStatus.NodeStatusEnum;
import com.dormelio.bwe.act.SysRuntimeActivity;

/**
 * 锚节点：启动时记录实例或应用是否已收到关闭指令，运行时以runRet（ShutdownOrdered或run）给出结果
 */
public class SysAct_Anchor extends SysRuntimeActivity{
	boolean shutdownOrdered=false;
	
	@Override
	public NodeStatusEnum runSystemActivity() {
		if(shutdownOrdered){
			updateRunRet("ShutdownOrdered");
		}else{
			updateRunRet("run");
		}
		return NodeStatusEnum.End;
	}

	@Override
	protected void endSystemActivity() {
	}

	@Override
	protected boolean startSystemActivity() {
		shutdownOrdered=instance.getShutdownOrder().get() || Bwe.getApp().shutdownFlag.get();
		return true;
	}
}
