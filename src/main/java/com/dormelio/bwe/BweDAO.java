/*
 * Persistence helper for bwe, kept as one lazily created instance, that works with the embedded
 * persistence API through handles on "bca". Direct calls save, update or delete objects and store
 * instance snapshots both as a database row and as a file. HQL updates are queued instead and run
 * later by the loop in run(). Each method takes a handle and frees it when done, and the shared
 * ret field gathers status from handle calls and some queries.
 */
package com.dormelio.bwe;

import com.dormelio.agent.magent.po.WfmMorder;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.cfg.BweConfigBean;
import com.dormelio.bwe.ws.InstSerialUnit2;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class BweDAO implements Runnable{
	public static Log log = LogFactory.getLog();
	private static BweDAO inst;
	public static synchronized BweDAO getInst() {
		if(inst==null) inst = new BweDAO();
		return inst;
	}
	
	final PersistClientApi api;
	final BweConfigBean cfgBean;
	final Ret ret = new Ret();
	public final Queue<ParaBindedHql> updateHqlsFifo = new ConcurrentLinkedQueue<>();
	
	/**
	 * Needs the Bwe app and its EngineManager configuration to exist already. It checks that
	 * WfInstSave is loaded for "bca" and then hands itself to Wftool.invokeLater as the Runnable
	 * that drains the queue.
	 */
	private BweDAO() {
		Bwe app = Bwe.getApp();
		api=app.getEmbededPsApi();
		cfgBean = app.em.cfg.getCfgBean();

		int handle = api.getHandle("bca",ret);
		api.checkPoClassLoaded(handle, new String[] {
				WfInstSave.class.getName()
		},ret);
		api.freeHandle(handle,ret);
		Wftool.invokeLater(this);
	}


	public Ret savePojo(Object pojo) {
		return pojoAct(PoUpdateAction.Save,pojo);
	}
	
	public Ret updatePojo(Object pojo) {
		return pojoAct(PoUpdateAction.Update,pojo);
	}
	
	public Ret deletePojo(Object pojo) {
		return pojoAct(PoUpdateAction.Delete,pojo);
	}
	
	/**
	 * The returned Ret is a fresh one filled only by updatePo, so handle errors recorded in the
	 * shared ret do not show in it.
	 */
	public Ret pojoAct(PoUpdateAction act,Object pojo) {
		int handle = api.getHandle("bca",ret);
		Ret retx = new Ret();
		api.updatePo(handle, act, pojo, retx);
		api.freeHandle(handle,ret);
		return retx;
	}
	
	/**
	 * 取实例落地表与工单表中最大的实例号
	 */
	public int getMaxSaveInstId() {
		int handle = api.getHandle("bca", ret);
		try {
			String hql = String.format("select max(t.instId) from %s t", WfInstSave.class.getName());
			Number n = (Number)api.hqlQuery_uniqueResult(handle, hql, ret);
			// An empty table gives a null max, counted as 0. E.g. saves up to 120 and work orders
			// with root 150 return 150, and with no work orders the result is 120.
			int max = n==null?0:n.intValue();
			
			hql = String.format("select max(t.rootInstId) from %s t", WfmMorder.class.getName());
			n = (Number) api.hqlQuery_uniqueResult(handle, hql, ret);
			return n==null?max:Math.max(max, n.intValue());
			
		}finally {
			api.freeHandle(handle, ret);
		}
	}
	
	
	public Ret saveInstRuntimeData(WfInstance inst,String saverId,String saverPos) {
		final long startTime = System.currentTimeMillis();
		Ret r = saveInstRuntimeData_a(inst,saverId,saverPos);
		if(SGlobal.traceLogEnable) {
			log.debug("BweDAO:saveInstRuntimeData(%s,%s,%s)=【%s】 : %,dms : %s",inst,saverId,saverPos,r,System.currentTimeMillis()-startTime,Toolfunc.getCallStack(0, 3));
		}
		return r;
	}
	
	static final int INST_SCOLL_FILES = 2;
	private Ret saveInstRuntimeData_a(WfInstance inst,String saverId,String saverPos) {
		// With floor saving disabled nothing is written and a failure Ret is returned.
		if(!cfgBean.isFloorSaveEnable()) return Ret.getFailureRet("config refused.");
		boolean []firstTimeFlags=new boolean[] {false};
		
		InstSerialUnit2 u = inst.getSerialUnit();
		
		Ret retx = new Ret();
		int handle = api.getHandle("bca",retx);
		WfInstSave po = new WfInstSave(inst.instanceId, inst.getFlowName(), inst.getInstStartTime(),
			Serialtool.pushObject(u),saverId,saverPos,Timetool.getSysTimestamp());

		api.updatePo(handle, PoUpdateAction.SaveOrUpdate, po, retx);
		
		if(SGlobal.traceLogEnable)
		for(WfRuntimePath p:inst.runtimePathList.values()) {
			log.debug("--saveInstRuntimeData--%d--:p=%d,an=%d(%s)",inst.instanceId,p.getPathID(),p.getCurrentNode().getNodeId(),p.getCurrentNode().getName());
		}
		api.freeHandle(handle,ret);
		
		String fn = "rd" + File.separator + "inst" + File.separator + inst.instanceId + ".inst";
		// The existing file is scrolled with a count of INST_SCOLL_FILES before the new snapshot
		// is saved under the name, e.g. rd/inst/42.inst for instance 42. The returned Ret reflects
		// the database update, not the file.
		Filetool.scrollLogFile(fn, INST_SCOLL_FILES);
		Filetool.saveSerializeFile(fn, u);
		
		return retx;
	}
	public void runHql(ParaBindedHql paraBindedHql) {
		// Only queues the statement. run() executes it on its next pass, and failures are logged
		// there, never reported to the caller.
		updateHqlsFifo.add(paraBindedHql);
	}

	@Override
	public void run() {
		final Ret ret = new Ret(); 
		Bwe app = Bwe.getApp();
		while(app.isRunning()) {
			int handle = api.getHandle("bca",ret);
			// The queue is drained until poll returns null, so statements added while draining run
			// in the same pass.
			if(!updateHqlsFifo.isEmpty()) {
				for(;;) {
					ParaBindedHql bhql = updateHqlsFifo.poll();
					if(bhql==null) break;
					api.hqlUpdate(handle, bhql.hql, bhql.p, ret);
					if(!ret.isRetSuccess()) 
						log.error("hql:<%s>=<%s>",bhql,ret);
				}
			}
			api.freeHandle(handle,ret);
			Toolfunc.sleep(500);
		}
	}


	public List<WfInstSave> getInstSaves_byBwe(Ret r){
		if(cfgBean.isFloorSaveEnable()) {
			int handle = api.getHandle("bca",r);
			try {
				String hql = String.format("from %s t where t.saverId = 'bwe'", WfInstSave.class.getName());
				return api.hqlQuery(handle, hql, r);
			}finally 
			{
				api.freeHandle(handle,ret);
			}
		}
		// null means floor saving is disabled, which differs from an empty list of saves.
		return null;
	}


	public void removeFloorData(int instanceId) {
		if(cfgBean.isFloorSaveEnable()) {
			Ret retx = new Ret();
			int handle = api.getHandle("bca",retx);
			try {
				// The delete is queued for run() instead of executed here; e.g. id 42 yields a
				// delete on WfInstSave where instId = 42.
				String hql = String.format("delete %s t where t.instId = %d", WfInstSave.class.getName(),instanceId);
				ParaBindedHql bhql = new ParaBindedHql(hql, null);
				this.updateHqlsFifo.add(bhql);

			}finally 
			{
				api.freeHandle(handle,ret);
			}
		}
	}
}
