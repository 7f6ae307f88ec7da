/*
 * Runs one or more ETL plans as an audit and reports their error totals to the flow.
 * setRequestVars asks for the etlRuntimeClass variable, a semicolon-separated list of class names,
 * and run passes each name to dagentApi.runEtlPlan, adding up the error counts and messages
 * returned. The totals go to the errors and errInfoList output variables, runRet is success only
 * when the sum is zero, and commitMe is reached on every path.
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
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;
import java.util.List;

public class DeAct_FlowVarAudit  extends AbstractAgentRuntimeActivity implements Runnable {
	I_DAgentApi dagentApi;

	@Override
	public void init(AbstractAgentWorkspace dataContainer,
			AbstractAgentRuntimeSubject agentRuntimeSubject, NInfo ninfo) {
		assert(dataContainer instanceof DataContainer_4_DAgent);
		super.init(dataContainer, agentRuntimeSubject, ninfo);
		dagentApi=((DataContainer_4_DAgent)dataContainer).getDagentApi_Impl();
	}

	@Override
	public SRDU callBackProcedure(WfProperties vars,HashMap  objects) {
		return null;
	}

	@Override
	public void runActivity() {
		Thread thread;
		// Each call starts a new thread, so run never executes on the caller's thread.
		thread=new Thread(this);
		thread.start();
	}

	@Override
	public void setRequestVars() {
		this.requestVarList.add("attributes");
		this.requestVarList.add("etlRuntimeClass");
	}

	@Override
	public void run() {
		String etlRuntimeClass;
		this.responsedVarList.getPropValAsString("attributes");
		etlRuntimeClass=this.responsedVarList.getPropValAsString("etlRuntimeClass");
		int errors=0;
		List<String> errList;
		StringBuffer errInfoList=new StringBuffer();
		try {
			// Example: "a.X;b.Y" runs two plans, and their error counts are added into one total.
			for(String className:etlRuntimeClass.split(";")) {
				SRDU ret = dagentApi.runEtlPlan("", className);
				this.runInfo.append(ret.getInfoString());
				Object[] objs=( Object[]) ret.getRetObject();
				if(objs==null) {
					// A plan that could not be run (class missing, not an ETL class, no connection) counts as one error.
					errors++;
					errInfoList.append(ret.getInfoString()).append("\n");
					continue;
				}
				// Element 0 is an Integer error count and element 1 a List of messages; either may
				// be null and is then skipped.
				assert(objs.length==2);
				Integer errorCount=(Integer) objs[0];
				if(errorCount!=null) {
					errors+=errorCount;
				}
				
				errList=(List<String>) objs[1];
				if(errList!=null) {
					errInfoList.append(Toolfunc.collectionToString(errList, "\n")).append("\n");
				}
			}
			// Errors from all plans are summed, so one failing plan makes the whole audit fail.
			if(errors==0) {
				this.runRet="success";
			}else {
				this.runRet="failure";
			}
			this.updateVarList.setProp("errors", errors);
			this.updateVarList.setProp("errInfoList", errInfoList.toString());
			
		} catch (Exception e) {
			// Here the exception is logged, the audit is marked failed and commitMe is still reached.
			String  s=String.format("RemoteException:%s on %s.runActivity. Program should not run here. Please report the bug.",e.toString(),DeAct_Etl.class.getName() );
			 log.error(s);
			this.runRet="failure";
			this.updateVarList.setProp("errInfoList", s);
		}
		this.errInfo.setLength(0);
		this.commitMe() ;
	}

	@Override
	public boolean fetchRequestVars() {
		return true;
	}

	@Override
	public boolean checkEnvExceutable() {
		return true;
	}

	@Override
	public boolean cancelRunning() {
		return false;
	}

	@Override
	public void beforeCommit() {

	}

	@Override
	public void afterCommit(Ret ret) {

	}

	@Override
	public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace dataContainer) {
		return (dataContainer instanceof DataContainer_4_DAgent);
	}

	@Override
	protected int getBLogParserId() {
		return 0;
	}

	@Override
	protected I_BlogBean getBLogBean() {
		return null;
	}

	@Override
	public void buildEnv() {

	}

}
