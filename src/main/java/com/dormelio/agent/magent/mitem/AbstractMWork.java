/*
 * Base for the agent's work items, which the work pool tracks and finishes through a commit. The
 * creating constructor copies the node's limits and context and takes a fresh id from the task
 * manager's pool; the restore constructor sets only the ids. Subclasses supply commitMe, the save
 * hooks and the pool callbacks, and call blogActFinish once the work ends. Duty checks go to the
 * time-table manager, and timeout checks go to the WorkTimeStatus that a subclass must create,
 * since nothing here sets it.
 */
package com.dormelio.agent.magent.mitem;

import com.dormelio.agent.I_BlogBean;
import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.agent.magent.MorderConst.MWorkState;
import com.dormelio.agent.magent.logbeans.ManualForm_LogBean;
import com.dormelio.agent.magent.workpool.MWorkPool;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.rd.I_RuntimeData;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.util.List;

public abstract class AbstractMWork implements Serializable, I_RuntimeData{
	public static final long serialVersionUID = 20090527L;

	/**
	 * Every item starts in Wait until a subclass or the pool changes it.
	 */
	protected MWorkState status = MWorkState.Wait;

	static final Log log = LogFactory.getLog();
	
	/**
	 * Marked transient, so these references are not serialized and stay null after deserialization
	 * until something assigns them again.
	 */
	public transient MTaskManager taskManager; 
	public transient MAgent app; //快捷，避免多余的强制转化 

	public String flowName;
	public String mserial; 
	/** 办理岗位编码 */
	public String dutyCode;
	/** 赋予此节点的 最大运行时长(q）*/
	public int     maxRunLen;    //最大运行时长(q）
	/**  赋予此节点的 座位分配等待时长(q） */
	public int     maxSeizeWait; //座位分配等待时长(q）
	/** 赋予此节点的 结果提交等待时长(q）*/
	public int     maxCommitWait;//结果提交等待时长(q）
	/** 赋予此节点的 办理时长，字符串格式，例如1H1M2S, 表示1个工时小时+1分钟+2秒钟*/
	public String  maxWorkTimeLen;//例如1H1M2S, 表示1个工时小时+1分钟+2秒钟
	public int     threadSleep;
	/** 运行数据初始化*/
	 public int      totalRunLen = 0;          /* 总运行时长(q） */
	    public int      statusRunLen  = 0;        /* 按节点状态纪录的运行时长(q） */
	    /**
	     * Left null here, so isTimeout fails unless the subclass constructor creates it, as MDelay
	     * does.
	     */
	    public WorkTimeStatus workTimeStatus = null;
	 
	public NInfo ninfo;
	
	/**
	 * Counter behind getNextRdSerial; the restore constructor seeds it so numbering continues from
	 * the saved value.
	 */
	private int rdSerial = 0 ;
	/**
	 * Pre-increments, so the first call on a new item returns 1 and a restored item continues from
	 * its saved rdSerial plus one.
	 */
	public int getNextRdSerial(){
		rdSerial ++;
		return rdSerial;
	}
	
	/**
	 * Final: set once by either constructor, from the pool for a new item or from the caller for a
	 * restored one.
	 */
	public final int     workitemID;  
	
	
	public long blogSerial = 0 ; 

	/**
	 * Converts a stored name to the enum, never returning null: an empty string or a name that is
	 * not a constant is logged as an error and yields Wait.
	 */
	public static MWorkState getMWorkState(String enumStringValue){
		try{
			if ( Stringtool.isStringEmpty(enumStringValue, false) ){
				log.error("null on %s.valueOf : %s. Forced to : %s",
						MWorkState.class.getSimpleName(),
						enumStringValue,
						MWorkState.Discard
						);	
				return MWorkState.Wait;
			}
			return MWorkState.valueOf(enumStringValue);
		}catch(IllegalArgumentException e){
			log.error("IllegalArgumentException on %s.value Of : %s. Forced to : %s \n" 
					+ "error message: %s",
					MWorkState.class.getSimpleName(),
					enumStringValue,
					MWorkState.Discard,
					e.getMessage()
			);
			return MWorkState.Wait;
		}	
	}
	
