/*
 * Runs a background thread that writes business-log data in batches until the application stops.
 * Producers add objects to newOrdersFifo and parameter-bound HQL updates to updateHqlsFifo. Each
 * loop takes a persistence handle, saves up to 1000 queued objects in one call and runs every
 * queued update. It then lets the subclass work with the same handle, frees the handle and sleeps.
 * Subclasses supply the start, per-loop and end hooks.
 */
package com.dormelio.bwe.blog;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.PubConfig;
import com.dormelio.pub.collections.LimitedConcurrentLinkedQueue;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.templ.pub.I_SerialProvider;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 业务日志后台线程：<br/>
 * 循环批量保存新的日志对象，并执行排队的更新HQL，直到应用停止运行。<br/>
 *
 */
public abstract class AbstractBusinessLogger extends Thread  implements I_SerialProvider{

	protected final static Log log = LogFactory.getLog();
	public final LimitedConcurrentLinkedQueue<Object> newOrdersFifo = new LimitedConcurrentLinkedQueue<Object>(100);
	public final LimitedConcurrentLinkedQueue<ParaBindedHql> updateHqlsFifo = new LimitedConcurrentLinkedQueue<ParaBindedHql>(100);
	
	protected final AbstractApp app = AbstractApp.getApp();
	
	protected  final PubConfig pubcfg = PubConfig.getConfig();
	
	protected final PersistClientApi psApi;
	
	/**
	 * 需要等初始化完毕后方可启动
	 * @param psApi
	 */
	public AbstractBusinessLogger(PersistClientApi psApi){
		this.psApi = psApi;
		newOrdersFifo.setAddWaitTimeLen(60000);
		updateHqlsFifo.setAddWaitTimeLen(60000);
	}
	/**
	 * 每轮循环调用一次
	 * @param sessionHandle 本轮使用的持久化句柄
	 */
	abstract public void onThreadLoop(int sessionHandle) ;
	
	abstract public void onThreadStart() ;
	
	abstract public void onThreadEnd();
	
	@Override
	public void run() {
		StringBuffer errInfo = new StringBuffer();

		onThreadStart();

		Ret ret = new Ret();
		int leftTime_4_updateWorkSignal  =  0;

		while (true) {
			
			errInfo.setLength(0);

			
			int handle = psApi.getHandle("bcalog", ret);
			
			if (!newOrdersFifo.isEmpty()){

				Queue fifo = new ConcurrentLinkedQueue();
				
				// At most 1000 objects go into one save call, and anything left waits for the next
				// loop.
				for (int i=0;i<1000;i++){
					Object o = newOrdersFifo.poll();
					if (o==null) break;
					fifo.add(o);
				}
				
				// A failed save is only logged, so that batch is not retried.
				psApi.updatePoCollection(handle, PoUpdateAction.Save, fifo, ret);
				if (!ret.isRetSuccess()){
					log.error("save %s objects:<%s>=<%s>", fifo.size(), fifo, ret);
				}
				
			}
			
			if (!updateHqlsFifo.isEmpty()){

				while (true){
					ParaBindedHql hql = updateHqlsFifo.poll();
					// Unlike the save batch, updates are drained until the queue is empty. Each
					// update runs on its own, so a failure is logged and the rest still run.
					if (hql==null) break;;
					this.psApi.hqlUpdate(handle, hql.hql, hql.p, ret);
					if (!ret.isRetSuccess()){
						log.error("hql:<%s>=<%s>", hql, ret);
					}
				}
				
			}
			

			
			onThreadLoop(handle);
			
			// The handle is taken and freed on every loop, and onThreadLoop only gets it while it
			// is held.
			psApi.freeHandle(handle, ret);
			
			Toolfunc.sleep(pubcfg.blogThreadSleep);

			// The running check comes after the sleep, so at least one full loop always runs, and
			// onThreadEnd follows the last one.
			if (!app.isRunning()) break;
		}
		
		onThreadEnd();
		
		
		
	}
	

}
