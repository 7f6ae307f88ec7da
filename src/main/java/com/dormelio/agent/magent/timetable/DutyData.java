/*
 * Models one duty as a set of on-duty time segments sorted by start time. It answers two questions
 * over them: whether a moment falls inside a segment, and how many on-duty minutes lie between two
 * moments. Both queries walk the segments in ascending start order and stop early once they are
 * past the target.
 */
package com.dormelio.agent.magent.timetable;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.TreeMap;

public class DutyData implements Serializable{
	private static final long serialVersionUID = 20090527L;
	static Log log = LogFactory.getLog();
	
	
	public String dutyID;
	public int dispSerial; 
	public String dutyName;
	public boolean publicHolidayEnable; 
	public int standardMinutesPerDay;
	public String note;

	
	/**
	 * Keyed by segment start, so iteration runs in ascending start order; both queries below
	 * depend on that order.
	 */
	public TreeMap<Timestamp,DetailDutyTime> detailDutyTimeList = new TreeMap<Timestamp,DetailDutyTime>() ;
	
	
	public DutyData(String dutyCode) {
		this.dutyID = dutyCode;
	}
	
	
	public void appendDetailDutyTime(
			int year,
			Timestamp startTime,
			Timestamp endTime,
			int totalDutyMinutes){
		DetailDutyTime t = new DetailDutyTime(year,startTime,endTime,totalDutyMinutes);
		// A segment whose start time is already present replaces the earlier one.
		this.detailDutyTimeList.put(t.startTime, t);
	}
	public boolean isOnDutyAtTheTime(Timestamp destTimeStamp){
		for (DetailDutyTime dt: this.detailDutyTimeList.values()){
			if (dt.endTime.before(destTimeStamp))
				continue;
			// Start is inclusive and end exclusive, so a moment exactly equal to a segment's end
			// is not on duty there.
			if (	(destTimeStamp.compareTo(dt.startTime) >= 0)
				&&	(destTimeStamp.compareTo(dt.endTime) < 0)) {
				return true;
			}
			else{
				// Segments are sorted by start, so once one starts after the target no later
				// segment can contain it.
				if (dt.startTime.after(destTimeStamp))
					return false;
			}
		}
		return false;
	}

	/**
	 * 状态: 'u' 尚未到达起始时间段, 'r' 累计中, 'e' 结束
	 */
	public int getTimeDistance_Minutes(Timestamp startTimeStamp,Timestamp endTimeStamp){
		// A segment that lies wholly inside the range adds its stored totalDutyMinutes. A partly
		// covered segment adds wall-clock minutes, truncated by integer division. Example:
		// segments 08:00-12:00 (240) and 13:00-17:00 (240), start 10:00, end 14:30: state 'u' adds
		// 120 and moves to 'r', then 'r' adds 90, for 210 in total.
		char status = 'u';
		int passedMinutes = 0;
		boolean loopBreakFlag = false;
		
		for (Iterator it = this.detailDutyTimeList.values().iterator() ; it.hasNext() && !loopBreakFlag; ){
			DetailDutyTime dt = (DetailDutyTime) it.next();
			
			switch (status) {
			case 'u':
				if (startTimeStamp.after(dt.endTime)){ //无效班次
					// do nothing
				}
				else if (startTimeStamp.before(dt.startTime)){
					if (endTimeStamp.after(dt.endTime)){
						// The whole segment lies inside the range, so the stored total is used
						// rather than the difference of its timestamps.
						passedMinutes += dt.totalDutyMinutes;
						status = 'r';
					}
					else{ //此段已包含了endTimeStamp
						long min = (endTimeStamp.getTime()-dt.startTime.getTime() ) ; 
						if (min > 0)
							passedMinutes += (int)( min / 60000);
						status = 'e';
					}
				}
				else { //仍在此段内
					if (endTimeStamp.after(dt.endTime)){
						passedMinutes += (int)( (dt.endTime.getTime()-startTimeStamp.getTime() ) / 60000);
						status = 'r';
					}
					else{ //此段已包含了endTimeStamp
						passedMinutes += (int)( (endTimeStamp.getTime()-startTimeStamp.getTime() ) / 60000);
						status = 'e';
					}
				}
				break;
			case 'r':
				// The end falls in the gap before this segment, so nothing more is added.
				if (endTimeStamp.before(dt.startTime)){
					//do nothing
					status = 'e';
				}
				else if (endTimeStamp.after(dt.endTime)){
					passedMinutes += dt.totalDutyMinutes;
				}
				else{ //此段已包含了endTimeStamp
					passedMinutes += (int)( (endTimeStamp.getTime() - dt.startTime.getTime() ) / 60000) ;
					status = 'e';
				}
				break;
			case 'e':
				// One more segment is read after reaching 'e' and adds nothing; an empty segment
				// list returns 0.
				loopBreakFlag = true;
			}
		}
		
		return passedMinutes;
	}
	
	public class DetailDutyTime implements Serializable{
		private static final long serialVersionUID = 20090527L;
		
		
		public int year; 
		public Timestamp startTime;
		public Timestamp endTime;
		public int totalDutyMinutes;
		
		public DetailDutyTime(
				int year,
				Timestamp startTime,
				Timestamp endTime,
				int totalDutyMinutes){
			this.year = year;
			this.startTime  = startTime;
			this.endTime = endTime; 
			this.totalDutyMinutes = totalDutyMinutes;
		}
		
	}

}