	/**
	 * True when the duty post named by dutyCode is on duty now according to the task manager's
	 * time table.
	 */
	public boolean isOnDutyNow(){
		 return taskManager.timeTableManager.isOnDutyNow(dutyCode );
	   }
	
	
	/**
	 * Passes the call to workTimeStatus, which appends the kind of timeout to timeoutType when it
	 * returns true.
	 */
	public boolean isTimeout(StringBuffer timeoutType){
		return workTimeStatus.isTimeout(timeoutType );
	    }
	
	public abstract void saveRuntimeData();
	
	public abstract void saveMWorkItemHistoryData();
	

	public abstract boolean  commitMe(MWorkState mworkStateOnCommit, 
		   String runInfo, 
		   WfProperties updateVarList, 
		    boolean forcelyCommitOnError,List<String> failedVarList, 
		  StringBuffer errInfo
		  )  ;

	/**
	 * Creating path: taskManager must be non-null with its app being an MAgent, because the id is
	 * drawn from its work pool and app is cast from it.
	 */
	public AbstractMWork(String mserial,
			MTaskManager taskManager,
			NInfo ninfo,
			I_BlogBean logBean,
			String dutyCode, 
			int maxRunLen,
			int maxSeizeWait,
			int maxCommitWait,
			String maxWorkTimeLen, 
			int threadSleep,
			String flowName, 
			long blogSerial){
		this.taskManager = taskManager;
		this.logBean = logBean;
		this.ninfo = ninfo;
		this.dutyCode = dutyCode;
		this.maxRunLen = maxRunLen;
		this.maxSeizeWait = maxSeizeWait;
		this.maxCommitWait = maxCommitWait;
		this.maxWorkTimeLen = maxWorkTimeLen;
		this.flowName = flowName;
		this.mserial = mserial; 
		this.blogSerial = blogSerial;
		this.app = (MAgent) taskManager.app;
		
		// Each new item takes the next id from the shared pool, so ids are unique within that
		// pool.
		this.workitemID  = taskManager.mworkPool.getNextWorkItemId();
		this.threadSleep = threadSleep;
	}
	
	public AbstractMWork(MTaskManager taskManager,
			int workitemID,
			int flowId,
			int saveSerial,
			int rdSerial,
			int runtimePath,
			int wfNodeId){
		// Restore path: only taskManager, workitemID and rdSerial are assigned here, and the other
		// fields keep their defaults.
		this.taskManager = taskManager;
		this.workitemID = workitemID;
		this.rdSerial = rdSerial;
	}

	protected  I_BlogBean logBean;
	
	/**
	 * Zips the log bean to bytes with the JAXB context of the log-bean package and sends it, its
	 * summary and the end code to the blog tool under blogSerial; any exception is logged and not
	 * rethrown, so a failed log write does not block a commit.
	 */
	protected void blogActFinish(String runRet, String runInfo, int endCodeType) {
		assert (logBean != null);
		try {
			Jaxbtool t = Jaxbtool.getJaxbtool(ManualForm_LogBean.class.getPackage().getName());
			byte[] blogBytes = t == null ? null : t.zipMarshal(logBean);
			String summary = logBean == null ? "" : logBean.summary();
			taskManager.getBlogTool().logNodeFinish(blogSerial, runRet, runInfo,
					blogBytes, summary, null, endCodeType);

		} catch (Exception ex) {
			log.error(ex);
		}
	}
	
	/** 见blogActFinish */
    public I_BlogBean getLogBean() {
		return logBean;
	}

	public MWorkState getStatus() {
		return status;
	}

	/**
	 * Maps a state to the numeric end code sent with the finish record: Running gives 0, Finished
	 * gives 1, and any other state gives -1.
	 */
	public int getEndCodeType(MWorkState mWorkState) {
		int endCodeType = -1;
		switch (mWorkState) {
		case Running:
			endCodeType = 0;
			break;
		case Finished:
			endCodeType = 1;
			break;

		default:
			endCodeType = -1;
			break;
		}
		return endCodeType;
	}

	public abstract void onInit(MWorkPool mWorkPool) ;
	public abstract void onRemove(MWorkPool mWorkPool) ;
	public abstract void onRestoreInit(MWorkPool mWorkPool) ;
}
