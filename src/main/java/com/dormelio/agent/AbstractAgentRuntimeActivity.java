/*
 * Base for an agent-side workflow activity: init binds it to a workspace, a subject and an NInfo
 * route. Subclasses then fetch variables, build and check the environment and run. One of the
 * commitMe overloads then sends runRet, runInfo and the collected variables to the engine through
 * commitRemoteTask. The commit result decides what follows: success, a dying path or a given-up
 * commit closes the blog trail opened by blogActStart and reaches afterCommit. Any other result
 * queues the activity on the workspace with a retry deadline ten minutes ahead. The instance
 * summary is fetched lazily and cached.
 */
package com.dormelio.agent;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.dormelio.tools.log.impl.BcaLogWithLeadingStr;

import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 具体的AgentRuntimeActivity应当继承于此类。
 * 
 * runActivity方法被调用后，子类应当分以下几个阶段：
 *  (1)获取流程变量 用来运行
 *  (2)执行
 *  (3)设置流程变量 执行错误或正确后，需设置不同的流程变量；
 *  (4)提交
 */
public abstract  class AbstractAgentRuntimeActivity{
  /**
   * Class-wide default logger; init replaces it with one whose lines are prefixed by this
   * activity's route summary.
   */
  public Log log = LogFactory.getLog();
  
  /**
   * 在获取到执行器(一个线程)的时候，那么把执行器对应的工作空间获取出来，就可以执行流程运行的事情了;
   * 例如获取到的一些流程变量。
   */
  protected AbstractAgentWorkspace workSpace;
  
  /**
   * 本环节对应的主体对象
   */
  protected AbstractAgentRuntimeSubject agentRuntimeSubject;
  
  /**
   * 所处理的行动的路线信息。
   */
  protected NInfo ninfo;
  
  /**
   * 请求的流程变量名称列表。
   */
  public final List<String> requestVarList = new UniqueArrayList<String>();
  /**
   * 更新结果存放的流程变量列表。
   */
  public final WfProperties updateVarList = new WfProperties();
  /**
   * 回复的流程变量列表。
   */
  public final WfProperties responsedVarList = new WfProperties();
  /**
   * 执行结果存放的失败变量列表。
   */
  public final List<String> failedVarList = new UniqueArrayList<String>();
  
  /**
   * 要从Activity（ServerSide节点）类，以及其各个Ports, 之后的以及所有Places,的各个绑定值。
   * 例如: "place-126.bindedContext.varName2":““,
   *       "activity-34.bindedBean.varName1":""
   *        ......
   * 格式为: regionName.entityName.varName
   */
  public final Map<String,RuntimeBindedPropValue_Input> runtimeBindedPropValues_input =
      new LinkedHashMap<String,RuntimeBindedPropValue_Input>();
  
  /**
   * Insertion-ordered like the input map, so entries keep the order in which they were added.
   */
  public final Map<String,RuntimeBindedPropValue_Output> runtimeBindedPropValues_output =
      new LinkedHashMap<String,RuntimeBindedPropValue_Output>();
  
  /**
   * 当到了runActivity，设置流程变量的时机后，
   * 将从Activity中读取到本次在Activity以及Place的各个绑定值的状态值。<br>
   * 在commit的时候，将会将其设置到数据库中。这部分值可能是:<br>
   *    "activity-34.bindedBean.varName1":在Activity节点执行后，可能将"varName1"的值，设置为新值.
   *    ...
   * 
   * 格式为: regionName.entityName.varName
   */
  protected Map<String,Object> runtimeBindedPropertyValues_toWriteBack=null;
  
  /**
   * 缓存的实例信息。
   */
  private InstanceSummary instanceSummary = null;
  /**
   * Overwritten by every getNodeSummary call rather than read back as a cache.
   */
  private WfNodeSummary nodeSummary = null;
  
  /**
   * 运行完毕后的返回结果。在设置好后调用commitRemoteTask().<br>
   * 回复在easyflow引擎的从源的节点处的"$runRet"省缺流程变量中。
   */
  public String runRet = "";
  /**
   * endCodeType取值：<br>
   * 	（1）<0：那么流程程序的节点的返回值为负数。<br>
   * 	（2）=0：那么流程程序的响应中将只会写入runRet, runInfo, => $runRet, $runInfo。<br>
   * 			（还是根据ninfo.endCodeType的值来确定具体的endCode）
   * 	（3）>0：那么流程程序的响应中的code将会被指定是一个正数。但是要注意，不能和预定义的<br>
   * 			冲突。<br>
   */
  public int endCodeType = 0;
  
