/*
 * Rebuilds BWE flow instances from saved WfInstSave records. It borrows a handle from the embedded
 * persistence API and queries the records saved by "bwe" in instId order. Each record is passed to
 * the EngineManager's restoreInstance, and the handle is released afterwards.
 */
package com.dormelio.rd;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.Bwe;
import com.dormelio.bwe.BweDAO;
import com.dormelio.bwe.EngineManager;
import com.dormelio.kernel.po.WfInstSave;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;

/**
 * BWE运行时数据还原：从持久化的实例保存记录还原流程实例。
 */

public class RuntimeDataRestorer_bwe
{
	static Log log = LogFactory.getLog();
	protected StringBuffer errInfo = new StringBuffer();
	protected Bwe app;
	private final EngineManager em;
	final BweDAO dao;

	/**
	 * 初始化引擎管理器、app与dao。<br>
	 */
	public RuntimeDataRestorer_bwe(EngineManager em)
	{
		this.em = em;
		app = Bwe.getApp();
		dao = BweDAO.getInst();
	}

	/**
	 * 按实例号顺序读取saverId为bwe的实例保存记录，并逐个还原实例。<br>
	 */
	public void restoreBweRuntimeData()
	{
		// Ordering by instId makes the restore order the same on every run.
		String hql = String.format("from %s t where t.saverId='bwe' order by t.instId", WfInstSave.class.getName());
		Ret ret = new Ret();

		PersistClientApi api = app.getEmbededPsApi();
		// The handle is obtained before the try block, so the finally block frees it even if the
		// query or a restore throws.
		int handle = api.getHandle("bca", ret);
		try
		{
			List<WfInstSave> list = api.hqlQuery(handle, hql, ret);
			for(WfInstSave instSave:list)
			{
				// A failed SRDU is only logged and the loop moves on. An exception instead skips
				// every remaining record.
				SRDU rdu = em.restoreInstance(instSave, true);
				if(rdu.isRetSuccess()) log.debug("restoreInstance(%s)(%d):%s", instSave.getFlowName(), instSave.getInstId(), rdu);
				else log.error("restoreInstance(%s)(%d):%s", instSave.getFlowName(), instSave.getInstId(), rdu);
			}	
		}catch(Exception ex)
		{
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
		finally
		{
			api.freeHandle(handle, ret);
		}
	}
}
