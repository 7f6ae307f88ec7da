/*
 * Exposes a remote agent API with several operations. Clients can compile a DE class source into
 * the agent's class pool, run a JDBC ETL plan, call a stored procedure on a named data connection,
 * and pass reload, process-key and queue-data requests through to the shared data container.
 * Results come back as SRDU success or failure objects, and most failures are reported that way
 * instead of being thrown. The ETL and procedure paths both turn connection aliases into session
 * managers through getSessionFactory.
 */
package com.dormelio.agent.dagent;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.etl.pub.I_JdbcETL;
import com.dormelio.agent.dagent.logbeans.DeAct_Etl_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_DAgentApi;
import com.dormelio.api.remote.SRDU;
import com.dormelio.db.impl.file.FileTableFactoryImpl;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.templ.pub.WfUnicastRemoteObject;

import java.rmi.RemoteException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * RMI server object. export extra RMI interface to client. 
 */
public class DAgentApi_Impl extends WfUnicastRemoteObject implements I_DAgentApi {
	/**
	 * Shared container used by every method for the class pool, metadata connections and queue
	 * data; the constructor's assert only checks it when assertions are enabled.
	 */
	public DataContainer_4_DAgent dataContainer;
	
	public DAgentApi_Impl(DataContainer_4_DAgent dataContainer, String wholeURL) throws RemoteException {
		super(wholeURL);
		this.dataContainer = dataContainer;
		assert dataContainer != null;
	}

	@Override
	public SRDU makeDeClass(String pkgName, String clsName, byte[] src) throws RemoteException {
		SRDU rdu;
		StringBuffer errInfo = new StringBuffer();
		//保存到 de 中并重建类
		Object o = Serialtool.popObject(src);
		String deSource = Toolfunc.toStringX(o);
		// Compiles the source under ./flowclasses/de; on failure errInfo holds the messages that
		// become the failure result.
		boolean b = Wftool.makeHelper(null, clsName, deSource, false, "./flowclasses/de/src", "./flowclasses/de/classes", errInfo);
		if(b){
			// The class loader is reloaded and the file-table factory cleared only after a
			// successful build, so later runEtlPlan calls instantiate the rebuilt class.
			dataContainer.classPool.reloadClassLoader();
			FileTableFactoryImpl.getInstance().clear();
			rdu = SRDU.getSuccessRDU();
		} else {
			rdu = SRDU.getFailureRDU(errInfo);
		}
		
		return rdu;
	}

	@Override
	public SRDU runEtlPlan(String etlPackageName, String etlClassName) throws RemoteException {
		StringBuffer errInfo = new StringBuffer();
		
		String wholeName;
		// An empty package yields the bare class name: ("", "MyEtl") gives "MyEtl", while ("a.b",
		// "MyEtl") gives "a.b.MyEtl".
		if(etlPackageName.length() != 0){
			wholeName = etlPackageName + '.' + etlClassName;
		} else {
			wholeName = etlClassName;
		}
		
		// The boolean result is not checked; any message it appends to errInfo surfaces only if
		// getNewInstance then returns null.
		dataContainer.classPool.checkClassLoaded(wholeName, errInfo);
		Object inst = dataContainer.classPool.getNewInstance(wholeName, errInfo, log);
		if(inst == null){
			return SRDU.getFailureRDU(errInfo);
		}
		
		if(!(inst instanceof I_JdbcETL)){
			return SRDU.getFailureRDU(String.format("class <%s> is not instanceof <%s>. runEtlPlan failed.", 
					etlClassName, I_JdbcETL.class.getName()));
		}
		
		I_JdbcETL etl = (I_JdbcETL)inst;
		
		String[] aliases = etl.getExpectAlias();
		Map<String, WfSessionManager> sessionFactorys = new HashMap<String, WfSessionManager>();
		// Aliases that cannot be resolved are left out of the map, and errInfo is cleared on each
		// pass, so loadFactory alone decides whether a missing alias is fatal.
		for (String alias : aliases) {
			errInfo.setLength(0);
			final WfSessionManager sf = getSessionFactory(alias, errInfo);
			if (sf != null) {
				sessionFactorys.put(alias, sf);
			}	
		}
		
		
		errInfo.setLength(0);
		if(!etl.loadFactory(sessionFactorys, FileTableFactoryImpl.getInstance(), errInfo)){
			String s = "etl.wfinit error: " + errInfo;
			log.error(s);
			return SRDU.getFailureRDU(s);
		}
		
		ArrayList<String> errInfoList = new ArrayList<String>();
		DeAct_Etl_LogBean logBean = new DeAct_Etl_LogBean();
		int errors = 0;
		// The plan runs once, so errors ends as 0 or 1; a failed run returns retObject [1,
		// [info]], a successful one [0, []].
		etl.execute(logBean);
		if (!Ret.isRetSuccess(logBean.retVal)) {
			errors++;
			errInfo.append(logBean.info);
			errInfoList.add(logBean.info);
		}
		SRDU rdu;
		if(errors == 0)	{	rdu = SRDU.getSuccessRDU("runEtlPlan success", Boolean.valueOf(true));}
		else 
						{	rdu = SRDU.getFailureRDU(errInfo);}
		
		rdu.setRetObject(new Object[]{errors, errInfoList});		
		
		return rdu;
	}

