/*
 * Loads duty definitions and their time segments from the database through Hibernate into a map
 * keyed by duty code. It then answers on-duty and elapsed-minute questions by delegating to the
 * matching DutyData. The constructor registers both persistent classes with the session manager,
 * and loadDutys must fill dutyList before loadDetailDutyTime can attach segments, which
 * loadAllDutyData does in that order. An empty or "<default>" code resolves to the configured
 * default code. An unknown code yields a configured flag for on-duty checks and 0 for minute
 * counts.
 */
package com.dormelio.agent.magent.timetable;

import com.dormelio.agent.magent.MAgent;
import com.dormelio.agent.magent.MTaskManager;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;

public class TimeTableManager implements Serializable{
	private static final long serialVersionUID = 20090527L;
	static Log log = LogFactory.getLog();
	
	public       MTaskManager taskManager;
	final         WfSessionManager wfSessionManager;
	/**
	 * Being transient, this is skipped when the manager is serialized and comes back null after
	 * deserialization.
	 */
	public  transient  MAgent app;
	
	public String defaultDutyCode ;

	
	public       Map<String,DutyData> dutyList = new HashMap<String,DutyData>();
	/**
	 * Shared scratch text for error messages. wfinit and loadDetailDutyTime clear it first,
	 * loadDutys does not, so its logged text may also carry earlier messages.
	 */
	StringBuffer errInfo = new StringBuffer();

	/**
	 * 构造函数
	 * @param taskManager 任务管理器
	 */
	public TimeTableManager(MTaskManager taskManager) {
		this.taskManager = taskManager;
	    this.wfSessionManager = taskManager.wfSessionManager;
	    this.app = (MAgent)taskManager.app;
	    this.defaultDutyCode = app.cfg.getCfgBean().defaultDutyCode; 
		wfinit();
	}
	
	private boolean wfinit(){
		List<Class> poClassList = new ArrayList<Class>();
		poClassList.add(TtDuty.class);
		poClassList.add(TtDetailDutyTime.class);
		errInfo.setLength(0);
		// Registration lets later sessions query TtDuty and TtDetailDutyTime; any error text goes
		// into errInfo.
		return this.wfSessionManager.addPoClasses(poClassList,errInfo);
	}
	
	public boolean loadAllDutyData(){
		// Must run first, because the loop below iterates over the duties it adds.
		this.loadDutys();
		for (DutyData dutydata : this.dutyList.values()){
			this.loadDetailDutyTime(dutydata);
		}
		return true;
	}
	
	public boolean loadDutys(){
    	Session session = this.wfSessionManager.getSession(null);
    	if (session == null)
    		return false;
    	
    	try{
    		// The ordering by dispSerial is not kept once rows land in the HashMap dutyList.
    		String hql = String.format("from %s t order by t.dispSerial",TtDuty.class.getName());
        	Query qry = session.createQuery(hql);
        	List<TtDuty> datas  = qry.list();
        	// The session is closed straight after the fetch; the mapping below works on the
        	// already loaded list.
        	Htool.closeSession(session, errInfo);
        	
            for(TtDuty d:datas)  {
            	DutyData dutydata = new DutyData(d.dutyCode);
            	dutydata.dispSerial	         = d.dispSerial; 
            	dutydata.dutyName	         = d.dutyName; 
            	dutydata.publicHolidayEnable = d.publicHolidayEnable; 
            	dutydata.standardMinutesPerDay   = d.standardMinutesPerDay;
            	dutydata.note				 = d.note;
            	
            	// Entries are added or overwritten by code and never removed, so reloading keeps
            	// duties that a later query no longer returns.
            	this.dutyList.put(dutydata.dutyID, dutydata);
            }
    		if (SGlobal.debugLogEnable)
    			log.debug("queryTtDuty ok.");
    		return true;
    	}
    	catch(Exception ex){
    		errInfo.append(String.format("queryTtDuty  failed. %s : %s.",ex.getClass().getName(),ex.toString()));
    	}
    	Htool.closeSession(session, errInfo);
    	log.error(errInfo.toString());
    	return false;
	}
	
