/*
 * Runs one SQL query as a workflow activity and leaves the open statement, result set and numbered
 * output bindings on tdsubj for other activities to use. runInWorkThread registers the log bean
 * parser on a class's first run, then calls execQuery, whose string result becomes runRet.
 * execQuery reads the alias and SQL that fetchRequestVars copied into logBean and resolves a
 * HibDataConnect and a JDBC connection for that alias. It then numbers the runtime bindings
 * through prepareBindings, sets the inputs on a PreparedStatement through bindInputArguments, and
 * executes the query. Each run first closes whatever tdsubj still holds from the previous run.
 */
package com.dormelio.agent.dagent.td.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.td.logbeans.TdAct_Query_LogBean;
import com.dormelio.agent.dagent.td.logviews.TdAct_Query_LogViewForm;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

//实现 exec query的logview和logbean
public class TdAct_Query_Impl extends AbstractTableDataRuntimeActivity {
	
	public static final DAgentConfig cfg = DAgentConfig.getConfig();
	
	final TdAct_Query_LogBean logBean = new TdAct_Query_LogBean();
	/**
	 * Both fields are static, so the parser is registered once for the class and every later
	 * instance reuses the id read back in regLogBean.
	 */
	private static int myBLogParserId = 0;
	private static boolean logBeanRegFlag = false;
	
	@Override
	protected void runInWorkThread() {
		if(! logBeanRegFlag) {
			regLogBean();
			logBeanRegFlag = true;
		}
		
		DataContainer_4_DAgent ws = (DataContainer_4_DAgent)workSpace;
		
		try{
			blogActStart();
			// execQuery catches its own query and binding errors; this outer catch handles
			// exceptions thrown before its inner try, such as from the connection lookup.
			runRet = execQuery();
			
		}
		catch(Exception ex){
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			runRet = "failure";
			runInfo.append(ex.toString());
			return;
		}
		finally{
			// Runs on every path, including the early return in the catch block above.
			blogActFinish();
		}		
	}
	
	@Override
	public void setRequestVars() {
		// These names must match the keys read back in fetchRequestVars.
		requestVarList.add("alias");
		requestVarList.add("sql");
	}	

	@Override
	protected int getBLogParserId() {
		return myBLogParserId;
	}	
	@Override
	protected I_BlogBean getBLogBean() {
		return logBean;
	}
	@Override
	public boolean fetchRequestVars() {
		// The values are kept in logBean so that execQuery and the activity log use the same alias
		// and SQL.
		logBean.setAlias(  responsedVarList.getPropValAsString("alias")  );
		logBean.setSql(  responsedVarList.getPropValAsString("sql")  );
		return true;
	}
	
