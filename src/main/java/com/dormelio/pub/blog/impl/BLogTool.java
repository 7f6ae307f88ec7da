/*
 * Singleton worker thread that writes workflow business-log records through a persistence client
 * bound to one fixed alias. Construction checks that the log PO classes are loaded, then caches
 * display names for period units and execution states plus every parser registration.
 * logNodeStart, logNodeFinish and the addTo methods query synchronously but defer writes by
 * putting POs or HQL updates on three concurrent queues, which run drains every 50 ms once the
 * thread is started. Most persistence calls are bracketed by getHandle and freeHandle on the same
 * alias.
 */
package com.dormelio.pub.blog.impl;

import com.dormelio.agent.timer.log.po.WfLogSchPeriod;
import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.api.local.BcaRapidResClientApi;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.po.WfLogExecState;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.blog.po.WfLogOrigRuntimePath;
import com.dormelio.pub.blog.po.WflogInstance;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.blog.po.WflogNodeProp;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.blog.po.WflogParserReg;
import com.dormelio.pub.db.HqlBean;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.NInfo;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.RemoteException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.hibernate.Hibernate;

/**
 * BusinessLogManager的工具。<br>
 * 采用队列机制，让记录维护的工作在独立线程中处理，和BusinessLog的本身维护分离开。
 * 
 */
public class BLogTool extends Thread {
	static final Log log = LogFactory.getLog();

	/**
	 * Created lazily by getInstance.
	 */
	private static BLogTool instance = null;

	private final PersistClientApi psApi;
	private final BcaRapidResClientApi rapidResApi;
	/**
	 * Shared result holder used by the constructor steps, logNodeStart's queries and savePojoSyn,
	 * so each call overwrites the previous outcome.
	 */
	final Ret ret = new Ret();

	/**
	 * wfinit runs before loadBasicBeans so the PO classes are checked before they are queried.
	 */
	private BLogTool(PersistClientApi psApi, BcaRapidResClientApi rapidResApi) {
		this.psApi = psApi;
		this.rapidResApi = rapidResApi;
		wfinit();
		loadBasicBeans();
	}
	
	public PersistClientApi getPsApi() {
		return psApi;
	}
	
	/**
	 * BCA环境在使用前的初始化步骤，检查日志所用的PO类是否已加载。
	 * 
	 */
	private boolean wfinit() {
		// These checks run only when assertions are enabled.
		assert psApi != null;
		assert psApi.isReady();
		// Nothing written to ret is inspected here, and the method returns true whatever
		// checkPoClassLoaded reports.
		int handle = psApi.getHandle(alias, ret);

		psApi.checkPoClassLoaded(handle, getEmbededPoClasses(), ret);
		
		psApi.freeHandle(handle, ret);
		return true;
	}
	
	/**
	 * wfinit checks exactly these eleven classes.
	 */
	public String[] getEmbededPoClasses() {
		return new String[] { WfLogSchPeriod.class.getName(),
			WfLogExecState.class.getName(),
			WflogInstance.class.getName(),
			WfLogNodePrepare.class.getName(),
			WfLogOrigRuntimePath.class.getName(),
			WflogNodeTrail.class.getName(),
			WflogNodeProp.class.getName(),
			WflogParserReg.class.getName(),
			WflogNodeBindI.class.getName(),
			WflogNodeBindO.class.getName(),
			LogFtrailReg.class.getName()};
	}
	
	/**
	 * Falls back to the key itself, so an unknown code "x" comes back as "x".
	 */
	public String getPeriodName(String key) {
		String name = periodUnitPool.get(key);
		return name==null ? key : name;
	}
	
	public String getExecStateName(String key) {
		String name = execStatePool.get(key);
		return name==null ? key : name;
	}	
	
	public static BLogTool getInstance(PersistClientApi psApi,BcaRapidResClientApi rapidResApi) {
		// Arguments matter only on the first call; later calls return that instance and ignore
		// them.
		if(instance==null)
			instance = new BLogTool(psApi, rapidResApi);
		return instance;
	}

	/**
	 * Field initializers run before the constructor body, so these maps exist when loadBasicBeans
	 * fills them.
	 */
	private final Map<String,String> periodUnitPool = new HashMap<String,String>();
	private final Map<String, String> execStatePool = new HashMap<String,String>();
	private final Map<Integer, WflogParserReg> logParserRegPool = new HashMap<Integer,WflogParserReg>();
	
