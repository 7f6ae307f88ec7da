/*
 * A runtime subject that carries a Hibernate Session and Transaction handle for JDBC activities,
 * stored and read through plain accessors. It passes false as the third argument to its parent
 * constructor. processActivity is rejected for every activity.
 */
package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentRuntimeSubject;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class JdbcSubj extends AbstractAgentRuntimeSubject{
	private String alias;

	private Transaction transactionHandle;
	private Session session;
	
	public JdbcSubj(int subjectId, String subjectTemplateId) {
		super(subjectId, subjectTemplateId, false);
	}

	public void setTransactionHandle(Transaction transactionHandle) {
		this.transactionHandle = transactionHandle;
	}	
	
	public void setSession(Session session) {
		this.session = session;
	}

	public Transaction getTransactionHandle() {
		return transactionHandle;
	}

	@Override
	public int getSubjectId() {		
		return subjectId;
	}

	public String getAlias() {
		return alias;
	}

	public Session getSession() {
		return session;
	}

	@Override
	public void processActivity(AbstractAgentRuntimeActivity runtimeActivity) {
		// The class simple name is appended after the literal message text.
		throw new UnsupportedOperationException("processActivity is not supported on %s." + this.getClass().getSimpleName());
	}

}