  /**
   * runInfo信息返回。<br>
   * 回复在easyflow引擎的从源的节点处的"$runInfo"省缺流程变量中。
   */
  public final StringBuffer runInfo = new StringBuffer();
  
  /**
   * 错误信息返回。
   */
  protected final StringBuffer errInfo = new StringBuffer();
  
  /**
   * 自增长的编号。
   */
  public final int runtimeActId;
  /**
   * Static counter behind runtimeActId: the first activity constructed gets 1, the next 2, and so
   * on.
   */
  private static int runtimeActIdPointer = 0;
  /**
   * Read once when the class loads; together with SGlobal.debugLogEnable it gates the success
   * debug lines in both commit paths.
   */
  public static final boolean logActSeizeCommit = PubConfig.getConfig().isLogActSeizeCommit();

  public AbstractAgentRuntimeActivity(){
    runtimeActId = ++runtimeActIdPointer;
  }

/**
 * Resets the per-run lists, runRet and ninfo so the object can be reused; errInfo, endCodeType,
 * the binding maps and the cached summaries keep their values.
 */
public void clear(){
	requestVarList.clear();
	updateVarList.clear();
	responsedVarList.clear();
	failedVarList.clear();
	runRet="";
	ninfo=null;
	
	// runInfo is final, so it is emptied in place instead of being replaced.
	runInfo.setLength(0);
}

/**
 * 确定Activity是被分配给了符合的workspace类型。
 * @return
 */
public abstract boolean isAgentWorkspaceLegal(AbstractAgentWorkspace theWorkspace);

public abstract boolean cancelRunning();

//  ---------------------------------------- logged vars to wflog ----------------- 

  protected final Queue<WflogNodeBindI> blogNodeBindIs = new LinkedList<WflogNodeBindI>();
  /**
   * Output bindings handed to logNodeFinish; blogNodeBindIs is the input counterpart given to
   * logNodeStart.
   */
  protected final Queue<WflogNodeBindO> blogNodeBindOs = new LinkedList<WflogNodeBindO>();
  /**
   * 在异步流程中，设置了该标志。<br>
   * 该标志记录待分析的路线路径serial值。<br>
   */
  protected long origRuntimePathSerial = 0;
  /**
   * Set only by blogActStart when blog logging is on and the start call succeeds; while it is
   * null, blogActFinish does nothing.
   */
  protected WflogNodeTrail blogNodeTrail = null;

  //  ---------------------------------- subject and activity managements -----------------------
  
  public void init(AbstractAgentWorkspace container, AbstractAgentRuntimeSubject agentRuntimeSubject, NInfo ninfo){
    this.workSpace = container;
    this.agentRuntimeSubject = agentRuntimeSubject;
    this.ninfo = ninfo;
    // Needs a non-null ninfo, because createPrivateLog reads ninfo.sum_in() for the log prefix.
    this.log=createPrivateLog(agentRuntimeSubject, ninfo);
  }

  
  /**
   * @return the bweClientApi
   */
  protected BweClientApi getBweClientApi() {
    return workSpace.bweClientApi;
  }


  /**
   * getVar(xxx), 并且设置到updateVarList, 
   */
  public abstract void setRequestVars();
  
  /**
   * 在此获取到流程变量。
   */
  public abstract boolean fetchRequestVars();
  
  /**
   * 1）在此设置好环境
   */
  public abstract void buildEnv();
  
  /**
   * 2）在此，检测环境是否符合调用条件。
   */
  public abstract boolean checkEnvExceutable();
  
  /**
   * 3）在此执行，并且自动设置好要返回的流程变量。<br>
   *   \* 所返回的流程变量，可能有多组，那么其各自的作用范围将在
   *      commitRemoteTask()时，（或提交前）被指定。<br>
   *   \* 所返回的流程变量，可能是针对Activity，Place, Transition等对象，
   *      这些变量将被记录在各自的路线上。那么在执行路线的case验证的时候，
   *      将会被检测到。<br>
   */
  public abstract void runActivity();
  
  /**
   * <ol>
   * <li>强制性：不得在此方法中被commitMe()系列方法。</li>
   * <li>可选性：进行进一步信息设置。例如回复信息设置等。
   * </ol>
   * @param properties
   * @param paramsMap
   */
  public abstract SRDU callBackProcedure(WfProperties properties, HashMap paramsMap);

  public NInfo getNinfo() {
    return ninfo;
  }


  /**
   * 以当前的runRet、runInfo提交；出现异常时记录日志并返回false。
   * @return
   */
  public boolean commitMeX(){
    try {

      // Any exception from the commit, including one thrown by the beforeCommit hooks, is logged
      // with the route summary and turned into false.
      return commitMe(runRet, runInfo.toString());
    }catch(Exception ex){
      String msg = "commitMeX error on <"+ ninfo.summary() + ">:"
                    + ex.toString();
      this.log.error(msg);
    }
    return false;
  }

