package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.Datool;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.agent.dagent.logbeans.JdbcAct_BProcedure_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * before procedure 阶段的业务处理。
 * 通过线程池来执行。因此开发本类子类的人员应注意业务处理不要使用大量cpu,io.
 */
public class JdbcAct_BProcedure extends AbstractJdbcAct implements Runnable {

	/**
	 * Per-instance counter; run() here never changes it.
	 */
	int bprocSerial =0; //just for this JVM batch 	

	final JdbcAct_BProcedure_LogBean logBean=new JdbcAct_BProcedure_LogBean();

	/**
	 * Static, so the parser id and the flag below are shared by every instance of this class in
	 * the class loader. All instances report the id from the first registration.
	 */
	private static int myBLogParserId=0;
	private static boolean logBeanRegFlag=false;


	@Override
	public SRDU callBackProcedure(WfProperties vars,HashMap objects) {
		return SRDU.getFailureRDU(String.format(  "callBackProcedure has not been implemented here: %s.", this.getClass().getName()  ));
	}


	/**
	 *  Reads the DB connection alias from the responded variables and hands the work over to the JDBC thread pool.
	 */
	@Override
	public void runActivity() {

		// Only the first runActivity() of any instance registers the log bean parser. Later
		// instances skip it.
		if (!logBeanRegFlag) {
			this.regLogBean();
			logBeanRegFlag = true;
		}

		alias=this.responsedVarList.getPropValAsString(this.wholeVarNameOfAlias, "");  //obtain alias from responsed variable map, just one variable in this map.
		logBean.alias=alias;

		// A missing alias variable also reads as "", so both cases fail here and commit at once,
		// without entering the thread pool.
		if ( alias.length()==0 ) {

			this.blogActStart();
			this.runRet="failure";
			this.runInfo.append ( String.format("alias(%s)  missing. %s failed.", alias,getNinfo().activityId));
			log.error(runInfo.toString());
			this.errInfo.setLength(0);
			super.commitMe();
			return;
		}

		try {
			// run() executes later on a pool thread and does the commit itself. This method
			// returns without committing on the normal path.
			Wftool.invokeLater(this);  //go into this thread pool of jdbc, and a related thread of this run()  func.
		} catch (RejectedExecutionException ex) {  //case: cpu high-load on thread pool.
			// The pool refused the task, so run() will never commit. This path has to mark failure
			// and commit itself.
			runRet="failure";
			runInfo.append ( ex.toString());
			log.error(Toolfunc.getCallLocation(ex.getStackTrace() )+":"+ex.getMessage()  ,ex);
			errInfo.setLength(0);
			super.commitMe();
		}

	}
	/**
	 *   definition request vars list required by myself and external params injection order
	 */
	@Override
	public void setRequestVars() {
		// The alias comes first, then procName. Both are read back by name from responsedVarList.
		this.requestVarList.add(this.wholeVarNameOfAlias);
		this.requestVarList.add("procName");
	}

	WfLogNodePrepare relatedWfLogNodePrepare=null;
	@Override
	public void run() {
		long start=System.currentTimeMillis();
		if ( SGlobal.debugLogEnable) {
			log.debug("BProc start:"+ new Timestamp(start));
		}

		run01();

		long end=System.currentTimeMillis();
		if ( SGlobal.debugLogEnable) {
			log.debug("BProc end: <"+ logBean.procName+">: "+ new Timestamp(end)+". used timelen:"+Timetool.getDiffTimeLenUnit(start,end).getSimplifiedTimeLenString() );
		}

	}

