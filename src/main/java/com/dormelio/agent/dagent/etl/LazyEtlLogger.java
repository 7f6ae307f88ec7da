package com.dormelio.agent.dagent.etl;

import com.dormelio.agent.dagent.etl.pub.I_EtlExtLogger;
import com.dormelio.agent.dagent.etl.pub.I_FlowVarHacker;
import com.dormelio.agent.dagent.logbeans.DeAct_Etl_LogBean;
import com.dormelio.agent.dagent.logbeans.EtlProc;
import com.dormelio.db.impl.file.FileRowBean;
import com.dormelio.pub.util.NInfo;

/**
 * I_EtlExtLogger that discards every call. It can be handed to code that expects a logger when no
 * external logging is wanted.
 */
public class LazyEtlLogger implements I_EtlExtLogger{
	/**
	 * Holds no state, so one shared instance serves all callers.
	 */
	private static final LazyEtlLogger instance=new LazyEtlLogger();
	public static LazyEtlLogger getInstance() {
		return instance;
	}
	@Override
	public void logInfo(String msg) {
		//Lazy, Do nothing.
	}

	@Override
	public void logError(String msg) {
		//Lazy, Do nothing.
	}

	@Override
	public void logError(int funcId, Exception ex) {
		//Lazy, Do nothing.
	}

	@Override
	public boolean init(String flowName, NInfo ninfo) {
		return true;
	}

	@Override
	public void close(DeAct_Etl_LogBean logBean) {
		//Lazy, Do nothing.
	}

	@Override
	public void subPlanStart(int funcId, String salias, String stable,
			String dalias, String dtable) {
		//Lazy, Do nothing.

	}

	@Override
	public void subPlanEnd(int funcId, EtlProc procLog) {
		//Lazy, Do nothing.
	}

	@Override
	public void logInfo(int funcId, String msg) {
		//Lazy, Do nothing.
	}

	@Override
	public void logError(int funcId, String msg) {
		//Lazy, Do nothing.

	}

	@Override
	public void logError(Exception ex) {
		//Lazy, Do nothing.

	}

	@Override
	public void setFlowVarHacker(I_FlowVarHacker flowVarHacker) {
		//Lazy, Do nothing.
	}

	@Override
	public void subPlanStart2(EtlProc procLog) {
		//Lazy, Do nothing.
	}

	@Override
	public void logFileRowError(EtlProc etlProc,
			FileRowBean recentRowBean, Exception ex) {
		//Lazy, Do nothing.
	}

}