	/**
	 * 载入基础数据,以获取他们的描述字符串。
	 */
	private void loadBasicBeans() {
		int handle = psApi.getHandle(alias, ret);
		// Assumes the alias always yields a positive handle.
		assert handle > 0;
		//PERIODUNIT
		String hql = String.format("from %s t",WfLogSchPeriod.class.getName());
		List<WfLogSchPeriod> datas01 = psApi.hqlQuery(handle, hql, ret);
		for(WfLogSchPeriod d : datas01) {
			periodUnitPool.put(d.getPeriodCode(), d.getPeriodName());
		}
		//EXECSTATE
		hql = String.format("from %s t",WfLogExecState.class.getName());
		List<WfLogExecState> datas02 = psApi.hqlQuery(handle, hql, ret);
		for(WfLogExecState d : datas02) {
			execStatePool.put(d.getState(), d.getStateName());
		}
		//parsers
		hql = String.format("from %s t",WflogParserReg.class.getName());
		List<WflogParserReg> datas03 = psApi.hqlQuery(handle, hql, ret);
		for(WflogParserReg d : datas03) {
			logParserRegPool.put(d.getParserId(), d);
			// Keeps the highest stored parser id so regLogBeanParser starts counting above it;
			// with ids 3 and 7 loaded it ends at 7.
			parserIdPointer = Math.max(parserIdPointer,d.getParserId());
		}
		psApi.freeHandle(handle, ret);
	}
	
	/**
	 * 为log记录过程,对WfLog的记录维护.
	 */
	@Override
	public void run() {
		// A separate Ret keeps this thread's results apart from the shared ret that callers use.
		Ret ret01 = new Ret();
		while (true) {
			try {
				// An interrupt only cuts the sleep short; it does not stop the loop.
				sleep(50);
			} catch (InterruptedException ex) {
			}
			// Each pass drains saves, then HQL updates, then field updates, so a record queued for
			// saving in logNodeStart is written before the counter updates and field updates
			// queued for it later.
			if (!saveQueue.isEmpty()) {
				int handle = psApi.getHandle(alias, ret01);
				try {
					// Polling until empty also writes items added while the drain runs; a failed
					// save is only logged, and that PO is not re-queued.
					for (Object pojo = saveQueue.poll(); pojo != null; pojo = saveQueue.poll()) {
						psApi.updatePo(handle, PoUpdateAction.Save, pojo, ret01);
						if (!ret01.isRetSuccess()) {
							log.error("savePo<%s>=<%s>", pojo, ret01);
						}
					}
				} catch (Exception ex) {
					// An exception ends this batch; anything left in the queue waits for the next
					// pass.
					log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
				} finally {
					psApi.freeHandle(handle, ret01);
				}
			}
			if (!hqlQueue.isEmpty()) {
				int handle = psApi.getHandle(alias, ret01);
				try {
					for (HqlBean hbean = hqlQueue.poll(); hbean != null; hbean = hqlQueue.poll()) {
						psApi.hqlUpdate(handle, hbean.getHql(), hbean.getP(), ret01);
						if (!ret01.isRetSuccess()) {
							log.error("hqlUpdate<%s>=<%s>", hbean, ret01);
						}
					}
				} catch (Exception ex) {
					log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
				} finally {
					psApi.freeHandle(handle, ret01);
				}
			}
			if (!updateQueue.isEmpty()) {
				int handle = psApi.getHandle(alias, ret01);
				// Polled before the try so the catch can log the PO that failed.
				Object pojo = updateQueue.poll();
				try {
					for (; pojo != null; pojo = updateQueue.poll()) {
						psApi.updatePo(handle, PoUpdateAction.Update, pojo, ret01);
						if (!ret01.isRetSuccess()) {
							log.error("updatePo<%s>=<%s>", pojo, ret01);
						}
					}
				} catch (Exception ex) {
					log.error(ex.getMessage() + ':' + pojo, ex);
				} finally {
					psApi.freeHandle(handle, ret01);
				}
			}
		}
	}

	/**
	 * Every handle and saveEx call in this class uses this alias.
	 */
	private static final String alias = "bcalog";
	public String getAlias() { return alias; }
	