  /**
   * commitMe的双重含义:<br>
   * （1）从数据库，读出NInfo， 执行这个Activity，并且回复流程变量到数据库;<br>
   * （2）在RemoteSubTask的环境下，当调用fetchRemoteOutputVarNames后，还必须将要返回的<br>
   *   流程变量，committed到数据库上去.<br>
   * @return
   */
  public boolean commitMe(){
    // Sends the current runRet field and runInfo text; the runRet field itself is never changed by
    // the commit, only copied into updateVarList.
    return commitMe(runRet,runInfo.toString());
  }
  
  /**
   * 把流程变量提交到EasyFlow引擎中。<br>
   * <ul><li>注意：事先应当设置下列环境：<ul>
   * <li>runInfo=runRet=updateVarList.setProp("$runInfo",? runInfo);
   * <li>依据需要的流程变量
   *</ul></ul><br> 
   * ，自定义的流程变量;其他额外的设置 ;
   * @param runRet01
   * @param runInfo01Format
   * @param args
   */
  public void commitMe(String runRet01, String runInfo01Format, Object ...args ){
    String runInfo01;
    try{
      // A failure in beforeCommitAct or in formatting (e.g. "%d" given a String) leaves runInfo01
      // empty, and the commit still goes ahead.
      workSpace.beforeCommitAct(this);
      // Example: format "%s took %d ms" with args "job", 42 gives "job took 42 ms".
      runInfo01 = new Formatter().format(runInfo01Format, args).toString();
    } catch(Exception e){
      runInfo01 = "";
    }
    commitMe(runRet01, runInfo01);
  }
  
  /**
   * Long.MAX_VALUE until a commit is queued for retry; it is then set to the current time plus
   * 600000 ms (10 minutes).
   */
  private long deadline_4_commit_try = Long.MAX_VALUE;
  /**
   * 该方法是一个延迟试验的业务过程。<br>
   * 
   * 在本方法中，则开始调用commitRemoteTask()方法；<br>
   * @return 最终是否成功。
   */
  boolean commitMe_delayMode(){

    // Repeats the engine call with the updateVarList, write-back values and failedVarList already
    // prepared by the earlier commitMe; neither beforeCommit nor beforeCommitAct runs again.
    Ret commitRet = workSpace.bweClientApi.commitRemoteTask(ninfo.flowId, ninfo.instanceId, 
        ninfo.pathID, ninfo.nodeId, workSpace.app.localInfo.getMyIpAddr(), 
        workSpace.app.getAppName(),
        updateVarList, 
        runtimeBindedPropertyValues_toWriteBack,
        failedVarList
    );

    switch (commitRet.getRetVal()) {
    // Dying path: only logged, and control leaves through the final return false, with no
    // afterCommit and no blog finish.
    case 11:
      {
        log.info("commitRemoteTask but path is dying: (%s-%d,%d,%s)",
            instanceSummary==null ? ninfo.flowId : instanceSummary.flowName,
                ninfo.instanceId, ninfo.pathID, ninfo.nodeName);
      }
      break;
    case 0:
    // Success is the only case that returns true here and the only one that calls afterCommit.
    case 1:
      if(logActSeizeCommit&&SGlobal.debugLogEnable){
        log.debug("commitRemoteTask ok. on (%s-%d,%d,%s)",
            instanceSummary==null ? ninfo.flowId : instanceSummary.flowName,
                ninfo.instanceId, ninfo.pathID, ninfo.nodeName);
      }
      
      afterCommit(commitRet);

      try{
        blogActFinish();
      }catch(Exception ex){}
      return true;

    // Every other code, -3 included, is logged and gives false; nothing is queued again from here.
    default:
    {
      log.error("commit failure : " + Wftool.overviewObjectFields(this)
      + "\nerrInfo:" + commitRet);
      return false;
    }      

    }

    return false;
  }
  
