package com.dormelio.agent.dagent.jdbc;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.agent.dagent.activity.AbstractJdbcAct;
import com.dormelio.agent.dagent.logbeans.JdbcAct_BQuery_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs a sql query on the JDBC connection named by alias and fetches the first row into the output variables.
 */
public class JdbcAct_BQuery extends AbstractJdbcAct implements Runnable {
	
	/**
	 * Incremented once per run() of this instance. It only appears in the debug log.
	 */
	int     bprocSerial =0;  //just for this JVM batch 	
	
	final   JdbcAct_BQuery_LogBean logBean=new JdbcAct_BQuery_LogBean();
	
	private static int myBLogParserId=0;
	private static boolean logBeanRegFlag=false;
	
	
	@Override
	public  SRDU  callBackProcedure(WfProperties vars,HashMap objects) {
		
		return SRDU.getFailureRDU(String.format(  "callBackProcedure has not been implemented here: %s.", this.getClass().getName()  ));
	}
	
	
	/**
     *  Reads the DB connection alias from the responded variables and hands the work over to the JDBC thread pool.
     */
	@Override
	public void runActivity() {  
		
		// Static flag, shared across instances even though it is read through this.
		if ( ! this.logBeanRegFlag ) {
			this.regLogBean();
			this.logBeanRegFlag=true;
		}
		
		alias=this.responsedVarList.getPropValAsString(this.wholeVarNameOfAlias, "");  //obtain alias from responsed variable map, just one variable in this map.
		this.logBean.setAlias(this.alias);
		
		if ( this.alias.length()==0 ) { 
			
			this.blogActStart();
			this.runRet="failure";
			this.runInfo.append ( String.format("alias(%s)  missing. %s failed.", this.alias,this.getNinfo().activityId));			
			log.error(this.runInfo.toString());
			this.errInfo.setLength(0);
			super.commitMe();  
			return;
		}		
		
		try {
			// run() executes on a pool thread and performs the commit.
			Wftool.invokeLater(this);  //go into this thread pool of jdbc, and a related thread of this run()  func.
		} catch (RejectedExecutionException e) {  //case: cpu high-load on thread pool.
			// On rejection the calling thread sleeps for one second, then the node is committed
			// as failure here, since run() is not executed.
			Toolfunc.sleep(1000);
			this.blogActStart();
			this.runRet="failure";
			this.runInfo.append(String.format("JDBC thread pool rejected the task: %s. %s failed.", e.toString(), this.getNinfo().activityId));
			log.error(this.runInfo.toString());
			this.errInfo.setLength(0);
			super.commitMe();
		}	
		
	}	
	/**
	*   definition request vars list required by myself and external params injection order
	*/
	@Override
	public void setRequestVars() {
	   this.requestVarList.add(this.wholeVarNameOfAlias);
	   this.requestVarList.add("sql");
	}

	
	WfLogNodePrepare relatedWfLogNodePrepare=null;
	@Override
	public void run() {
		
		// Preset to failure, so every early return below commits as failure unless it sets another
		// value.
		this.runRet="failure";
		this.errInfo.setLength(0);
		this.bprocSerial++;
		
		Ret ret=new Ret();
		// A remote call that may be slow. It runs on the pool thread.
		this.origRuntimePathSerial= this.workSpace.bweClientApi.getOrigPathSerial(this.ninfo.instanceId, this.ninfo.pathID,ret );  //time consumed
	
		
		this.logBean.setSql (this.responsedVarList.getPropValAsString("sql", ""));
		if ( SGlobal.debugLogEnable) {
		  log.debug("BQuery thread run : %d %d %s",this.bprocSerial, this.origRuntimePathSerial, this.logBean.getSql());
		}
		
		// An absent sql variable also reads as "" and is treated as missing.
		if (this.logBean.getSql().length()==0) {			
			
			this.blogActStart();
			this.runInfo.append(String.format("sql<%s> missing. %s failed.", this.logBean.getSql(),this.getClass().getName()));
			log.error(this.runInfo.toString());				
			
			try {
				this.logBQueryFailure(this.runInfo.toString());
			}
			catch (Exception ex ) {  log.error( "%s on run<%s.logBQueryFailure> : %s " , ex.getClass().getSimpleName(), this.getClass().getSimpleName(),ex.toString() );   }
			
			this.errInfo.setLength(0); 
			super.commitMe();			
			return;
		}
		
		// get connection
		Connection con=super.getJdbcConnection(this.ninfo.activityId);				
		// Here the commit happens before the failure log call, and runInfo stays empty.
		if ( con == null ) {
			
			this.blogActStart();
			this.errInfo.setLength(0);
			super.commitMe();
			
			try {
				this.logBQueryFailure("获取JDBC连接失败");
			}
			catch (Exception ex ) {  log.error( "%s on run<%s.logBQueryFailure> : %s " , ex.getClass().getSimpleName(), this.getClass().getSimpleName(),ex.toString() );   }
			
			return;
		}
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {			
			//obtain parameter value
			this.prepareBindings();
			if (SGlobal.debugLogEnable) {
			  log.debug( "JdbcAct_BQuery on <%s> sql:<%s>", this.alias,this.logBean.getSql());
			}
			
			try {
				this.logNewBQuery();
			}			
			catch (Exception ex ) {  log.error( "%s on run<%s.logNewBQuery> : %s " , ex.getClass().getSimpleName(), this.getClass().getSimpleName(),ex.toString() );   }
			
			stmt =con.prepareStatement(this.logBean.getSql());
			//input parameter binding
			this.bindInputArguments(stmt,inputVarBuf);       
			
			this.blogActStart();
			
			rs = stmt.executeQuery();	
			
			// A return inside this try still runs the finally block, which closes rs, stmt and
			// con.
			if (rs==null) {
				this.runInfo.append("ResultSet is null");
				super.commitMe();
			    return ;
			}
			
			
			try {
				// next() moves to the first row. Only that row is fetched, and any further rows
				// are ignored.
				if (!rs.next() ) {
					// An empty result is a distinct outcome, "ResultEmpty", not "failure", so the
					// flow can branch on it.
					this.runRet="ResultEmpty";
					this.runInfo.append("ResultSet is empty.");
					super.commitMe();
				    return ;
				}
			} catch (SQLException ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace() )+":"+ex.getMessage()  ,ex);
				this.runInfo.append(ex.toString());
				super.commitMe();
				return;
			} 		
		