	public boolean loadDetailDutyTime(DutyData dutydata){
		
		this.errInfo.setLength(0);
		
    	Session session = this.wfSessionManager.getSession(null);
    	if (session == null)
    		return false;
    	
    	try{
    		String hql = String.format("from %s t where t.dutyCode=? order by t.startTime",TtDetailDutyTime.class.getName());
        	Query qry = session.createQuery(hql);
        	qry.setString(0, dutydata.dutyID); 
        	List<TtDetailDutyTime> datas  = qry.list();
        	Htool.closeSession(session, errInfo);
        	
        	Timestamp minStartTime = null;
        	Timestamp maxStartTime = null;
        	
            for(TtDetailDutyTime d:datas)  {
            	// Segments are added to the duty's existing map, so loading twice merges with
            	// earlier segments rather than replacing them.
            	dutydata.appendDetailDutyTime(d.year,d.startTime, d.endTime, d.totalDutyMinutes);
            	// Rows come ordered by startTime, so the first start seen is the minimum and the
            	// last is the maximum; both are used only in the debug log.
            	if (minStartTime == null)
            		minStartTime = d.startTime;
            	maxStartTime = d.startTime;
            }
    		if (SGlobal.debugLogEnable)
    			log.debug("loadDetailDutyTime %s (time: %s - %s) ok.",dutydata.dutyID,minStartTime,maxStartTime);
    		return true;
    	}
    	catch(Exception ex){
    		this.errInfo.append(String.format("loadDetailDutyTime failed. %s : %s.",ex.getClass().getName(),ex.toString()));
    	}
    	Htool.closeSession(session, errInfo);
    	log.error(errInfo.toString());
    	return false;
	}
	
	/**
	 * 取班次数据。班次代码为空或为"<default>"时使用默认班次代码
	 * @return 找不到时返回null
	 */
	public       DutyData getDutyData(String dutyCode){
		// dutyCode must not be null, since length() would throw NullPointerException.
		if ((dutyCode.length()==0) || dutyCode.equals("<default>"))
			dutyCode = this.defaultDutyCode;
		return dutyList.get(dutyCode);
	}
	
	public       boolean isOnDutyNow(final String dutyID){
		DutyData d = this.getDutyData(dutyID);
		// A missing duty falls back to the configured isOnDuty_onAbsentDutyCode flag instead of
		// reading any segments.
		if (d != null)
			return d.isOnDutyAtTheTime(Timetool.getSysTimestamp());
		else
			return app.cfg.getCfgBean().isOnDuty_onAbsentDutyCode; 
	}
	
	public       int getTimeDistance_Minutes(final String dutyCode,final String taskArrivingtime,final String timeToCalculate){
		DutyData d = this.getDutyData(dutyCode);
		if (d != null){
			// Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
			// IllegalArgumentException for anything else.
			Timestamp destTimeStamp = Timestamp.valueOf(timeToCalculate);
			
			// The arrival time is the start of the range and timeToCalculate its end.
			Timestamp arriveTimeStamp = Timestamp.valueOf(taskArrivingtime);
			return d.getTimeDistance_Minutes(arriveTimeStamp,destTimeStamp);
		}
		else
			return 0;
	}
	public       int getTimeDistance_Minutes(final String dutyCode,final Timestamp arriveTimeStamp,final Timestamp destTimeStamp){
		DutyData d = this.getDutyData(dutyCode);
		if (d != null){
			return d.getTimeDistance_Minutes(arriveTimeStamp,destTimeStamp);
		}
		else
			return 0;
	}
	public       int getTimeDistance_Minutes(final String dutyCode,final String taskArrivingtime){
		DutyData d = this.getDutyData(dutyCode);
		if (d != null){
			// Unlike the string overload above, an arrival string that Timetool.getTimestamp
			// returns as null gives 0 rather than an exception.
			Timestamp arriveTimeStamp = Timetool.getTimestamp(taskArrivingtime); 
			if (arriveTimeStamp != null)  
				return d.getTimeDistance_Minutes(arriveTimeStamp,Timetool.getSysTimestamp());
			else 
				return 0;
		}
		else
			return 0;
	}
	public       int getTimeDistance_Minutes(final String dutyCode,final Timestamp arriveTimeStamp){
		DutyData d = this.getDutyData(dutyCode);
		if (d != null){
			// The range ends at the current system time.
			return d.getTimeDistance_Minutes(arriveTimeStamp,Timetool.getSysTimestamp());
		}
		else
			return 0;
	}


}