  /**
   * 设置runRet、runInfo后提交；未知的失败结果会加入待重试的提交任务中。
   * @param runRet01
   * @param runInfo01
   * @return
   */
  public boolean commitMe(String runRet01, String runInfo01){
      // Stored under "runRet" and "runInfo" in updateVarList; blogActFinish later reads these two
      // keys back.
      this.updateVarList.setProp("runRet", runRet01);
      this.updateVarList.setProp("runInfo", runInfo01);
      // Cleared before the call so the list reflects only this commit attempt.
      this.failedVarList.clear();
      
      // The activity's own hook runs before the workspace hook, so the workspace sees whatever
      // beforeCommit set.
      this.beforeCommit();
      workSpace.beforeCommitAct(this);

     Ret commitRet = workSpace.bweClientApi.commitRemoteTask(ninfo.flowId, ninfo.instanceId, 
          ninfo.pathID, ninfo.nodeId, workSpace.app.localInfo.getMyIpAddr(), 
          workSpace.app.getAppName(),
          updateVarList, 
          runtimeBindedPropertyValues_toWriteBack,
          failedVarList
      );

      switch (commitRet.getRetVal()) {
      // Codes 11, 0, 1 and -3 all close the blog trail and then break out to afterCommit; only the
      // default case skips it.
      case 11:
        {
          log.info("commitRemoteTask but path is dying: (%s-%d,%d,%s)",
              instanceSummary==null ? ninfo.flowId : instanceSummary.flowName,
                  ninfo.instanceId, ninfo.pathID, ninfo.nodeName);
          try{
            blogActFinish();
          }catch(Exception ex){}
          
        }
        break;
      case 0:
      case 1:
        if(logActSeizeCommit&&SGlobal.debugLogEnable){
          log.debug("commitRemoteTask ok. on (%s-%d,%d,%s)",
              instanceSummary==null ? ninfo.flowId : instanceSummary.flowName,
                  ninfo.instanceId, ninfo.pathID, ninfo.nodeName);
        }
        
        try{
          blogActFinish();
        }catch(Exception ex){}
        
        break;
      // Given up: the failure is logged and the trail closed, but the activity is not queued for
      // another try.
      case -3:
      {
        log.error("commit failure(放弃再提交) : " + Wftool.overviewObjectFields(this)
                  + "\nerrInfo:" + commitRet.getInfoString());
        
        try{
          blogActFinish();
        }catch(Exception ex){}
        
      }
      break;

      default:
      {
        log.error("commit failure : " + Wftool.overviewObjectFields(this)
                  + "\nerrInfo:" + commitRet);
        // Example: with nowTime at 1000000 ms, the retry deadline becomes 1600000 ms.
        deadline_4_commit_try = Timetool.nowTime+10L*60*1000;
        // Returns before afterCommit, matching the afterCommit contract that queued commits are
        // excluded.
        workSpace.appendCommitTask(this);
        return false;
      }      

      }

      afterCommit(commitRet);
      // The outcome follows Ret.isRetSuccess rather than the switch, so the return value for 11
      // and -3 depends on that method.
      return commitRet.isRetSuccess();
  }

  public boolean commitMeSuccess(){
    return commitMe("success", runInfo.toString());
  }
  public boolean commitMeFailure(){
    return commitMe("failure", runInfo.toString());
  }
  
  /**
   * 获得实例信息.
   * @return
   */
  public InstanceSummary getInstanceSummary(){
    // Only a non-null result is cached; after a failed lookup every call asks the engine again and
    // adds to errInfo.
    if(this.instanceSummary!=null)
      return this.instanceSummary;

    instanceSummary = workSpace.bweClientApi.getInstanceSummary(this.ninfo.instanceId, errInfo);
    return instanceSummary;
  }
  
  /**
   * 获得节点信息概要。（在提交完成之后执行才有意义，否则输入还是有效的；）
   */
  public WfNodeSummary getNodeSummary(){
    this.getInstanceSummary();
    if(this.instanceSummary==null){
      this.log.error("Since getInstanceSummary() failed, getNodeSummary ignored on <%s>. ", this.ninfo.toString());
      return null;
    }
    
    // Checks the wf-base connection before using wfBaseClientApi; the summary is keyed by the
    // instance's flowId and saveSerial plus this node's id.
    workSpace.app.checkWfBaseConnection(false);
    this.nodeSummary = workSpace.app.wfBaseClientApi.getNodeSummary(this.instanceSummary.flowId,
        this.instanceSummary.saveSerial, ninfo.nodeId, this.errInfo);
    return this.nodeSummary;
  }

  /**
   * 获取用户写的流程图节点的标注。
   * @return
   */
  protected String getProperty_Note(){
    InstanceSummary isum = this.getInstanceSummary();
    if(isum==null){
      this.log.error("Since getInstanceSummary() failed, getProperty_Note ignored on <%s>. ", this.ninfo.toString());
      return null;
    }
    // Reads the node property named "note" from the same flowId/saveSerial version that
    // getNodeSummary uses.
    Object val = workSpace.app.wfBaseClientApi.getNodePropertyVal(
        isum.flowId, isum.saveSerial, ninfo.nodeId, "note", this.errInfo );
    return Toolfunc.toStringX(val);
  }
  

  
  protected abstract I_BlogBean getBLogBean();