	/*
	 * 建立链接：tdsubj.setHdc
	 * 建立强类型集合访问语句：tdsubj.setStatement
	 * 执行查询
	 * 存储结果集：tdsubj.setResultSet
	 */
	private String execQuery() {
		// Releases the previous run's statement and result set before anything else, including on
		// the failure paths below.
		tdsubj.close(); //关闭本次
		errInfo.setLength(0);
		
		// Fails before any connection lookup if either value is empty.
		if(logBean.getAlias().length() == 0 || logBean.getSql().length() == 0) {		
			blogActStart();
			runInfo.append(
					String.format("alias<%s> or sql<%s> missing. %s failed." 
							, logBean.getAlias() , logBean.getSql(), this.getClass().getName()) 
					 );			
			log.error(runInfo.toString());		
			
			try {
				logTdActQueryFailure(runInfo.toString());
			}
			catch(Exception ex) {
				log.error("%s on run<%s.logTdActQueryFailure> : %s ", 
						ex.getClass().getSimpleName(), this.getClass().getSimpleName(), 
						ex.toString());
			}
			errInfo.setLength(0);
			// This branch and the no-connection branch call commitMe before returning; the
			// missing-HibDataConnect branch does not.
			commitMe();
			return "failure";
		}
		
		//核心语句，如何得到HibDataConnect
		HibDataConnect hdc = dataContainer.getLocalMetaDataContainer().getHibDataConnect(logBean.getAlias(), true, new Ret());
	
		// Set before the null check, so on failure tdsubj holds null rather than the previous
		// connection.
		tdsubj.setHdc(hdc);
		if(hdc == null) {

			blogActStart();
			runInfo.append(
					String.format("HibDataConnect<%s> missing. %s failed." 
							, logBean.getAlias() , this.getClass().getName()) 
					 );			
			log.error(runInfo.toString());		
			
			try {
				logTdActQueryFailure(runInfo.toString());
			}
			catch(Exception ex) {
				log.error("%s on run<%s.logTdActQueryFailure> : %s ", 
						ex.getClass().getSimpleName(), this.getClass().getSimpleName(), 
						ex.toString());
			}
			errInfo.setLength(0);
			
			return "failure";
		}
		
		Connection con = tdsubj.getJdbcConnection("TdAct_Query_Impl");
		// On this path the fixed message goes only to the log; runInfo is not appended.
		if(con == null) {
			
			blogActStart();
			errInfo.setLength(0);
			commitMe();
			
			try {
				logTdActQueryFailure("连接池失败");
			}
			catch(Exception ex) {
				log.error("%s on run<%s.logTdActQueryFailure> : %s ", 
						ex.getClass().getSimpleName(), this.getClass().getSimpleName(), 
						ex.toString());
			}			
			
			return "failure";
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			// Must run before bindInputArguments, which reads the inputVarBuf that this call
			// fills.
			prepareBindings(); //for runtimeBindedPropValues_input和runtimeBindedPropValues_output
			
			if(SGlobal.debugLogEnable) {
			  log.debug("TdAct_Query on <%s> sql:<%s>",
					logBean.getAlias(), logBean.getSql());
			}
			
			try {
				logNewBQuery();
			}
			catch(Exception ex) {
				log.error("%s on run<%s.logNewBQuery> : %s ", 
						ex.getClass().getSimpleName(), this.getClass().getSimpleName(), 
						ex.toString());
			}
			
			stmt = con.prepareStatement(logBean.getSql());
			// Handed to tdsubj before binding, so the tdsubj.close() in the catch below also
			// covers a statement whose binding or execution failed.
			tdsubj.setStatement(stmt);
			bindInputArguments(stmt, inputVarBuf);
			
			blogActStart();//阶段性结束
			rs = stmt.executeQuery();
			
			tdsubj.setResultSet(rs);
			// On a null result set the statement is closed through tdsubj and the run fails
			// without logging a finished query.
			if(rs == null) {//search error found
				runInfo.append("ResultSet is null");
				tdsubj.close();	
				return "failure";
			}

			logBQueryFinished(true, "");

			if(SGlobal.debugLogEnable) {
				log.debug("JDBC connection <%s> exec query ok:<%s>", 
					logBean.getAlias(), logBean.getSql());
			}
			
			errInfo.setLength(0);
			return "success";
			
		} catch(Exception ex) {
			runInfo.append(String.format(
					"%s:%s, TdAct_Query <%s> on <%s> failed.",
					ex.getClass(), ex.toString(), logBean.getSql(), logBean.getAlias()));
			log.error(runInfo.toString(),ex);
			runRet = "failure";
			tdsubj.close();	
			
			logBQueryFinished(false, runInfo.toString());
			errInfo.setLength(0);
			
			return "failure";
		}
	}
	
	private void regLogBean() {
		// The parser is keyed on ninfo and given the bean class, its package and the view form
		// class, and its id is then read back for getBLogParserId.
		workSpace.getBlogTool().regLogBeanParser(ninfo, TdAct_Query_LogBean.class.getName(), TdAct_Query_LogBean.class.getPackage().getName(), TdAct_Query_LogViewForm.class.getName()
				); 
		myBLogParserId = workSpace.getBlogTool().getLogParserId(ninfo);
   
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
    	// Uses the same package that regLogBean registers, so log records serialize with the
    	// bean's JAXB context.
    	return Jaxbtool.getJaxbtool(TdAct_Query_LogBean.class.getPackage().getName())
    			;
	}
	
