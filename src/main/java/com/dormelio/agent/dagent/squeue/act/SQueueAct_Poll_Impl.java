/*
 * Takes one item from the queue returned by getMyQueueA and copies all its properties onto the
 * subject through updateVarList. An empty queue yields "ResultEmpty", not failure, so the flow can
 * branch on it. The rtpropLeading name built in setRequestVars must be present, or the activity is
 * refused before any queue access.
 */
package com.dormelio.agent.dagent.squeue.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;
import java.util.Queue;

public class SQueueAct_Poll_Impl extends AbstractBQueueAct{
	public static final DAgentConfig cfg = DAgentConfig.getConfig();

	/**
	 * 从Queue中取出一个对象。有，则更新到主体；无，则返回队列为空。
	 */
	@Override
	public void runActivity() {
		String rtpropLeading = responsedVarList.getPropValAsString(wholeVarNameOf_rtpropLeading);
		// This check is outside the try block, so commitMe is called explicitly here, and
		// blogActFinish is not called on this path.
		if(rtpropLeading==null||rtpropLeading.isEmpty()){
			runRet = "failure";
			runInfo.append("rtpropLeading empty, subject refused. ");		
			super.commitMe();
			return;
		}		
		DataContainer_4_DAgent ws = (DataContainer_4_DAgent) workSpace;
		try {		
			Queue<WfProperties> q = super.getMyQueueA();
			if(q== null){
				runRet = "failure";
				return;
			}
			assert q !=null;
			WfProperties qobj = q.poll();
			// poll returns null on an empty queue, so this branch covers both an empty queue and
			// an item that was taken concurrently.
			if(qobj  == null){
				//空，不需要更新进来。
				ws.bweClientApi.updateObjFieldsInRuntimeFlow(ninfo.instanceId, ninfo.subjectName, null, rtpropLeading);
				runRet = "ResultEmpty";
				runInfo.append("gqueue empty:"+ bqueueName);
				return;
			}
			//全量更新QueueObject到主体。
			updateVarList.putAll(qobj);
			runRet = "success";
		}catch(Exception ex){
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			runRet = "failure";
			runInfo.append(ex.toString());
		} finally {
			blogActFinish();
			super.commitMe();
		}
	}
	String wholeVarNameOf_rtpropLeading="";
	@Override
	public void setRequestVars() {
		// This must run before runActivity, which reads the subject-qualified rtpropLeading value
		// from responsedVarList.
		wholeVarNameOf_rtpropLeading = ninfo.subjectName +"."+"rtpropLeading";
		requestVarList.add(wholeVarNameOfBQueueGroup);
		requestVarList.add(wholeVarNameOfBQueueName);
		requestVarList.add(wholeVarNameOf_rtpropLeading);
	}
    private static int myBLogParserId = 0;
	@Override
	protected int getBLogParserId() {
		return myBLogParserId;
	}

	@Override
	protected I_BlogBean getBLogBean() {
		return null;
	}
	
	@Override
	public boolean fetchRequestVars() {
		//无输入变量。
		Ret ret0 = new Ret();

		return true;
	}

	@Override
	public boolean checkEnvExceutable() {

		return true;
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

	@Override
	protected Jaxbtool getBLogJaxbtool() {

		return null;
	}

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.",this.getClass().getName() ));
	}

	@Override
	public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {

		return (ws instanceof DataContainer_4_DAgent);
	}

}
