/*
 * Data-set audit activity that does no audit work of its own: runActivity starts a new thread on
 * this object, and run commits the node as successful. Fetching request variables and checking the
 * environment always report success, the hook methods are empty, cancelRunning reports false, and
 * only a DataContainer_4_DAgent workspace is accepted.
 */
package com.dormelio.agent.dagent.etl;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentRuntimeSubject;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_DAgentApi;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

/**
 * 数据审计活动
 * @Class Name DeAct_DataSetAudit
 */
public class DeAct_DataSetAudit extends AbstractAgentRuntimeActivity implements Runnable{
	/** DAgent接口 */
	I_DAgentApi dagentApi;
	
	//---------------------------------------------------------------------------------
	@Override
	public void init(AbstractAgentWorkspace dataContainer, AbstractAgentRuntimeSubject agentRuntimeSubject, NInfo ninfo) {
		super.init(dataContainer, agentRuntimeSubject, ninfo);
	}

	@Override
	public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
		return ws instanceof DataContainer_4_DAgent;
	}

	@Override
	protected I_BlogBean getBLogBean() {
		return null;
	}

	@Override
	protected int getBLogParserId() {
		return 0;
	}
	
	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		 // Always returns null.
		 SRDU sr = null;
		return sr;
	}//callBackProcedure:end//
	
	@Override
	public void runActivity() {
		//在独立线程中运行
		Thread t = new Thread(this);
		// Starts a new thread on run(), which commits the node. The method returns at once
		// without waiting for the thread.
		t.start();
	}

	
	//---------------------------------------------------------------------------------	
	@Override
	public boolean fetchRequestVars() {
		return true;
	}


	
	@Override
	public boolean checkEnvExceutable() {
		return true;
	}


	@Override
	public void setRequestVars() {
		
	}

	@Override
	public boolean cancelRunning() {
		// Returns false, and the thread started by runActivity is left running.
		return false;
	}

	@Override
	public void run() {
		// Runs on the thread started by runActivity, so the commit may finish after runActivity
		// has returned.
		this.commitMeSuccess();
	}

	@Override
	public void beforeCommit() {
		
	}

	@Override
	public void afterCommit(Ret commitRet) {
		
	}

	@Override
	public void buildEnv() {
		
	}


}//class---end---