	private void run01() {

		// Both buffers start empty on each run, so info from earlier runs is not carried into this
		// commit.
		this.errInfo.setLength(0);
		this.runInfo.setLength(0);

		Ret ret=new Ret();

		// A remote call that may be slow. It runs on the pool thread, not the engine thread that
		// called runActivity().
		origRuntimePathSerial =workSpace.bweClientApi.getOrigPathSerial(ninfo.instanceId, ninfo.pathID,ret );  //time consumed

		logBean.procName =this.responsedVarList.getPropValAsString("procName", "");
		// An absent procName also reads as "" and is treated as missing.
		if (logBean.procName.length()==0) {
			this.blogActStart();
			runRet="failure";
			runInfo.append(String.format("procName<%s> missing. %s failed.", logBean.procName,this.getClass().getName()));
			log.error(runInfo.toString());

			try {
				this.logBProcFailure(runInfo.toString());
			}
			catch (Exception ex ) {  log.error( "%s on run<%s.logBProcFailure> : %s " , ex.getClass().getSimpleName(), this.getClass().getSimpleName(),ex.toString() );   }

			this.errInfo.setLength(0);
			super.commitMe();
			return;
		}

		// obtain HibDataConnect by alias.
		HibDataConnect hdc= this.getMyHdc(this.ninfo.activityId);
		if ( hdc== null ) {
			this.blogActStart();
			runRet="failure";
			runInfo.append(String.format("HibDataConnect<%s> missing. %s failed.", alias,this.getClass().getName()));
			log.error(runInfo.toString());

			try {
				this.logBProcFailure(runInfo.toString());
			}
			catch (Exception ex ) {  log.error( "%s on run<%s.logBProcFailure> : %s " , ex.getClass().getSimpleName(), this.getClass().getSimpleName(),ex.toString() );   }

			this.errInfo.setLength(0);
			super.commitMe();
			return;
		}

		// get the JDBC connection, may take long depending on how fast the related DB responds.

		Connection con=super.getJdbcConnection(this.ninfo.activityId);
		// Here the commit happens before the failure log call, and runInfo stays empty.
		if ( con == null ) {
			this.blogActStart();
			this.errInfo.setLength(0);
			this.runRet="failure";
			super.commitMe();
			try {
				this.logBProcFailure("获取JDBC连接失败");
			}
			catch (Exception ex ) {  log.error( "%s on run<%s.logBProcFailure> : %s " , ex.getClass().getSimpleName(), this.getClass().getSimpleName(),ex.toString() );   }

			return;
		}

		String sql=null;
		CallableStatement callableStmt=null;
		// just 1 sql , the begin and end.
		try {
			// Returns the call text used by prepareCall below. The two TreeMap buffers are handed
			// over and are later bound and read by parameter index.
			sql=Datool.prepareBindings(logBean.procName,runtimeBindedPropValues_input,runtimeBindedPropValues_output,inputVarBuf,outputVarBuf);
			if (SGlobal.debugLogEnable) {
				log.debug( "JdbcAct_BProcedure on <%s> sql:<%s>", this.alias,sql);
			}
			try {
				this.logNewBProc();
			}
			catch (Exception ex ) {  log.error( "%s on run<%s.logNewBProc> : %s " , ex.getClass().getSimpleName(), this.getClass().getSimpleName(),ex.toString() );   }

			callableStmt = con.prepareCall(sql);

			// 绑定输入变量
			bindInputArguments(callableStmt,inputVarBuf);

			// JDBC requires OUT parameters to be registered before execute(), so this comes after
			// input binding and before the call.
			this.regOutputArguments(callableStmt);


			// The business-log start mark is placed just before execution, after all preparation
			// has succeeded.
			this.blogActStart();

			long execStart=System.currentTimeMillis();
			if (SGlobal.traceLogEnable) {
				log.debug("callableStmt.execute start: alias=%s,proc=%s,ninfo=(%s) : %s" ,this.alias,logBean.procName, this.ninfo.sum_in(),Timetool.getTimeString(execStart) );
			}
			// The statement is handed to the base class before execute(), so it is set for the
			// whole call.
			super.setJdbcStmt(callableStmt);
			callableStmt.execute();

			long execEnd=System.currentTimeMillis();
			if (SGlobal.traceLogEnable) {
				log.debug("callableStmt.execute end: alias=%s,proc=%s,ninfo=(%s) : %s, execLen:%,dms" ,this.alias,logBean.procName, this.ninfo.sum_in(),Timetool.getTimeString(execEnd),(execEnd-execStart) );
			}


			// 取出过程返回值
			Ret fetchRet=this.fetchOutputValues(callableStmt,outputVarBuf);
			if( !fetchRet.isRetSuccess() )
				throw new SQLException(fetchRet.getInfoString());

			// The statement is closed either way.
			commitIfTransactionEnabled(con);

			Htool.closeStatement(callableStmt,this.errInfo);

			this.logBProcFinished(true,"");
		}

		catch (Exception ex ) {
			runInfo.append( String.format( "%s:%s, JdbcAct_BProcedure <%s> on <%s> failed." , ex.getClass(),ex.toString(), sql,alias ) );
			log.error(runInfo.toString());
			runRet="failure";
			// Rollback runs on every failure, whatever isTransactionEnabled() returns.
			Htool.rollback(con,this.errInfo);
			Htool.closeStatement(callableStmt,this.errInfo);
			this.logBProcFinished(false, this.runInfo.toString());
			errInfo.setLength(0);
			super.commitMe();
			return;
		}
		finally {
			// Runs on both paths, including after the return in the catch block, so the connection
			// is always closed here.
			Htool.closeConnection(con);
		}

		//success and next on business
		runRet="success";

		if (SGlobal.debugLogEnable) {
			log.debug( "JDBC connection <%s> exec stored procedure ok:<%s>", this.alias,sql);
		}
		this.errInfo.setLength(0);
		super.commitMe();
	}