  protected abstract int getBLogParserId();
  protected Jaxbtool getBLogJaxbtool() {
    return workSpace.getJaxbtool();
  }

  protected void blogActStart(){

    // With blog logging off no trail is created, so blogActFinish later returns at once.
    if (!SGlobal.blogEnable)
      return;
    
    try {
      this.getBLogJaxbtool();
      String summary = (this.getBLogBean()==null) ? "" : this.getBLogBean().summary();
      
      // The trail carries the executor id, parser id, route, origRuntimePathSerial, the queued
      // input bindings and the responded variables.
      this.blogNodeTrail = workSpace.getBlogTool().logNodeStart(
          workSpace.app.getProcessBean().getExecutorId(),
          this.getBLogParserId(), this.ninfo,
          this.origRuntimePathSerial,
          this.blogNodeBindIs, this.responsedVarList);
      
    } catch (Exception ex) {
      // On failure the trail stays null, so the matching finish is skipped without any further
      // error.
      this.log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
    }
    
  }
  
  boolean logFinish_execeutedFlag = false;

  /**
   * Finishes the trail blogActStart made (none with blog logging off) with the committed runRet
   * and runInfo and writes the output bindings; every caller ignores its exceptions.
   */
  protected void blogActFinish(){
    if (this.blogNodeTrail == null)
      return;
    // The bean is marshalled only when a Jaxbtool is available; otherwise null is passed.
    Jaxbtool t = this.getBLogJaxbtool();
    I_BlogBean b = this.getBLogBean();
    workSpace.getBlogTool().logNodeFinish(this.blogNodeTrail, updateVarList.getPropValAsString("runRet", ""),
        updateVarList.getPropValAsString("runInfo", ""), t == null ? null : t.zipMarshal(b),
        b == null ? "" : b.summary(), this.blogNodeBindOs, this.endCodeType);
  }

  /**
   * 返回null 来表示获取流程变量值,欲获取失败.
   * @param varExpr
   * @return
   */
  protected Object fetchBindingFlowVar(String varExpr){
    try {
      // An expression that is not a binding is a literal and is returned unchanged.
      boolean bindingFlag = Wftool.isBindingExpress(varExpr);
      if (!bindingFlag) {
        return varExpr;
      }
      
      String bindVarName = Wftool.parsePropBindTarget(varExpr);
      if (bindVarName == null) {
        this.log.error("parsePropBindTarget error: %s. HttpFormControlBean failure.",
            varExpr);
        return null;
      }
      
      Ret ret = new Ret();
      // Reads the bound variable in the scope of this activity's flow, instance, path and node; a
      // successful read of a null value also returns null.
      Object v = workSpace.bweClientApi.getVarValue(ninfo.flowId, ninfo.instanceId, ninfo.pathID, ninfo.nodeId, bindVarName, ret);
      if(ret.isRetSuccess())
        return v;
      
      this.log.error("getVarValue error: %s.", varExpr);
      return null;
    }catch(Exception ex){
      log.error(Toolfunc.getCallLocation(ex.getStackTrace())
          + ":" + ex.getMessage(), ex);
      return null;
    }
  }
  
  /**
   * 与workspace.beforeCommitAct()的差别:<br>
   * 前者是应用于模板级别的重调，而本方法属于流程级别上的。
   */
  public abstract void beforeCommit();
  /**
   * 此方法被处在：<br>
   * 1)commit返回后（加入到待重试的提交任务的情况除外）。<br>
   */
  public abstract void afterCommit(Ret commitRet);
  
  
  /**
   * 此为唯一工作线程的Workspace，可以从中获取一些服务特殊的关联。
   */
  public AbstractAgentWorkspace getWorkspace() {
    return workSpace;
  }
  
  protected Log createPrivateLog(AbstractAgentRuntimeSubject agentRuntimeSubject, NInfo ninfo){
    // Example: a sum_in() of "flowA/7" gives the prefix "[flowA/7]:".
    String privateLeadingStr = "[" + ninfo.sum_in() + "]:";
    return new BcaLogWithLeadingStr(privateLeadingStr);
  }
  
  protected void setSubjProp(String propKey, Object val){
    // Prefixes the key with the subject name: subjectName "printer" and propKey "state" give
    // "printer.state".
    this.updateVarList.setProp(this.ninfo.subjectName+'.'+propKey, val);
  }

  public long getDeadline_4_commit_try() {
    return deadline_4_commit_try;
  }
  
  

  
}