	@Override
	public SRDU callBackProcedure(WfProperties vars,
			@SuppressWarnings("rawtypes") HashMap objects) {
		// This activity offers no callback and always answers with a failure result.
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s."
    			,this.getClass().getName())
    			);
	}
	
	@Override
	public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {
		// Only DataContainer_4_DAgent workspaces are accepted, which keeps the cast in
		// runInWorkThread valid.
		return ws instanceof DataContainer_4_DAgent;
	}

	private void logTdActQueryFailure(String msg) {
		log.error(msg);
	}
	private void logNewBQuery() {
		if(SGlobal.debugLogEnable) {
			log.debug("run %s : <%s>", 
					this.getClass().getName(), logBean.getSql());
		}
	}
	private void logBQueryFinished(boolean success, String info) {
		if(SGlobal.debugLogEnable) {
			log.debug("act %s finished: <%b> : %s", 
					this.getClass().getName(), success, info);
		}		
	}
	
    /**
     * A TreeMap keeps the keys in ascending order, so binding walks the parameters 1, 2, 3 in
     * sequence.
     */
    Map<Integer,RuntimeBindedPropValue_Input> inputVarBuf = new TreeMap<>();
    
    
	private void prepareBindings() {
		
	   assert runtimeBindedPropValues_input != null;
	   assert runtimeBindedPropValues_output != null;
	   
	   // Keys start at 1 to match JDBC parameter positions; with input bindings a then b,
	   // inputVarBuf becomes {1=a, 2=b}, so a fills the first '?'. Outputs are numbered the same
	   // way into tdsubj.outputVarBuf.
	   int argIdx = 0;
	   for(RuntimeBindedPropValue_Input pb : runtimeBindedPropValues_input.values()) {
		   argIdx ++;
		   inputVarBuf.put(argIdx, pb);
	   }
	   argIdx = 0;
	   for(RuntimeBindedPropValue_Output pb : runtimeBindedPropValues_output.values()) {
		   argIdx ++;
		   tdsubj.outputVarBuf.put(argIdx, pb); //runtimeBindedPropValues_output最终的payload
	   }
	}
	
	/**
	 * For each numbered input it looks up the JDBC field attribute for the binding's mapped Java
	 * type, which gives a setter name and a value class. It finds that setter on the statement's
	 * runtime class with (int, class) parameters, converts the current value to that class and
	 * invokes it. It returns false at the first failing entry, leaving later parameters unbound.
	 */
	protected boolean bindInputArguments(Object stmt
		, Map<Integer,RuntimeBindedPropValue_Input> inputVarBuf
	) { 
		
		@SuppressWarnings("rawtypes")
		final Class stmtRealClass = stmt.getClass();  
		StringBuffer sb = new StringBuffer("input binding values:");
		
		// Cleared so that blogNodeBindIs records only this run's bound values.
		blogNodeBindIs.clear();
		
		for (Map.Entry<Integer,RuntimeBindedPropValue_Input> entry : inputVarBuf.entrySet()) {
			
			RuntimeBindedPropValue_Input bp = entry.getValue();
			//--由JavaType类型得到java direct type和build in JavaType---------------------------

			DaJdbcFieldAttrReg jdbcField = Dbtool.getJdbcFieldAttrByJavaType(bp.getMappedJavaType(), errInfo);
			assert jdbcField != null;
			@SuppressWarnings("rawtypes")
			final Class[] argClasses = new Class[]{
						int.class,
						workSpace.app.classPool.getClass(jdbcField.getJavaVarType(),errInfo),
			};
			assert argClasses[1] != null;
			
			try {
				// getMethod matches public methods by exact parameter types; a mismatch throws
				// NoSuchMethodException, which the catch below handles.
				Method meth = stmtRealClass.getMethod(jdbcField.getFuncSetName(),argClasses);
				
				final Object[] argValues  = new Object[]{
					entry.getKey(),
					Wftool.convertDataType(bp.getCurrentValue(), argClasses[1]),
				};
				// Builds a debug trace such as "input binding values:1=abc;2=5;".
				sb.append(argValues[0]).append('=').append(argValues[1]).append(';');						
				meth.invoke(stmt, argValues);
				//保存bind节点
				WflogNodeBindI b = new WflogNodeBindI(
						0L, bp.getRuntimePropName(), bp.getInputBindingTargetExpress(),
						bp.getDispSerial(), Toolfunc.toStringX(argValues[1]));
				blogNodeBindIs.add(b);
			
			} catch (Exception e) {
				log.error("%s on run<%s.bindInputArguments> : %s "
						,e.getClass().getSimpleName()
						,this.getClass().getSimpleName()
						,e.getMessage()
						);
				
				// A false return leaves the remaining parameters unset.
				return false;
			}  
		}
		
		if(SGlobal.debugLogEnable) {
			log.debug(sb.toString());
		}
		return true; 
	}	
}