	/**
	 * Its initializer runs before the constructor body, so the maximum set by loadBasicBeans is
	 * not reset to 0.
	 */
	int parserIdPointer = 0;
	/**
	 * Returns without change when an active registration already exists for this subject template
	 * and activity.
	 */
	public void regLogBeanParser(NInfo ninfo,String beanClassName,String jaxbIndexPkg,String logViewerClass) {
		Ret ret01 = new Ret();
		int handle = psApi.getHandle(alias, ret01);
		try {
			//0.是否被注册过
			String hql = String.format("select count(*) from %s t where t.subjTemplId=? and t.actTemplId=? and t.activeFlag=?"
					,WflogParserReg.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.STRING,ninfo.subjectTemplateId);
			p.addParameter(Hibernate.STRING,ninfo.activityId);
			p.addParameter(Hibernate.BOOLEAN,true);
			Number o = (Number)psApi.hqlQuery_uniqueResult(handle, hql, p, ret01);
			if(o!=null && o.intValue() !=0) return; //已注册。
			
			//1.保存新的解析器注册，直到取得可用的ID。
			WflogParserReg reg = new WflogParserReg(0,ninfo.subjectTemplateId,ninfo.activityId,"",
					beanClassName,jaxbIndexPkg,"",logViewerClass,true);
			// Tries ids upward while the save fails because the id is taken. For example, with a
			// highest loaded id of 7 it tries 8, then 9.
			do {
				parserIdPointer ++;
				reg.setParserId(parserIdPointer);
				psApi.updatePo(handle, PoUpdateAction.Save, reg, ret01);
				// A failed save stops the loop only when the id is free, so the failure had some
				// other cause; if the id exists, the next id is tried.
				if(ret01.isRetSuccess()==false && !parserIdTaken(handle, parserIdPointer)) {
					log.error("regLogBeanParser<%s>=<%s>", reg, ret01);
					return;
				}
			}while(ret01.isRetSuccess()==false);
			// The cache is updated only after a successful save.
			logParserRegPool.put(reg.getParserId(),reg);
			return ;
		}catch(Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}finally {
			psApi.freeHandle(handle, ret01);
		}
	}
	
	/**
	 * Uses a fresh Ret so this query does not overwrite ret01, which the loop condition in
	 * regLogBeanParser reads.
	 */
	private boolean parserIdTaken(int handle, int parserId) {
		String hql = String.format("select count(*) from %s t where t.parserId=?",
				WflogParserReg.class.getName());
		HqlParameters p = new HqlParameters();
		p.addParameter(Hibernate.INTEGER, parserId);
		Number n = (Number)psApi.hqlQuery_uniqueResult(handle, hql, p, new Ret());
		return n != null && n.intValue() != 0;
	}

	/**
	 * Returns the cache map itself, not a copy.
	 */
	public Map<String, String> getExecStatePool() {
		return execStatePool;
	}

	public WflogParserReg getLogParserReg(int parserId) {
		return logParserRegPool.get(parserId);
	}

	final Map<Integer,WflogInstance> instLogs = new HashMap<Integer,WflogInstance>();
	
	public WflogInstance queryInstanceLog(int instId) {
		Ret ret01 = new Ret();
		int handle = psApi.getHandle(alias, ret01);
		try {
			String hql = String.format("from %s t where t.instanceId=%d",WflogInstance.class.getName(),instId);
			WflogInstance o = (WflogInstance)psApi.hqlQuery_uniqueResult(handle, hql, ret01);
			// A found instance is also cached in instLogs by its instance id.
			if(o!=null) instLogs.put(o.getInstanceId(), o);
			return o;
		}finally {
			psApi.freeHandle(handle, ret01);
		}
	}
	
	/**
	 * 按主题模板和活动查找已注册的解析器ID，未找到时返回0。
	 */
	public int getLogParserId(NInfo ninfo) {
		// Scans every cached registration, including inactive ones, and returns the first match;
		// with none it gives 0.
		for(WflogParserReg parser : logParserRegPool.values()) {
			if(parser.getSubjTemplId().equals(ninfo.subjectTemplateId) && parser.getActTemplId().equals(ninfo.activityId)) {
				return parser.getParserId();
			}
		}
		return 0;
	}
	
	private final Queue saveQueue = new ConcurrentLinkedQueue();
	private final Queue<HqlBean> hqlQueue = new ConcurrentLinkedQueue<HqlBean>();
	private final Queue updateQueue = new ConcurrentLinkedQueue();

