/*
 * Turns queued property rows into formatted text and stores it in target variables.
 * fetchRequestVars loads the row limit and a deserialized model of target beans, and
 * setRequestVars builds the subject-qualified rtpropLeading name, so both must run before
 * runActivity. runActivity compiles each bean's templates, then polls rows from the queue returned
 * by getMyQueueA. Each row fills a shared environment, and the bean's group-row and row templates
 * add their output to that bean's accumulated text. A second pass renders each bean's global
 * pattern around that text and writes the result to updateVarList. commitMe runs on every exit
 * path.
 */
package com.dormelio.agent.dagent.squeue.act;

import com.dormelio.agent.AbstractAgentWorkspace;
import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.dagent.DAgentConfig;
import com.dormelio.agent.dagent.DataContainer_4_DAgent;
import com.dormelio.agent.dagent.squeue.logbeans.SQueueAct_Combiner_LogBean;
import com.dormelio.agent.dagent.squeue.model.SQueueAct_Combiner_Model;
import com.dormelio.agent.dagent.squeue.model.StringCombinerBean;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.WfProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public class SQueueAct_Combiner_Impl  extends AbstractBQueueAct{
	public static final DAgentConfig cfg = DAgentConfig.getConfig();

	/**
	 * 检测Queue中是不是有内容。有，则把合并的结果，写进目标变量。
	 */
	SQueueAct_Combiner_Model model = null;
	/**
	 * Holds combineTargetList and limitRowsToCombine as read in fetchRequestVars, and the row loop
	 * reads the limit from here.
	 */
	final SQueueAct_Combiner_LogBean logBean = new SQueueAct_Combiner_LogBean();

	@Override
	public void runActivity() {
		DataContainer_4_DAgent ws = (DataContainer_4_DAgent) workSpace;
		try {
			/**
			 * 读取本实例的关键字
			 */
			if(model ==null ){
				runRet = "failure";
				runInfo.append("model is null");
				return;				
			}
			String rtpropLeading = responsedVarList.getPropValAsString(wholeVarNameOf_rtpropLeading);
			if(rtpropLeading==null||rtpropLeading.isEmpty()){
				runRet = "failure";
				runInfo.append("rtpropLeading empty, subject refused. ");		
				return;
			}
			//取得队列
			Queue<WfProperties> q = super.getMyQueueA();
			if (q == null) {
				runRet = "failure";
				return;
			}
			assert q != null;
			// Templates must be compiled before polling because every row renders through them.
			buildTemplates();
			/**
			 * 新建合并行
			 */
			WfProperties qobj = q.poll();
			Map<String, Object> env = new HashMap<>();
			int rows = 0;
			// env is reused across rows, and each used subject variable is overwritten on every
			// row, so a row never sees a previous row's value for those keys.
			while(qobj != null){
				rows++;
				for( String sv : model.getUsedSubjVars() ){
					// Dots become underscores to match the patterns rewritten in buildTemplates,
					// so "order.id" is stored under "order_id".
					env.put(sv.replace('.', '_'), qobj.getPropVal(sv));
				}
				for(StringCombinerBean bean : model.getTargetVars().values()){
					//生成当前的Group行，并且参与bean.rowText的合并.
					String grpRowText = Templtool.createCodeByTemplate(bean.grpRowTemplate, env, errInfo);
					// A group header is added only when it differs from the last header for this
					// bean, so rows grouped A, A, B produce header A once and header B once.
					if(grpRowText != null && !grpRowText.equals(bean.grpRowText)){
						bean.rowText.append(grpRowText);
						bean.grpRowText = grpRowText;
					}	
					//生成Row并合并进目标文本。
					String rowText = Templtool.createCodeByTemplate(bean.rowTemplate, env, errInfo);
					log.debug("--SQueueAct_Combiner_Impl--:TvarName row: %s, %s", bean.getTvarName(), rowText );
					if(rowText !=null){
						bean.rowText.append(rowText);
					}
				}
				// With a limit of 3, polling stops after the third row and the rest stay queued. A
				// limit of 0 or less drains the whole queue.
				qobj= logBean.getLimitRowsToCombine() > 0 && rows >= logBean.getLimitRowsToCombine() ? null : q.poll();
			}

			//generate global 
			env.clear();
			env.put("rows", rows);
			env.put("date", Timetool.getSysDateString());
			env.put("time", Timetool.getSysTimeString_hh_mm_ss());
			env.put("datetime", Timetool.getSysTimeString());
			for(StringCombinerBean bean : model.getTargetVars().values()){
				// dataBody is replaced for each bean, so each global pattern wraps only its own
				// accumulated rows.
				env.put("dataBody", bean.rowText.toString());
				//每个变量用同一个注册值集环境。
				errInfo.setLength(0);
				String s = Templtool.createCodeByTemplate(bean.getGlobalPattern(), env, errInfo);
				// The first failing global template stops the run, and values already set for
				// earlier beans remain in updateVarList.
				if(s == null){
					runRet = "failure";
					runInfo.append("模板错误:").append(errInfo);
					return;
				}else{
					log.debug("--SQueueAct_Combiner_Impl--:TvarName global: %s,%s", bean.getTvarName(), s);
				}
				updateVarList.setProp(bean.getTvarName(), s);
			}
			runRet = "success";
		}catch(Exception ex){
			log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
			runRet = "failure";
			runInfo.append(ex.toString());
		} finally {
			// Every outcome is committed here, including the early returns above.
			super.commitMe();
		}
	}

	@Override
	public void setRequestVars() {
		requestVarList.add("combineTargetList");
		requestVarList.add("limitRowsToCombine");		
		// The qualified name "<subject>.rtpropLeading" is kept here because runActivity reads it
		// back from responsedVarList.
		wholeVarNameOf_rtpropLeading = ninfo.subjectName +"."+"rtpropLeading";
		requestVarList.add(wholeVarNameOf_rtpropLeading);			
		requestVarList.add(wholeVarNameOfBQueueGroup);
		requestVarList.add(wholeVarNameOfBQueueName);
	}

	@Override
	protected int getBLogParserId() {
		return 0;
	}

	@Override
	protected I_BlogBean getBLogBean() {
		return logBean;
	}
	
	@Override
	public boolean fetchRequestVars() {
		logBean.setCombineTargetList(this.responsedVarList.getPropValAsString("combineTargetList"));
		logBean.setLimitRowsToCombine(this.responsedVarList.getPropValAsInt("limitRowsToCombine"));
		Ret ret0 = new Ret();
		// The model comes from the node's stored bytes. If no bytes are returned, a default empty
		// model is used.
		byte[] bytes = workSpace.bweClientApi.getWfNodeJaxbZip(ninfo.instanceId, ninfo.nodeId, ret0);	
		if(bytes !=null && bytes.length !=0){
			model = (SQueueAct_Combiner_Model) Serialtool.popObject(bytes);
		}
		if(model == null){
			model=new SQueueAct_Combiner_Model();
		}
		String s = model.printAllTemplates();
		log.debug("model:"+s);
		Filetool.saveBytesToBinaryFile(bytes, "./temp/SQueueAct_Combiner_Model.srl");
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

		return Jaxbtool.getJaxbtool( SQueueAct_Combiner_LogBean.class.getPackage().getName() );
	}

	@Override
	public SRDU callBackProcedure(WfProperties vars, HashMap objects) {
		return SRDU.getFailureRDU(String.format("callBackProcedure has not been implemented here: %s.",this.getClass().getName() ));
	}

	@Override
	public boolean isAgentWorkspaceLegal(AbstractAgentWorkspace ws) {

		return (ws instanceof DataContainer_4_DAgent);
	}
	String wholeVarNameOf_rtpropLeading="";

	/**
	 * Dots in the row and group-row patterns are changed to underscores so their references match
	 * the env keys built in runActivity.
	 */
	private void buildTemplates(){
		for(StringCombinerBean bean : model.getTargetVars().values()){
			//斩断外围的点，即可安全运行.
			bean.setRowPattern( Templtool.createVelocityTemplate(	bean.getRowPattern().replace('.', '_'), errInfo));
			bean.setGrpRowTemplate(	Templtool.createVelocityTemplate(	bean.getGrpRowPattern().replace('.', '_'), errInfo));
		}
	}	
}
