/*
 * Saves and reads ShSchedule objects together with the sub-records that their exec mode needs.
 * updateComplexProperty stamps each object with the save serial and appends it to the caller's
 * list. The schedule always goes first. In Recur mode it is followed by its basic attribute and
 * one week, month or year record chosen by the interval unit. In AbsoluteTime mode it is followed
 * by every absolute run time, and in RelativeTime mode by nothing else. getComplexProperty
 * reverses this. It finds the schedule by flow id, save serial and node id, then fetches the
 * matching sub-records in the same session and attaches them before closing the session.
 */
package com.dormelio.base.plugin.persist;

import com.dormelio.agent.timer.SchConst;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShMonthAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.sch.ShTaskExecMode;
import com.dormelio.pub.sch.ShWeekAttr;
import com.dormelio.pub.sch.ShYearAttr;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.I_ComplexStructPersister;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;

public class SchedulePropertyPersister  implements I_ComplexStructPersister{
	public static Log log = LogFactory.getLog();

	@Override
	public boolean init(StringBuffer errInfo) throws HibernateException {
		// Nothing to prepare, so it reports success.
		return true;
	}
	//================
	//二.保存部分
	//================
	@Override
	public boolean updateComplexProperty(List<Object> persistObjects,
			I_ComplexNodeProp complexProperty, int saveSerial,
			boolean autoCommitFlag, StringBuffer errInfo)
			throws HibernateException {
		/**	1.把不同的ShSchedule都保存数据库； 各个inetrval 单独处理 */
		if(!(complexProperty instanceof ShSchedule)){
			// Appends to errInfo without clearing it, unlike the unknown-mode branch below.
			errInfo.append(String.format("%s is not instanceof %s. SchedulePropertyPersister.updateComplexProperty failed.",complexProperty.getClass().getName(),ShSchedule.class.getName()));
			return false;
		}

		ShSchedule scheduleItem = (ShSchedule)complexProperty;
		// Every object saved in one call gets the same saveSerial, which the readers below use
		// with flowId and nodeId as the lookup key.
		scheduleItem.setSaveSerial(saveSerial);
		persistObjects.add(scheduleItem);

		if(SchConst.FreqMode.Recur.toString().equals(scheduleItem.getExecModeId())){
			ShBasicAttr ba = scheduleItem.getBasicAttr(false);	//持久化阶段lazy=false
			assert ba != null;
			ba.setSaveSerial(saveSerial);
			persistObjects.add(ba);

			// Only one period record is added. For a unit other than week, mon or year, only the
			// basic attribute follows the schedule. Example: Recur with unit week appends
			// schedule, basic attribute and week record, three objects in all.
			if(BLogConst.PeriodUnit.week.toString().equals(ba.getIntervalTimeUnit())){		//周
				scheduleItem.getWeekAttr().setSaveSerial(saveSerial);
				persistObjects.add(scheduleItem.getWeekAttr());
			}
			else if(BLogConst.PeriodUnit.mon.toString().equals(ba.getIntervalTimeUnit())){	//月
				scheduleItem.getMonthAttr().setSaveSerial(saveSerial);
				persistObjects.add(scheduleItem.getMonthAttr());
			}
			else if(BLogConst.PeriodUnit.year.toString().equals(ba.getIntervalTimeUnit())){	//年
				scheduleItem.getYearAttr().setSaveSerial(saveSerial);
				persistObjects.add(scheduleItem.getYearAttr());
			}
		}else
		if(SchConst.FreqMode.AbsoluteTime.toString().equals(scheduleItem.getExecModeId())){
			// An empty list adds nothing after the schedule.
			for(ShAbsoluteRunTime abs : scheduleItem.getAbsoluteRuntimeList(false)){
				abs.setSaveSerial(saveSerial);
				persistObjects.add(abs);
			}
		}else
		if(SchConst.FreqMode.RelativeTime.toString().equals(scheduleItem.getExecModeId())){//相对时间不处理；
		}else{
			// By this point the schedule has already been appended to persistObjects, and the call
			// still returns false.
			errInfo.setLength(0);
			errInfo.append(String.format("undefined ExecModeId %s. updateComplexProperty failed.",scheduleItem.getExecModeId()));
			log.error(errInfo.toString());
			return false;
		}

		return true;
	}
	//================
	//三.读出部分
	//================
	private  ShBasicAttr getShBasicAttr(Session session,int flowId,int saveSerial,int id_NodeOrSubj,StringBuffer errInfo) throws HibernateException{
		// Positional parameters 0, 1 and 2 bind flowId, saveSerial and node id. With
		// setMaxResults(1) only the first row is read, and null is returned when there is none.
		// The week, month and year readers below follow the same pattern.
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.nodeId=? ",ShBasicAttr.class.getName());
		Query qry = session.createQuery(hql);
		qry.setInteger(0, flowId);
		qry.setInteger(1, saveSerial);
		qry.setInteger(2, id_NodeOrSubj);
		qry.setMaxResults(1);
		List l = qry.list();
		if(l.size()==0)
			return null;
		else
			return (ShBasicAttr)l.get(0);
	}
	private ShWeekAttr getShWeekAttr(Session session,int flowId,int saveSerial,int id_NodeOrSubj,StringBuffer errInfo) throws HibernateException{
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.nodeId=? ",ShWeekAttr.class.getName());
		Query qry = session.createQuery(hql);
		qry.setInteger(0, flowId);
		qry.setInteger(1, saveSerial);
		qry.setInteger(2, id_NodeOrSubj);
		qry.setMaxResults(1);
		List l = qry.list();
		if(l.size()==0)
			return null;
		else
			return (ShWeekAttr)l.get(0);
	}
	private ShMonthAttr getShMonthAttr(Session session,int flowId,int saveSerial,int id_NodeOrSubj,StringBuffer errInfo) throws HibernateException{
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.nodeId=? ",ShMonthAttr.class.getName());
		Query qry = session.createQuery(hql);
		qry.setInteger(0, flowId);
		qry.setInteger(1, saveSerial);
		qry.setInteger(2, id_NodeOrSubj);
		qry.setMaxResults(1);
		List l = qry.list();
		if(l.size()==0)
			return null;
		else
			return (ShMonthAttr)l.get(0);
	}
	private ShYearAttr getShYearAttr(Session session,int flowId,int saveSerial,int id_NodeOrSubj,StringBuffer errInfo) throws HibernateException{
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.nodeId=? ",ShYearAttr.class.getName());
		Query qry = session.createQuery(hql);
		qry.setInteger(0, flowId);
		qry.setInteger(1, saveSerial);
		qry.setInteger(2, id_NodeOrSubj);
		qry.setMaxResults(1);
		List l = qry.list();
		if(l.size()==0)
			return null;
		else
			return (ShYearAttr)l.get(0);
	}
	/**
	 * No row limit, so every matching run time is returned; the list is empty when nothing
	 * matches.
	 */
	private List<ShAbsoluteRunTime> getShAbsoluteRunTimes(Session session,int flowId,int saveSerial,int id_NodeOrSubj,StringBuffer errInfo) throws HibernateException{
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.nodeId=? ",ShAbsoluteRunTime.class.getName());
		Query qry = session.createQuery(hql);
		qry.setInteger(0, flowId);
		qry.setInteger(1, saveSerial);
		qry.setInteger(2, id_NodeOrSubj);
		List<ShAbsoluteRunTime> l = qry.list();
		return l;
	}
	/** 从数据库中取出复杂结构属性：
	 *    把各个inetrval对应的数据表联合成一个ShSchedule之后再返回；*/
	WfSessionManager wfSessionManager = null;
	@Override
	public I_ComplexNodeProp getComplexProperty(
			WfSessionManager wfSessionManager, int flowId, int saveSerial,
			Const.RuntimeFlowObjType objtype, int id_NodeOrSubj, StringBuffer errInfo)
			throws HibernateException {
		this.wfSessionManager = wfSessionManager;
		String hql = String.format("from %s t where t.flowId=? and t.saveSerial=? and t.nodeId=? ",ShSchedule.class.getName());
		if(SGlobal.debugLogEnable)
			log.debug(hql);
		// Each return path below closes this session before returning.
		Session session = wfSessionManager.getSession(errInfo);		//注意与closeSession配对；
		Query qry = session.createQuery(hql);
		qry.setInteger(0, flowId);
		qry.setInteger(1, saveSerial);
		qry.setInteger(2, id_NodeOrSubj);
		qry.setMaxResults(1);
		List l = qry.list();
		// No schedule row for this key gives null rather than an empty schedule.
		if(l.size() == 0){
			Htool.closeSession(session, errInfo);
			return null;
		}else{
			ShSchedule scheduleItem = (ShSchedule)l.get(0);
			if(SchConst.FreqMode.Recur.toString().equals(scheduleItem.getExecModeId())){
				////////基础信息共用
				ShBasicAttr ba = getShBasicAttr(session,flowId,saveSerial,id_NodeOrSubj,errInfo);
				scheduleItem.setBasicAttr(ba);
				// Without a basic attribute no period record is looked up; the schedule comes back
				// with only the null basic attribute set.
				if(ba == null){
					log.error("getShBasicAttr on (%s,%d,%s( failed. pleaes check the db.",flowId,saveSerial,id_NodeOrSubj);
					Htool.closeSession(session, errInfo);
					return scheduleItem;
				}
				//////////////各个interval
				if(BLogConst.PeriodUnit.week.toString().equals(ba.getIntervalTimeUnit())){		//周
					ShWeekAttr w = getShWeekAttr(session,flowId,saveSerial,id_NodeOrSubj,errInfo);
					scheduleItem.setWeekAttr(w);
				}
				else if(BLogConst.PeriodUnit.mon.toString().equals(ba.getIntervalTimeUnit())){	//月
					ShMonthAttr m = getShMonthAttr(session,flowId,saveSerial,id_NodeOrSubj,errInfo);
					scheduleItem.setMonthAttr(m);
				}
				else if(BLogConst.PeriodUnit.year.toString().equals(ba.getIntervalTimeUnit())){	//年
					ShYearAttr y = getShYearAttr(session,flowId,saveSerial,id_NodeOrSubj,errInfo);
					scheduleItem.setYearAttr(y);
				}
			}else
			if(SchConst.FreqMode.AbsoluteTime.toString().equals(scheduleItem.getExecModeId())){
				scheduleItem.setAbsoluteRuntimeList(getShAbsoluteRunTimes(session,flowId,saveSerial,id_NodeOrSubj,errInfo));
			}else
			if(SchConst.FreqMode.RelativeTime.toString().equals(scheduleItem.getExecModeId())){//相对时间不处理；
			}else{
				// An unrecognised mode is only logged, and the schedule is still returned with no
				// sub-records attached.
				log.error("unknown IntervalTimeUnit %s. please check the DB.",scheduleItem.getExecModeId());
			}
			Htool.closeSession(session, errInfo);
			return scheduleItem;
		}
	}


	@Override
	public void destory(StringBuffer errInfo) throws HibernateException {
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Class[] listPersistClasses() {
		// WfbasePluginMaintainer registers these seven classes with the session manager through
		// addPoClasses. ShTaskExecMode is among them, although this persister neither saves nor
		// reads it.
		return new Class[]{ShAbsoluteRunTime.class,ShBasicAttr.class,ShMonthAttr.class,ShSchedule.class,ShTaskExecMode.class,ShWeekAttr.class, ShYearAttr.class};
	}
	@Override
	public Class getComplexStructMainClass() {
		// ShSchedule is the root object that both updateComplexProperty and getComplexProperty
		// work from.
		return ShSchedule.class;
	}
}