	/**
	 * Returns null when the alias has no HibDataConnect (message logged) or when that connection
	 * has no session factory (message only appended).
	 */
	private WfSessionManager getSessionFactory(String alias, StringBuffer errInfo) {
		HibDataConnect hdc = dataContainer.getLocalMetaDataContainer().getHibDataConnect(alias, true, new Ret());
		if(hdc == null){
			errInfo.append( String.format("HibDataConnect <%s> not found.", alias) );
			log.error(errInfo.toString());
			return null;
		}
		WfSessionManager f = hdc.getMySessionFactory(errInfo);
		if(f == null){
			errInfo.append( String.format("alias <%s>'s SessionFactory not found.", alias) );
		}
		return f;
	}
	
	
	@Override
	public SRDU execProcedure(String alias, String procName, Map<Integer, RuntimeBindedPropValue_Input> inputVarBuf,
			Map<Integer, RuntimeBindedPropValue_Output> outputVarBuf, int recordSetMaxFetchRows)
			throws RemoteException {
		final StringBuffer errInfo = new StringBuffer();
		final WfSessionManager sf = getSessionFactory(alias, errInfo);
		if(sf == null){
			return SRDU.getFailureRDU("hdc not found:" + alias);
		}
		
		errInfo.setLength(0);
		final Session session = sf.getSession(errInfo);
		if (session == null) {
			return SRDU.getFailureRDU("getSession failure:" + errInfo.toString());
		}
		
		// The JDBC connection belongs to the Hibernate session, so the callable statement runs
		// inside the transaction begun below.
		final Connection con = session.connection();
		
		String sql = null;
		Transaction tx = null;
		CallableStatement callableStmt = null;
		
		try {
			// If this throws, sql stays null and the failure message reports it as null.
			sql = Datool.prepareBindings(procName, inputVarBuf, outputVarBuf);
				
			if( SGlobal.debugLogEnable ){
				log.debug("JdbcAct_BProcedure on <%s> sql:<%s>", alias, sql);
			}
			
			tx = session.beginTransaction();
			assert tx != null;
		
			callableStmt = con.prepareCall(sql);

			// bind input arguments from inputVarBuf
			Datool.bindInputArguments(callableStmt,	inputVarBuf, null, null, errInfo, log);
			
			
			// reg any output var
			Datool.regOutputArguments(callableStmt, outputVarBuf, log);

			callableStmt.execute();

			// fetch output values into outputVarBuf
			Map<String, Object> outValues = new HashMap<String, Object>();
			// Output values are gathered by binding target variable and then copied into each
			// output entry, so the caller receives outputVarBuf filled with the procedure's
			// results.
			Ret fetchRet = Datool.fetchOutputValues(callableStmt, CallableStatement.class, outputVarBuf, null, outValues, null, log);
			if (!fetchRet.isRetSuccess()) {
				throw new SQLException(fetchRet.getInfoString());
			}
			for (RuntimeBindedPropValue_Output bp : outputVarBuf.values()) {
				bp.setCurrentValue(outValues.get(bp.getOutputBindingTargetVar()));
			}

			// Commit happens before the statement and session are closed.
			Htool.closeSessionWithCommit(tx, session, errInfo);
			Htool.closeStatement(callableStmt, errInfo);
			Htool.closeSession(session, errInfo);
			
			SRDU rdu = SRDU.getSuccessRDU();
			rdu.setRetObject(outputVarBuf);
			return rdu;
			
		} catch (Exception ex) {
			SRDU rdu = SRDU.getFailureRDU(String.format(
					"%s:%s, JdbcAct_BProcedure <%s> on <%s> failed.",
					ex.getClass(), ex.toString(), sql, alias));
			log.error(rdu.getInfoString());
			
			// tx and callableStmt may still be null here if the failure came before
			// beginTransaction or prepareCall.
			Htool.closeSessionWithRollback(tx, session, errInfo);
			Htool.closeStatement(callableStmt, errInfo);
			
			return rdu;
		}
	}

	@Override
	public SRDU reloadHdc(String alias) throws RemoteException {
		// Pure delegation to the data container, which builds the SRDU itself.
		return dataContainer.reloadHdc(alias);
	}

	@Override
	public SRDU getProcessKeyDesc() throws RemoteException {
		// Wraps the container's description in a success result.
		return SRDU.getSuccessRDU(dataContainer.getProcessKeyDesc());
	}

	@Override
	public SRDU getSQueueData(String queueGroup, String queueName, int instanceId, String bindingSQueue)
			throws RemoteException {
		return dataContainer.getSQueueData(queueGroup, queueName, instanceId, bindingSQueue);
	}

}