	/**
	 * TreeMap iterates keys in ascending order, so parameters are visited as 1, 2, 3 and so on.
	 */
	Map<Integer,RuntimeBindedPropValue_Input>     inputVarBuf=new TreeMap<Integer,RuntimeBindedPropValue_Input>();
	Map<Integer,RuntimeBindedPropValue_Output>    outputVarBuf=new TreeMap<Integer,RuntimeBindedPropValue_Output>();


	/**
	 * 注册返回值
	 * @param callableStmt
	 */
	void regOutputArguments(CallableStatement callableStmt) {
		Datool.regOutputArguments(callableStmt,outputVarBuf,log);
	}

	private void logNewBProc() {
	}

	private void logBProcFinished(boolean runSuccess, String info) {
	}

	private void logBProcFailure(String info) {

	}


	private void regLogBean() {
		this.workSpace.getBlogTool().regLogBeanParser(ninfo,JdbcAct_BProcedure_LogBean.class.getName(),this.workSpace.getBLogBeanPackageName(),"com.dormelio.studio.agent.dagent.logview.JdbcAct_BProcedure_LogViewPanel");
		myBLogParserId =this.workSpace.getBlogTool().getLogParserId(ninfo);
	}


	/**
	 * @return id of parser graph panel for this action used by blog agent service.
	 */
	@Override
	protected int getBLogParserId() {
		// Reads the static id shared by all instances of this class.
		return this.myBLogParserId;
	}

	/**
	 * 如果本节点有业务日志记录，则实现这个接口本类方法来提交业务日志到日志服务。
	 * implment this method to commit business log into log agent service.
	 */
	@Override
	protected I_BlogBean getBLogBean(){
		return this.logBean;
	}




	/**
	 *   when node is completly ready,get the required remote(or static depends on deploy mode)  vars from runtime var buffer.
	 */
	@Override
	public boolean fetchRequestVars() {
		return true;  //var injection by request list, all was done by wf engine itself.
	}


	@Override
	public boolean checkEnvExceutable() {
		return true; 

	}

	@Override
	public void beforeCommit() {
		//nothing need here in this action
	}



	@Override
	public void afterCommit(Ret commitRet) {
	}


	@Override
	public void buildEnv() {
	}



}
