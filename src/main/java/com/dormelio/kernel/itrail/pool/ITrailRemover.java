/*
 * Daily cleanup of old trail records and their files. It asks the time trigger for Day changes;
 * each change hands the object to Wftool.invokeLater, and run then derives a cutoff from the
 * configured keep days. It first collects the distinct folder names of records started before the
 * cutoff and removes the files in each, then deletes those records with the same bound parameter.
 */
package com.dormelio.kernel.itrail.pool;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.Bwe;
import com.dormelio.bwe.cfg.BweConfig;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.pif.I_TimeTrigger_UnitChange;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.TimeConst;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.List;

import org.hibernate.Hibernate;

/**
 * 流程运行日志数据清除
 * 按天触发
 *
 */
public class ITrailRemover implements I_TimeTrigger_UnitChange, Runnable {
	static Log log = LogFactory.getLog();
	public TimeConst.BcaTimeUnit getTriggerUnit() {
		return TimeConst.BcaTimeUnit.Day;
	}
	public void timeChanged(int oldUnit, int newUnit) {
		// The unit values are not used; the removal runs later through invokeLater rather than on
		// the calling thread.
		Wftool.invokeLater(this);
	}
	public void run() {
		long keepDays = BweConfig.getConfig().getRuntimeDataSettings().getInstTrailKeepDays();
		// With 30 keep days the cutoff lies 30 × 86400000 = 2,592,000,000 ms before
		// Timetool.nowTime.
		long keepEndTime = Timetool.nowTime - keepDays*86400000L;
		Timestamp cutoff = new Timestamp(keepEndTime);
		log.info("清除轨迹: %s 以前的轨迹记录及文件将被删除....",cutoff);
		
		Bwe app = Bwe.getApp();
		PersistClientApi psApi = app.getEmbededPsApi();
		String hql = String.format("select distinct t.dirName from %s t where t.startTime<?", LogFtrailReg.class.getName(), cutoff);
		Ret ret = new Ret();
		HqlParameters params = new HqlParameters();
		params.addParameter(Hibernate.TIMESTAMP, cutoff);
		int handle = psApi.getHandle("bcalog", ret);
		// Folder names are read before the delete, since they come from the rows the delete
		// removes.
		List<String> dirList = psApi.hqlQuery(handle, hql, params, ret);
		String removed;
		for(String dir: dirList){
			removed = Filetool.removeDirFiles(dir, true);
			log.info("清除轨迹:<%s>目录下文件被删除:%s",dir, removed);
		}
		
		// Reuses params, so the delete uses the same cutoff; the strict < keeps rows whose start
		// time equals it.
		hql = String.format("delete %s t where t.startTime<?", LogFtrailReg.class.getName(), cutoff);
		psApi.hqlUpdate(handle, hql, params, ret);
		psApi.freeHandle(handle, ret);
		log.info("清除轨迹: %s 以前的轨迹记录及文件删除完毕。",cutoff);
	}

}