	/**
	 * 节点开始.
	 * 
	 * @param executorId
	 * @param parserId
	 * @param ninfo
	 * @param origPathSerial
	 * @param blogNodeBindIs
	 *            来自上层的变量绑定.
	 * @param responsedVarList
	 *            上层返回值中包含的变量实例列表.
	 * @return 节点记录，取不到日志序号时为null。
	 */
	public WflogNodeTrail logNodeStart(int executorId, int parserId, NInfo ninfo, 
			long origPathSerial, Queue<WflogNodeBindI> blogNodeBindIs, WfProperties responsedVarList) {
		// Fails before any query when the instance was built without a rapid resource client.
		if (rapidResApi == null)
			throw new RuntimeException("rapidResApi not inited.");

		//0.查找等待中的节点记录，存在则更新为运行状态，否则新建。
		String hql = String.format("from %s t where t.origPathSerial=%d and t.state='%s' and t.flowId=%d and t.nodeName=?",
				WflogNodeTrail.class.getName(),origPathSerial,
				BLogConst.ExecState.Waiting,ninfo.flowId);
		// Only the node name is bound as a parameter; the serial, state and flow id are formatted
		// into the HQL text.
		HqlParameters np = new HqlParameters();
		np.addParameter(Hibernate.STRING,ninfo.nodeName);
		HqlBean hbean = new HqlBean(hql,np);
		WflogNodeTrail t = (WflogNodeTrail)hqlQuery_uniqueResult(hbean, ret);
		// A waiting trail for the same path, flow and node is reused and moved to Running;
		// otherwise a new serial is taken.
		if(t==null) {
			//1.取得新的节点日志序号
			long nodeLogSerial = rapidResApi.getNextLogSerial();
			// A serial of -1 means none was available; nothing is queued and the caller gets null.
			if (nodeLogSerial == -1)
				return null;
			t = new WflogNodeTrail(nodeLogSerial, parserId, origPathSerial, BLogConst.ExecState.Running.toString(),
					ninfo.instanceId, ninfo.flowId,
					"", "", ninfo.nodeName, "", ninfo.activityId, "",
					"", "",
					new byte[0], "", null, "",
					"", Timetool.getSysTimestamp(), 0, 0, "", "", 0);
			saveQueue.add(t);
		}else {
			t.setState(BLogConst.ExecState.Running.toString());
			t.setFactExecTime(Timetool.getSysTimestamp());
			t.setParserId(parserId);
			t.setInstanceId(ninfo.instanceId);
			// Queued, not written, so the returned trail may not be in the database yet.
			updateQueue.add(t);
		}

		//2.WflogNodeProp
		hql = String.format("from %s t where t.nodeLogSerial=%d",
				WflogNodeProp.class.getName(),t.getNodeLogSerial());
		hbean = new HqlBean(hql,null);
		// hqlQuery returns null on failure, which skips this step.
		List<WflogNodeProp> list = this.hqlQuery(hbean, ret);
		if (list != null) {
			for (WflogNodeProp p : list) {
				// responsedVarList must be non-null whenever properties exist; a property missing
				// from it is read as "".
				String realVal = responsedVarList.getPropValAsString(p.getPropName(),"");
				// If the stored value is "A" and the response holds "B", the value becomes "B" cut
				// to 990 characters and an update is queued.
				if(Toolfunc.isObjectEquals(realVal, p.getValue(), true)==false) {
					p.setValue(Stringtool.leftSubstr(realVal,990));
					updateQueue.add(p);
				}
			}
		}

		// 3.WflogNodeBindI
		if (blogNodeBindIs != null) {
			for (WflogNodeBindI i : blogNodeBindIs) {
				// Each input binding is tied to this trail's serial before it is queued.
				i.setNodeLogSerial(t.getNodeLogSerial());
				i.setRuntimeValue(Stringtool.leftSubstr(i.getRuntimeValue(),990));
				saveQueue.add(i);
			}
		}
		return t;
	}

	/**
	 * 节点结束.按日志序号查找节点记录后更新。
	 * 
	 * @param blogSerial
	 *            节点日志序号.
	 * @param runRet
	 * @param runInfo
	 * @param blogBytes
	 *            被序列化的PojoBusinessLog.
	 * @param summary
	 * @param blogNodeBindOs
	 * @param endCodeType
	 */
	public void logNodeFinish(long blogSerial, String runRet, String runInfo, byte[] blogBytes, String summary,
			Queue<WflogNodeBindO> blogNodeBindOs,int endCodeType) {
		Ret ret01 = new Ret();
		// The handle is freed before delegating, because the overload only touches queues.
		int handle = psApi.getHandle(alias, ret01);
		String hql = String.format("from %s t where t.nodeLogSerial=%d",
				WflogNodeTrail.class.getName(), blogSerial);
		WflogNodeTrail nodeTrail = (WflogNodeTrail)psApi.hqlQuery_uniqueResult(handle, hql, ret01);
		psApi.freeHandle(handle, ret01);
		
		if(nodeTrail!=null) {
			this.logNodeFinish(nodeTrail, runRet, runInfo, blogBytes, summary, blogNodeBindOs,endCodeType);
		}else {
			log.warn("WflogNodeTrail <%d> not found, logNodeFinish failure.",blogSerial);
		}
	}