			// 取出查询结果
			Ret r=this.fetchOutputValues(rs,outputVarBuf);	
			if ( !r.isRetSuccess() ) {
				this.errInfo.setLength(0);
				this.runInfo.append(r.getInfo());
				super.commitMe();
				return;
			}
			
			this.logBQueryFinished(true,"");			
		}
		
		catch (Exception ex ) {			
			this.runInfo.append( String.format( "%s:%s, JdbcAct_BQuery <%s> on <%s> failed." , ex.getClass(),ex.toString(), this.logBean.getSql(),this.alias ) );
			log.error(this.runInfo.toString(),ex);
			this.runRet="failure";
			Htool.closeStatement(stmt,this.errInfo);
			this.logBQueryFinished(false, this.runInfo.toString());
			errInfo.setLength(0);
			super.commitMe();
			return;
		}
		finally {
			// Closing errors are swallowed so they cannot replace the outcome already set. On the
			// exception path the statement was closed once already in catch.
			try {
				Htool.closeResultset(rs,this.errInfo);
				Htool.closeStatement(stmt,this.errInfo);
				Htool.closeConnection(con);
			}
			catch (Exception _ex ) {;}		
		}
		
		//success and next on business
		this.runRet="success";
		
		if (SGlobal.debugLogEnable) {
		     log.debug( "JDBC connection <%s> exec query ok:<%s>", this.alias,this.logBean.getSql());
		}
			
		errInfo.setLength(0);
		super.commitMe();
	}
	
	Map<Integer,RuntimeBindedPropValue_Input>     inputVarBuf=new TreeMap<Integer,RuntimeBindedPropValue_Input>();
	Map<Integer,RuntimeBindedPropValue_Output>    outputVarBuf=new TreeMap<Integer,RuntimeBindedPropValue_Output>();

	
	/**
	 * Numbers the values from 1 in the maps' iteration order, matching JDBC's 1-based indexes. For
	 * example, three inputs get keys 1, 2 and 3. The asserts only run when assertions are enabled.
	 */
	private void prepareBindings() {
		assert( this.runtimeBindedPropValues_input != null );
		assert( this.runtimeBindedPropValues_output != null );
		
		boolean placeholderEnabled =false;
		RuntimeBindedPropValue_Input pb_input=null;		
		int argIdx= 0;
		for (  Iterator<RuntimeBindedPropValue_Input> iterator = this.runtimeBindedPropValues_input.values().iterator();  iterator.hasNext();  ) {
			pb_input = iterator.next();
			argIdx ++;		
			this.inputVarBuf.put(argIdx, pb_input);//all inputVar is used by bindInputArguments()
			
		} // for
		
		// Output numbering restarts at 1, independent of the inputs. For example, two outputs get
		// keys 1 and 2.
		argIdx= 0;
		RuntimeBindedPropValue_Output pb_output=null;
		for (  Iterator<RuntimeBindedPropValue_Output> iterator = this.runtimeBindedPropValues_output.values().iterator();  iterator.hasNext();  ) {
			pb_output = iterator.next();	
			argIdx ++;				
			this.outputVarBuf.put(argIdx, pb_output);  //all outputVar is used by fetchOutputValues()
		}
	}



	private void logBQueryFailure(String string) {
		log.error(string);
	}


	private void logNewBQuery() {
		if (SGlobal.debugLogEnable) {
		  log.debug( "run %s : <%s>", this.getClass().getName(), this.logBean.getSql());
		}
	}


	private void logBQueryFinished(boolean b, String string) {
		if (SGlobal.debugLogEnable) {
			log.debug( "act %s finished: <%b> : %s", this.getClass().getName(), b, string);
		}
	}
	 
	
	private void regLogBean() {
		  this.workSpace.getBlogTool().regLogBeanParser(this.ninfo,JdbcAct_BQuery_LogBean.class.getName(),this.workSpace.getBLogBeanPackageName(),"com.dormelio.studio.agent.dagent.logview.JdbcAct_BQuery_LogViewPanel");  
		  // Stored in the static field, so it applies to all instances.
		  this.myBLogParserId  = this.workSpace.getBlogTool().getLogParserId(this.ninfo);
	}

	/**
	*    @return id of parser graph panel for this action used by blog agent service.
	**/
	@Override 
	protected int getBLogParserId() {
		return this.myBLogParserId;

	}	
			
	/**
	*    如果本节点有业务日志记录，则实现这个接口本类方法来提交业务日志到日志服务。  
	*    implment this method to commit business log into log agent service.
	*/
	@Override
	protected I_BlogBean getBLogBean(){
		return	 this.logBean ;
	}

	

	/**
	*   when node is completly ready,get the required remote(or static depends on deploy mode)  vars from runtime var buffer.
	**/		
		
	@Override
	public boolean fetchRequestVars() {
		return true;  //var injection by request list, all was done by wf engine itself.
	}	
		
	   	

	@Override
	public boolean checkEnvExceutable() {
		return true; 
		
	}	
	
	@Override
	public boolean cancelRunning() {
		// Always returns false; nothing is cancelled here.
		return false;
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
