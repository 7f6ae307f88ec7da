/*
 * Commits the Hibernate transaction held on this activity's JDBC runtime subject and closes its
 * session. The subject is looked up by class name. A missing subject or transaction ends in
 * failure, while a missing session is only noted in runInfo. Whether the commit succeeds or
 * throws, the subject's transaction and session handles are cleared, and every path ends in
 * commitMe.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class JdbcAct_Commit extends AbstractJdbcAct {
	public JdbcAct_Commit() {
	}

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.",
				getClass().getName()));
	}

	@Override
	public void runActivity() {
		errInfo.setLength(0);
		JdbcSubj myRuntimeSubj = getJdbcRuntimeSubject(getClass().getName());
		// Without a runtime subject there is nothing to commit, so the activity reports failure at
		// once.
		if (null == myRuntimeSubj) {
			runRet = "failure";
			errInfo.setLength(0);
			commitMe();
			return;
		}

		Session session = myRuntimeSubj.getSession();
		if (null == session) {
			runInfo.append(String
					.format("myRuntimeSubj.getSession() is null. %s may not close the session.\n", getClass().getName()));
		}

		Transaction tx = myRuntimeSubj.getTransactionHandle();
		if (tx == null) {
			runInfo.append(String.format("Transaction is null. %s failed.", getClass().getName()));
			log.error(runInfo.toString());
			runRet = "failure";

			errInfo.setLength(0);
			commitMe();

			return;
		}

		try {
			tx.commit();
			// The session is closed only after a successful commit. Both handles are then nulled
			// so later activities cannot pick up the closed session or the finished transaction.
			Htool.closeSession(session, runInfo);
			myRuntimeSubj.setTransactionHandle(null);
			myRuntimeSubj.setSession(null);
			runRet = "success";
			runInfo.append(String.format("alias(%s) commit Transaction ok.", alias));
			if (SGlobal.debugLogEnable) {
				log.debug(runInfo.toString());
			}

		} catch (HibernateException ex) {
			// A failed commit goes through closeSessionWithRollback, so the session is released on
			// this path too before the handles are cleared.
			runInfo.append(String.format("%s:%s, %s on %s failed.", ex.getClass(), ex.toString(), getClass().getName(),
					alias));
			log.error(runInfo.toString());
			runRet = "failure";

			Htool.closeSessionWithRollback(tx, session, runInfo);
			myRuntimeSubj.setTransactionHandle(null);
			myRuntimeSubj.setSession(null);
		}

		errInfo.setLength(0);
		commitMe();

	}

	@Override
	public void setRequestVars() {
		requestVarList.add(wholeVarNameOfAlias);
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
	public void afterCommit(Ret commitRet) {
		
	}

	@Override
	public void buildEnv() {
		
	}
}