	/**
	 * 节点结束.更新节点记录并按结束类型累计调度的成功、失败节点数。
	 * 
	 * @param t
	 *            节点记录.
	 * @param runRet
	 * @param runInfo
	 * @param blogBytes
	 *            被序列化的PojoBusinessLog.
	 * @param summary
	 * @param blogNodeBindOs
	 * @param endCodeType
	 *            -1为失败，1为成功.
	 */
	public void logNodeFinish(WflogNodeTrail t, String runRet, String runInfo, byte[] blogBytes, String summary,
			Queue<WflogNodeBindO> blogNodeBindOs, int endCodeType) {

		//2.FactExecLen赋值.
		t.setState(BLogConst.ExecState.Finished.toString());
		Timestamp start = t.getFactExecTime();
		// Elapsed milliseconds become whole seconds, e.g. a start 90,500 ms ago gives 90; a null
		// start gives 0.
		int len = start == null ? 0 : (int)(Timetool.getSysTime() - start.getTime()) / 1000;
		t.setFactExecLen(len);
		t.setObjText(blogBytes);
		t.setRunRet(runRet);
		t.setEndCodeType(endCodeType);
		// runInfo must not be null; longer text is cut to its first 800 characters.
		if(runInfo.length()>800)
			runInfo = runInfo.substring(0, 800);
		t.setRunInfo(runInfo);
		t.setSummary(summary);

		updateQueue.add(t);

		// 3.WflogNodeBindO
		if (blogNodeBindOs != null) {
			for (WflogNodeBindO o : blogNodeBindOs) {
				o.setNodeLogSerial(t.getNodeLogSerial()); // 补全Trail.
				o.setRuntimeValue(Stringtool.leftSubstr(o.getRuntimeValue(),990));
				saveQueue.add(o);
			}
		}

		// 4.更新调度的节点计数
		String hql;
		// -1 counts a failure and 1 a success, and each moves one node out of unfinishNodes; any
		// other value leaves the schedule counters unchanged.
		switch (endCodeType) {
		case -1:
			hql = String.format("update %s t set t.failureNodes=t.failureNodes+1, t.unfinishNodes=t.unfinishNodes-1 where t.origPathSerial=%d",
					WfLogSchedule.class.getName(), t.getOrigPathSerial());
			hqlQueue.add(new HqlBean(hql,null));
			break;
		case 1:
			hql = String.format("update %s t set t.successNodes=t.successNodes+1, t.unfinishNodes=t.unfinishNodes-1 where t.origPathSerial=%d",
					WfLogSchedule.class.getName(), t.getOrigPathSerial());
			hqlQueue.add(new HqlBean(hql,null));
			break;
		default:
			break;
		}
	}

	public long getNextNodeTrailSerial(Ret ret) {
		try {
			// RemoteException yields -1, the same "no serial" value that logNodeStart checks; the
			// ret argument is never touched.
			return Long.valueOf(rapidResApi.rapi.getNextLogSerial());
		}catch(RemoteException ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
		return -1L;
	}

	public void logTrail(WflogNodeTrail t){
		saveQueue.add(t);
	}
	
	public void addToSaveQueue(Object po) {
		saveQueue.add(po);
	}

	public void addToHqlQueue(HqlBean hbean) {
		hqlQueue.add(hbean);
	}
	
	/**
	 * An exception is turned into a failure recorded in ret01 and a null result.
	 */
	public Object hqlQuery_uniqueResult(HqlBean hbean,Ret ret01) {
		int handle = psApi.getHandle(alias, ret01);
		try {
			return psApi.hqlQuery_uniqueResult(handle, hbean.getHql(), hbean.getP(), ret01);
		}catch(Exception ex){
			ret01.setFailure(ex.toString());
			return null;
		}finally {
			psApi.freeHandle(handle, new Ret()); // 释放句柄的结果不写入ret01
		}
	}
	
	public void addToUpdateQueue(WfLogSchedule n) {
		updateQueue.add(n);
	}

	/**
	 * On an exception ret is marked failed and null is returned, which logNodeStart treats as no
	 * properties.
	 */
	private List<WflogNodeProp> hqlQuery(HqlBean hbean,Ret ret) {
		int handle = psApi.getHandle(alias, ret);
		try {
			return psApi.hqlQuery(handle, hbean.getHql(), hbean.getP(), ret);
		}catch(Exception ex){
			ret.setFailure(ex.toString());
			return null;
		}finally {
			psApi.freeHandle(handle, new Ret()); // 释放句柄的结果不写入ret
		}
	}
	
	public void savePojoSyn(Object po, PoUpdateAction act) {
		// Written synchronously, bypassing the queues and handles, with the outcome left in the
		// shared ret.
		psApi.saveEx(alias, po, act, ret);
	}
}
