/*
 * Provides the single business logger for the engine. It seeds the instance id and original path
 * serial counters from the log tables, queues instance start rows and finish updates on the base
 * thread's queues, and starts a BLogTool together with the thread. init must run before start,
 * because start uses the BLogTool that init creates. The per-loop and cleanup hooks do no work
 * here.
 */
package com.dormelio.bwe.blog;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.api.local.BcaRapidResClientApi;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.BweDAO;
import com.dormelio.bwe.EngineManager;
import com.dormelio.bwe.WfInstance;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.impl.BLogTool;
import com.dormelio.pub.blog.po.WfLogOrigRuntimePath;
import com.dormelio.pub.blog.po.WflogInstance;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.templ.pub.I_SerialProvider;

import java.util.concurrent.atomic.AtomicLong;

import org.hibernate.Hibernate;
import org.hibernate.Session;

/**
 *<br/> 不负责数据清理工作！
 *
 */
public class Blog_onBwe extends AbstractBusinessLogger implements I_SerialProvider {

	private static Blog_onBwe blog;

	private Blog_onBwe(PersistClientApi psApi){
		super(psApi);
	}
	
	/**
	 * ensure that only one is allowed!
	 */
	public static Blog_onBwe getBLog(PersistClientApi psApi){
		// The first call creates the logger with its psApi; later calls return that logger and
		// ignore their argument.
		if (blog==null) blog= new Blog_onBwe(psApi);
		return blog;
	}
	
	public boolean init(){
		// Checks the WfLogSchedule persistent class on a bcalog handle, then frees the handle
		// before the resource client is set up.
		int handle = psApi.getHandle("bcalog", ret);
		psApi.checkPoClassLoaded(handle, WfLogSchedule.class.getName(), ret);
		psApi.freeHandle(handle, ret);
		
		BcaRapidResClientApi rapidResApi = new BcaRapidResClientApi();
		//先连接一次（即使log线程未启动）
		rapidResApi.reconnectServer();
		blogTool = BLogTool.getInstance(psApi, rapidResApi);
		
		return true;
	}
	
	/**
	 * Static, so one counter serves all callers. It is only raised, through loadInitialSerial,
	 * getNextSerial and fixOrigSerialPtr.
	 */
	private static AtomicLong origPathSerial = new AtomicLong();
	final Ret ret = new Ret();

	@Override
	public long loadInitialSerial(){
		int handle = psApi.getHandle("bcalog", ret);
		String hql = String.format("select max(t.instanceId) from %s t", WflogInstance.class.getName()); 
		// Returned as the starting serial, and stays 0 when the instance log table has no rows.
		int instIdPtr=0;
		try {

			Number n =  (Number) psApi.hqlQuery_uniqueResult(handle, hql, ret);
			if (n!=null) {
				// The engine's instance id pointer is only raised here. For example, a table
				// maximum of 500 with the pointer at 300 sets it to 500, while a maximum of 200
				// leaves it at 300.
				if (n.longValue()>EngineManager.instanceIdPointer.get()){
					EngineManager.instanceIdPointer.set(n.longValue());
					log.info("EngineManager.instanceIdPointer 设置为:%s", EngineManager.instanceIdPointer.get());
				}
				instIdPtr = n.intValue();
			}
			
			// load orig serial
			hql = String.format("select max(t.origPathSerial) from %s t", WfLogOrigRuntimePath.class.getName()); 
			n =  (Number) psApi.hqlQuery_uniqueResult(handle, hql, ret);
			if (n!=null && n.longValue()>origPathSerial.get()){
				origPathSerial.set(n.longValue());
				log.info("origPathSerial 设置为:%s", origPathSerial.get());
			}
			
		} finally {
			// The handle is freed even when a query throws.
			psApi.freeHandle(handle, ret);
		}
		return instIdPtr;
	}
	
	//其实并不需要锁住origPathSerial
	@Override
	public long getNextSerial(){
		// Each call returns one more than the last value handed out or loaded, so a loaded maximum
		// of 41 makes the next serial 42.
		return origPathSerial.incrementAndGet();
	}

	@Override
	public boolean cleanWorkSpace() {
		StringBuffer sb = new StringBuffer();
		return true;
	}
	private boolean updateFinishedOrders(Session session){
		return true;
	}


	@Override
	public void onThreadStart() {
		StringBuffer sb = new StringBuffer();

	}

	@Override
	public void onThreadLoop(int session_IgnoreForLogProject) {
	}

	@Override
	public void onThreadEnd() {
		//最后清理一次
		cleanWorkSpace();
	}
	
	public void logInstanceCreating(WfInstance inst, int instId, String flowName, String flowLabel) {
		StringBuffer sb = new StringBuffer();
		// Builds a Running instance row stamped with the current time and the instance's level,
		// parent and top ids. The logger thread saves it later.
		WflogInstance po = new WflogInstance(inst.instanceId, BLogConst.ExecState.Running.toString()
				, inst.fvb.getFlowName(), inst.fvb.getFlowNode().getPropValAsString("func")
				, Timetool.getSysTimestamp(), null, 0, inst.instLevel,inst.parentInstId, inst.topInstId
				);
		this.newOrdersFifo.add(po);
	}

	public void logInstanceDestroy(int instId, int totalHits) {
		StringBuffer sb = new StringBuffer();
		
		// The finish update is queued and runs later on the logger thread, binding the destroy
		// time, the hit count and the instance id in that order.
		String hql = String.format("update %s t set t.state='%s', t.destroyTime=?, t.totalNodeHits=? where t.instanceId=?"
				, WflogInstance.class.getName(), BLogConst.ExecState.Finished.toString());
		
		HqlParameters hqlParas = new HqlParameters();

		hqlParas.addParameter(Hibernate.TIMESTAMP, Timetool.getSysTimestamp());
		hqlParas.addParameter(Hibernate.INTEGER, totalHits);
		hqlParas.addParameter(Hibernate.INTEGER, instId);

		this.updateHqlsFifo.add(new ParaBindedHql(hql, hqlParas));

		{//删除WfInstSave数据
			// This delete of the instance's saved state runs at once through BweDAO, not through
			// the queue.
			hql = String.format("delete %s t where t.instId=%d", WfInstSave.class.getName(), instId);
			BweDAO dao = BweDAO.getInst();
			dao.runHql(new ParaBindedHql(hql, null));
		}
	}

	/**
	 * 修正origPathSerial，以保证其始终是用过的最大值<br/>
	 * <b>注意：origPathSerial是一个根据路径的属性，不是根据实例的属性！</b><br/>
	 * @param origSerial<br/>
	 * @return 修正后的origPathSerial<br/>
	 */
	public long fixOrigSerialPtr(long origSerial) {
		// With the counter at 10, passing 15 sets it and returns 15, while passing 7 leaves it
		// unchanged and returns 10.
		if (origSerial>origPathSerial.get()){
			origPathSerial.set(origSerial);
			return origSerial;
		} else return origPathSerial.get();
	}

	public BLogTool getBlogTool() {
		return blogTool;
	}
	
	@Override
	public synchronized void start(){
		super.start();
		// blogTool is only set by init, so init must have run before start.
		blogTool.start();
	}
	private BLogTool blogTool ;

}
