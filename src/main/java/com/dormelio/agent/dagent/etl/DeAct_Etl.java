/*
 * Runs the ETL plan designed for one workflow node. run fetches the node's zipped JAXB
 * EtlDataModel, derives the ETL class name from the flow and node names, and hands both to
 * runEtlPlan. runEtlPlan instantiates that class, fills its dynamic settings from flow variables
 * wherever a model property is bound to a variable, connects its expected database aliases, then
 * executes and closes it. Counters gathered in the shared log bean become the node's output
 * variables, and the plan's outcome sets runRet before commitMe. The activity is also the
 * I_FlowVarHacker through which the ETL runtime reads and updates this node's flow variables.
 */
package com.dormelio.agent.dagent.etl;

import com.dormelio.agent.AbstractAgentRuntimeActivity;
import com.dormelio.agent.AbstractAgentRuntimeSubject;
import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.agent.dagent.etl.model.EtlTransferBean;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.agent.dagent.etl.pub.I_FlowVarHacker;
import com.dormelio.agent.dagent.logbeans.DeAct_Etl_LogBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_DAgentApi;
import com.dormelio.api.remote.SRDU;
import com.dormelio.db.DbConst;
import com.dormelio.db.impl.file.FileTableFactoryImpl;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeAct_Etl extends  AbstractAgentRuntimeActivity implements Runnable,I_FlowVarHacker{
	I_DAgentApi dagentApi;
	/**
	 * One log bean per activity; runEtlPlan attaches the node info and passes it to every runtime
	 * phase, and its counters, retVal and info decide the node's outputs and result.
	 */
	final DeAct_Etl_LogBean 	logBean=new DeAct_Etl_LogBean();
	/**
	 * Static, so the parser id registered by the first init in the JVM is what every instance
	 * reports from getBLogParserId.
	 */
	private static int myBLogParserId=0;
	private static boolean logBeanRegFlag=false;
	/**
	 * Set by run and read again in runEtlPlan for the flow name given to exLogger.init, so
	 * runEtlPlan depends on run having filled it.
	 */
	InstanceSummary isum;

	@Override
	public void init(AbstractAgentWorkspace dataContainer,AbstractAgentRuntimeSubject agentRuntimeSubject, NInfo ninfo) {
		assert(dataContainer instanceof DataContainer_4_DAgent);
		super.init( dataContainer, agentRuntimeSubject,  ninfo) ;
		dagentApi=((DataContainer_4_DAgent)dataContainer).getDagentApi_Impl();
		// Registration happens once per JVM, by the first instance to be initialised.
		if(!logBeanRegFlag) {
			this.regLogBean();
			logBeanRegFlag=true;
		}
		 
	}
	private void regLogBean() {
		// Registers the parser for DeAct_Etl_LogBean together with a view panel class name, then
		// keeps the id the blog tool assigned to it.
		this.workSpace.getBlogTool()
		.regLogBeanParser(this.ninfo, DeAct_Etl_LogBean.class.getName(), this.workSpace.getBLogBeanPackageName(), "com.dormelio.studio.agent.dagent.logview.DeAct_Etl_LogViewPanel");
		myBLogParserId=this.workSpace.getBlogTool().getLogParserId(this.ninfo);
	 	
	}
	@Override
	public SRDU callBackProcedure(WfProperties vars,HashMap  objects) {
		return null;
	}

	@Override
	public void runActivity() {
		// run is scheduled through Wftool.invokeLater rather than called directly here.
		Wftool.invokeLater(this);
	}

	@Override
	public void setRequestVars() {

	}

	@Override
	public void run() {
		this.blogActStart();
		// Output counters start at zero so the variables exist even when the activity fails before
		// runEtlPlan overwrites them.
		this.updateVarList.setProp("totalProcedures", 0);
		this.updateVarList.setProp("successedProcedures", 0);
		this.updateVarList.setProp("failureProcedures", 0);
		this.updateVarList.setProp("totalSuccessEtlRows", 0);
		String packageName,etlClassName;
		EtlDataModel model;
		Ret r=new Ret();
		// The node's design arrives as zipped JAXB bytes and is unmarshalled with the context for
		// the model classes' package.
		byte[] bytes=this.workSpace.bweClientApi.getWfNodeJaxbZip(ninfo.instanceId, ninfo.nodeId, r);
		Jaxbtool jaxbtool=Jaxbtool.getJaxbtool(EtlDataModel.class.getPackage().getName());
		if(jaxbtool==null) {
			this.runInfo.append("Jaxbtool not found.");
			this.commitMeFailure();
			return;
		}
		model=(EtlDataModel) jaxbtool.unzipUnmarshal(bytes);
		if(model==null) {
			this.runInfo.append("EtlDataModel create failure.");
			this.commitMeFailure();
			return ;
		}
		model.modiBatchSizeToString();
		// The class name comes from the node name and the package from the flow and node names;
		// they are joined here and passed with an empty package, so runEtlPlan uses the joined
		// name unchanged.
		etlClassName=Detools.getEtlClassName(this.ninfo.nodeName);
		isum=this.workSpace.bweClientApi.getInstanceSummary(this.ninfo.instanceId, errInfo);
		// A null summary fails the activity, because the flow name it carries is needed both for
		// the package and for the external logger.
		if(isum==null) {
			this.runInfo.append("InstanceSummary null. Perhaps inst killed.");
			this.commitMeFailure();
			return ;
		}
		packageName=Detools.getEtlPackageName(isum.flowName,ninfo.nodeName);
		try {
			SRDU ret;
				ret = runEtlPlan("",packageName+"."+etlClassName, model);
			this.runInfo.append(ret.getInfoString());
			// The runtime's own outcome decides runRet; runInfo already holds the message returned
			// with it.
			if(ret.isRetSuccess()) {
				this.runRet="success";
			}else {
				this.runRet="failure";
			}
			
		} catch (Exception e) {
			String  s=String.format("RemoteException:%s on %s.runActivity. Program should not run here. Please report the bug.",e.toString(),DeAct_Etl.class.getName() );
			 log.error(s,e);
			this.runInfo.append(s);
			this.commitMeFailure() ;
			return;
		}
		// On the normal path errInfo is cleared and the result travels through runRet and runInfo.
		this.errInfo.setLength(0);
		this.commitMe() ;
	}

	@Override
	public boolean isAgentWorkspaceLegal(
			 AbstractAgentWorkspace dataContainer) {
		return (dataContainer instanceof DataContainer_4_DAgent);
	}
	@Override
	protected int getBLogParserId() {
		return myBLogParserId;
	}
	@Override
	protected I_BlogBean getBLogBean() {
		return this.logBean;
	}

	@Override
	public void beforeCommit() {
		//Empty
	}

	@Override
	public void afterCommit(Ret ret) {
		//Empty
	}

	@Override
	public void buildEnv() {
		//Empty
	}
	/**
	 * Held as a field so cancelRunning can reach the plan being executed; null until runEtlPlan
	 * creates it.
	 */
	AbstractRuntimeETL etlRuntime=null;
	/**
	 * Builds, configures and runs the ETL class, returning a success SRDU or a failure carrying
	 * errInfo, a type-check message, a loadFactory error, a cancellation message or the log bean's
	 * info.
	 */
	public SRDU runEtlPlan(String etlPackageName,String etlClassName,EtlDataModel model) {
		StringBuffer errInfo=new StringBuffer();
		String wholeName;
		Object inst;
		// Example: ("", "p.Cls") gives "p.Cls", while ("a.b", "Cls") gives "a.b.Cls".
		if(etlPackageName.length()!=0) {
			wholeName=etlPackageName+"."+etlClassName;
		}else {
			wholeName=etlClassName;
		}
		this.workSpace.classPool.checkClassLoaded(wholeName, errInfo);
		inst=this.workSpace.classPool.getNewInstance(wholeName, errInfo, this.log);
		// Only a null instance counts as failure here; the errInfo filled by both class-pool calls
		// becomes its message.
		if(inst==null) {
			return SRDU.getFailureRDU(errInfo);
		}
		if(!(inst instanceof  AbstractRuntimeETL)) {
			return SRDU.getFailureRDU(String.format("class <%s> is not instanceof <%s>. runEtlPlan failed." ,etlClassName ,AbstractRuntimeETL.class.getName()));
		}
		this.etlRuntime=(AbstractRuntimeETL) inst;
		etlRuntime.logx=this.log;
		Ret ret=new Ret();
		String bindVarName;
		// parsePropBindTarget yields a variable name only when the property is bound to a flow
		// variable; otherwise null and the model's own value is left in place. The batchSize value
		// is cast to Integer, so a variable of another type throws ClassCastException, which run's
		// catch turns into a failed activity.
		bindVarName=Wftool.parsePropBindTarget(	model.getProperties().getPropValAsString("batchSize"));
		if(bindVarName!=null) {

			Integer value;
			value=(Integer) this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
					bindVarName, ret);
			if(ret.isRetSuccess()) {
				etlRuntime.getDynamicEtlProperties().put("batchSize", value);
			}else {
				 log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure." );
			}
		}
		String exlogClass;
		exlogClass=model.getProperties().getPropValAsString("exlogClass");
		bindVarName=Wftool.parsePropBindTarget(exlogClass);
		if(bindVarName!=null) {
			// When bound, exlogClass takes whatever this read returns, and that value is what the
			// runtime receives below even if the read reported failure.
			exlogClass=(String) this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
					bindVarName, ret);
			if(ret.isRetSuccess()) {
				etlRuntime.getDynamicEtlProperties().put("exlogClass", exlogClass);
			}else {
				log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.");
			}
		}
		etlRuntime.exlogClass=exlogClass;
		// createExLogger must follow the exlogClass assignment; the logger it creates is
		// initialised later with the flow name.
		etlRuntime.createExLogger();
		String policyValue=model.getProperties().getPropValAsString("recordErrorPolicy");
		EtlConst.EtlRecordErrorPolicy recordErrorPolicy=null;
		bindVarName=Wftool.parsePropBindTarget(policyValue);
		if(bindVarName!=null) {
			policyValue=(String) this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
					bindVarName, ret);
			if(!ret.isRetSuccess()) {
				log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.");
			}
		}
		try {
			// Enum valueOf is exact and case-sensitive, and throws on null or an unknown name;
			// example: a value of "abortall" fails, the exception is logged and the policy falls
			// back to AbortAll.
			recordErrorPolicy=EtlConst.EtlRecordErrorPolicy.valueOf(policyValue);
		} catch (Exception e) {
			log.error("EtlConst.EtlRecordErrorPolicy.valueOf:",e.getMessage(),e);
		}
		if(recordErrorPolicy==null) {
			recordErrorPolicy=EtlConst.EtlRecordErrorPolicy.AbortAll;
		}
		etlRuntime.setRecordErrorPolicy( recordErrorPolicy);
		// Only bound expressions are recorded, keyed by transfer id; unbound ones keep whatever
		// the ETL class itself carries.
		for( EtlTransferBean tb:model.getEtlTransferBeans().values()) {
			bindVarName=Wftool.parsePropBindTarget(tb.getProperties().getPropValAsString("expression"));
			if(bindVarName!=null) {
				Object value;
				value=this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
						bindVarName, ret);
				if(ret.isRetSuccess()) {
					etlRuntime.getDynamicExpressionValues().put(tb.getTransferId(), value);
				}else {
					log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.",ret.toString(),bindVarName);
				}
			}
		}
		
		// Each table's bound settings are stored keyed by its table id; unbound ones are not put,
		// except named-query SQL.
		for( EtlTableBean tb:model.getEtlTableBeans().values()) {
			bindVarName=Wftool.parsePropBindTarget(tb.getProperties().getPropValAsString("tableName"));
			if(bindVarName!=null) {
				String value;
				value=Toolfunc.toStringX(this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
						bindVarName, ret));
				if(ret.isRetSuccess()) {
					etlRuntime.getDynamicTableNames(true).put(tb.getTableId(), value);
				}else {
					 log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.");
				}
			}
			// For named queries the SQL is always put, either the bound variable's value or the
			// literal sql property from the model.
			if(tb.getDbObjType()==DbConst.DbObjType. NamedQry) {
				String sql;
				sql=tb.getProperties().getPropValAsString("sql");
				bindVarName=Wftool.parsePropBindTarget(sql);
				if(bindVarName!=null) {
					String value;
					value=Toolfunc.toStringX(this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
							bindVarName, ret));
					if(ret.isRetSuccess()) {
						etlRuntime.getDynamicSQLs(true).put(tb.getTableId(), value);
					}else {
						 log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.");
					}
				}else {
					etlRuntime.getDynamicSQLs(true).put(tb.getTableId(), sql);
				}
			}
			bindVarName=Wftool.parsePropBindTarget(tb.getProperties().getPropValAsString("fileName"));
			if(bindVarName!=null) {
				String value;
				value=Toolfunc.toStringX( this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
						bindVarName, ret));
				if(ret.isRetSuccess()) {
					etlRuntime.getDynamicFileNames(true).put(tb.getTableId(), value);
				}else {
					 log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.",ret.getInfoString(),bindVarName);
				}
			}  
			bindVarName=Wftool.parsePropBindTarget(tb.getProperties().getPropValAsString("partition"));
			if(bindVarName!=null) {
				String value;
				value=Toolfunc.toStringX( this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
						bindVarName, ret));
				if(ret.isRetSuccess()) {
					etlRuntime.getDynamicPartitions(true).put(tb.getTableId(), value);
				}else {
					 log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.");
				}
			}
			// Query criteria apply only to source tables and clear criteria only to target tables;
			// a table flagged as both gets both.
			if(tb.isSourceFlag()) {
				bindVarName=Wftool.parsePropBindTarget(tb.getProperties().getPropValAsString("criteria"));
				if(bindVarName!=null) {
					String value;
					value=Toolfunc.toStringX(this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
							bindVarName, ret));
					if(ret.isRetSuccess()) {
						etlRuntime.getDynamicQueryCriterias(true).put(tb.getTableId(), value);
					}else {
						 log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.");
					}
				}
			}
			if(tb.isTargetFlag()) {
				bindVarName=Wftool.parsePropBindTarget(tb.getProperties().getPropValAsString("clearCriteria"));
				if(bindVarName!=null) {
					String value;
					value=Toolfunc.toStringX( this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
							bindVarName, ret));
					if(ret.isRetSuccess()) {
						etlRuntime.getDynamicClearCriterias(true).put(tb.getTableId(), value);
					}else {
						 log.error("getVarValue error: %s. fillDynamicPropVal <%s> failure.");
					}
				}
			}
		}
		 
		String[] aliases=etlRuntime.getExpectAlias();
		Map<String,WfSessionManager> sessionFactorys=new HashMap<String, WfSessionManager>();
		// errInfo is reset per alias, and an alias with no connection or session factory is simply
		// left out of the map, leaving loadFactory to decide whether that is fatal.
		for(String alias:aliases) {
			errInfo.setLength(0);
			WfSessionManager sf=getSessionFactory(alias,errInfo);
			if(sf!=null) {
				sessionFactorys.put(alias, sf);
			}
		}
		// Cleared so loadFactory reports only its own errors.
		errInfo.setLength(0);
		FileTableFactoryImpl  ftFactory=FileTableFactoryImpl.getInstance();
		if(!etlRuntime.loadFactory(sessionFactorys,ftFactory,errInfo)) {
			//SessionFactory init error;
			String s="etl.wfinit error: "+errInfo;
			this.log.error(s);
			return SRDU. getFailureRDU(s);
		}
		// From here the runtime reads and writes this node's variables through the four
		// I_FlowVarHacker methods at the end of this class.
		etlRuntime.setFlowVarHacker(this);
		 
		// The order matters: the log bean gets the node info, the external logger is initialised,
		// then init, execute and closeInternal all work on the same bean whose counters are read
		// below.
		this.logBean.ninfo=this.ninfo;
		etlRuntime.setLogBean(this.logBean);
		etlRuntime.exLogger.init(this.isum.flowName, ninfo);
		etlRuntime.init();
		etlRuntime.execute(logBean);
		etlRuntime.closeInternal(logBean);

		this.updateVarList.setProp("totalProcedures", logBean.totalProcedures);
		this.updateVarList.setProp("successedProcedures", logBean.successProcedures);
		// Failures are derived, not counted: 5 total procedures with 3 successes gives 2.
		this.updateVarList.setProp("failureProcedures", logBean.totalProcedures-logBean.successProcedures);
		this.updateVarList.setProp("totalSuccessEtlRows", logBean.totalSuccessEtlRows);
		this.updateVarList.setProp("totalFailureEtlRows", logBean.totalFailureEtlRows);
		// The runtime is closed only after its counters have been copied out.
		etlRuntime.close();
		// Success of retVal wins; otherwise a set cancel flag gives the fixed cancellation
		// message, and any other failure reports the log bean's info.
		if(Ret.isRetSuccess(logBean.retVal)) {
			 return SRDU. getSuccessRDU();
		 }else if(etlRuntime.getEtlCancelFlag().get()){
			 return SRDU. getFailureRDU("ETL执行过程中被取消"); 
		 }else {
			 
			 return SRDU. getFailureRDU(logBean.info); 
		 }
		 
	}
	/**
	 * Returns null with errInfo filled when the alias has no HibDataConnect or the connection has
	 * no session factory; only the first case is logged here.
	 */
	private WfSessionManager getSessionFactory(String alias,StringBuffer errInfo) {
		WfSessionManager sessionFactory=null;
		HibDataConnect  hdc=((DataContainer_4_DAgent)this.workSpace).getLocalMetaDataContainer().getHibDataConnect(alias, true, new Ret() );
		if(hdc==null) {
			errInfo.append(String.format("HibDataConnect <%s> not found." ,alias )) ;
			this.log.error( errInfo.toString());
			return null;
		}
		sessionFactory=hdc.getMySessionFactory(errInfo);
		if(sessionFactory==null) {
			errInfo.append(String.format("alias <%s>'s SessionFactory not found." ,alias )) ;
		}
		return sessionFactory;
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
		// Cancellation is forwarded only if a runtime exists, and the method always returns false.
		if(this.etlRuntime!=null) {
			this.etlRuntime.cancelRunning();
		}
		return false;
	}
	@Override
	public WfProperties requestFlowVars(List<String> requestVarList, List<String> failedVarList,Ret ret){
		 
		// Each variable call below is scoped to this node by its flowId, instanceId, pathID and
		// nodeId.
		return this.workSpace.bweClientApi.getVarValues(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId, requestVarList, failedVarList, ret);
	}
	@Override
	public Ret updateFlowVars(WfProperties updateVarList, List<String> failedVarList) {
		Ret ret=new Ret();
		int updatedCount=this.workSpace.bweClientApi.updateFlowVars(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
				updateVarList, failedVarList, ret.getInfo());
		// The count of updated variables is returned as the Ret's value, while messages go into
		// its info buffer.
		ret.setRetVal(updatedCount);		 
		return ret;
	}
	@Override
	public Object getFlowVar(String varName,Ret ret) {
		 return this.workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId,
				 varName, ret);
	}
	@Override
	public Ret updateFlowVar(String varName,Object value) {
		 return this.workSpace.bweClientApi.updateFlowVar(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId, varName, value);
	}

}
