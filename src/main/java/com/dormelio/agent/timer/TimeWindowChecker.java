/*
 * Decides whether a timestamp lies inside up to three optional windows: daily time ranges, a
 * weekday mask and date patterns. The setters for the range and pattern strings parse them once
 * into arrays. isTimeInWindow then checks each enabled window in turn and fails on the first one
 * that does not match. A window whose flag is off, or whose range or pattern string is empty, is
 * skipped and so never excludes a time.
 */
package com.dormelio.agent.timer;

import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;

import java.sql.Timestamp;
import java.util.regex.Pattern;

/**
 * 
 * 	时间窗口检查器
 *	
 *	此项功能由 Timer实现。
 */
public class  TimeWindowChecker{
	
	//启用每日时间窗口
	private boolean dayTimeWinRestrict;
	//启用每周时间窗口
	private boolean weekdayWinRestrict;
	//启用日期模式窗口
	private boolean datePatternRestrict;
 
	//每日时间窗口，用分号分隔多段，每段为 起始时间-截至时间
	private  String dayTimeWinString;
	/**
	 * 一周7天的启用情况，使用0/1表示： 比如： 首位为星期天,末位星期六.如果启用周几，则对应数字为1，否则为0.<br>
	 * 该项目仅在启用周（weekdayWinRestrict==true)的情况生效。
	 * @see weekdayWinRestrict
	 */
	private  String weekdayWinString ; 
	/**
	 * 日期模式串，用分号分隔多段取值范围，<br> 比如：1990-*-15;*-1?-?*
	 * @see datePatternRestrict
	 */
	private  String datePatternString ;
	
	//存放时间窗口字符串解析结果
	//每行内容为： 起始时间，截至时间
	String [][] dayTimWinStrings = null;
	//存放日期模式解析结果
	Pattern[] datePatterns = null; 
	
	public TimeWindowChecker(){
		
	}

	public TimeWindowChecker(boolean dayTimeWinRestrict, boolean weekdayWinRestrict, boolean datePatternRestrict,String dayTimeWinString,
			String weekdayWinString, String datePatternString) { 
		this.dayTimeWinRestrict = dayTimeWinRestrict;
		this.weekdayWinRestrict = weekdayWinRestrict;
		this.datePatternRestrict = datePatternRestrict;
	 
		setDayTimeWinString(dayTimeWinString);
		this.weekdayWinString = weekdayWinString;
		setDatePatternString(datePatternString);
		
	}

	/**
	 * 启用每日时间窗口约束
	 */
	public boolean isDayTimeWinRestrict() {
		return dayTimeWinRestrict;
	}
	public void setDayTimeWinRestrict(boolean dayTimeWinRestrict) {
		this.dayTimeWinRestrict = dayTimeWinRestrict;
	}
	
	/**
	 * 启用周视窗口约束
	 */
	public boolean isWeekdayWinRestrict() {
		return weekdayWinRestrict;
	}
	public void setWeekdayWinRestrict(boolean weekdayWinRestrict) {
		this.weekdayWinRestrict = weekdayWinRestrict;
	}
	/**
	 * 启用日期表达式窗口
	 */
	public boolean isDatePatternRestrict() {
		return datePatternRestrict;
	}
	public void setDatePatternRestrict(boolean datePatternRestrict) {
		this.datePatternRestrict = datePatternRestrict;
	}
	 
	/**
	 * @return 每日时间窗口字符串
	 */
	public String getDayTimeWinString() {
		return dayTimeWinString;
	}
	public void setDayTimeWinString(String dayTimeWinString) { 
		
		this.dayTimeWinString = dayTimeWinString;
		if(Stringtool.isStringEmpty(dayTimeWinString)){
			dayTimWinStrings = null;
			return ;
		}
		
		// Example: "08:00:00-12:00:00;14:00:00" gives rows ["08:00:00","12:00:00"] and
		// ["14:00:00",""]; any text after a second dash in a segment is dropped.
		String tary[] = dayTimeWinString.split(";");
		dayTimWinStrings = new String[tary.length][2];
		for(int i = 0;i<tary.length;i++){
			String subary [] = tary[i].split("-");
			dayTimWinStrings[i][0] = subary[0];
			
		 
			if(subary.length > 1){
				dayTimWinStrings[i][1] = subary[1];
			}
			else{
				// An empty end can never be greater than a time string, so a segment without an
				// end never matches.
				dayTimWinStrings[i][1] = "";
			}
			 
		 
		}
		
	}
	
	
	public String getWeekdayWinString() {
		return weekdayWinString;
	}
	public void setWeekdayWinString(String weekdayWinString) {
		this.weekdayWinString = weekdayWinString;
	}
	
	public String getDatePatternString() {
		return datePatternString;
	}
	public void setDatePatternString(String datePatternString) {
		this.datePatternString = datePatternString;
		
		if(Stringtool.isStringEmpty(datePatternString)){
			this.datePatterns = null;
			return ;
		}
		
		String tary[] = datePatternString.split(";");
		datePatterns = new Pattern[tary.length];
		for(int i = 0;i<tary.length;i++){
			// Each segment becomes one pattern; isTimeInWindow matches it against the whole
			// yyyy-mm-dd date.
			datePatterns[i] = Regxtool.compileRegularX(tary[i], true, false);
		 
		}
		
	}
	/**
	 * 检测时间是否在时间窗口内
	 * @param ts 源时间
	 * @return 时间窗口内，true；时间窗口外，false
	 */
	public boolean isTimeInWindow(Timestamp ts){
		
		if(this.dayTimeWinRestrict && dayTimWinStrings != null){
			String now  = ts.toString();
			// Timestamp.toString has the form yyyy-mm-dd hh:mm:ss.fffffffff, so this takes
			// hh:mm:ss; ranges are compared as text, so their bounds need the same zero-padded
			// form.
			String time = now.substring(11,19);
			
			boolean match =false;
			for(String [] ary : dayTimWinStrings){
				assert ary.length == 2;
				// Start is inclusive and end exclusive: with 08:00:00-12:00:00, 08:00:00 matches
				// but 12:00:00 does not.
				if( time.compareTo(ary[0])>=0 ){
					if(time.compareTo(ary[1])<0){
						match = true; 
						break;
					} 
				} 
			}
			
			if(!match) return false;
		}
		// When enabled, the mask must be non-null with a character at each index 0 to 6; only '1'
		// admits that day.
		if(this.weekdayWinRestrict && weekdayWinString.charAt( Timetool.getDayOfWeek_0_6(ts) )!='1'){
			return false;
		}

		if(this.datePatternRestrict && datePatterns!= null){
			String  t  = ts.toString();
			String date = t.substring(0,10);
			
			boolean check = false;
			for(Pattern s : datePatterns){
				
				// Null entries are skipped, and one matching pattern is enough.
				if( s != null && s.matcher(date).matches() ){
					check = true;
					break; 
				}
				 
			}
			if(!check) return false;
	 
		}
		
		//所有启用的时间窗口均满足（或均未启用），认为在时间窗口内
		return true;
		 
		
	}
	/**
	 * 检测系统当前时间是否在时间窗口内
	 * @return 时间窗口内，true；时间窗口外，false
	 */
	public boolean isTimeInWindow() {
		return isTimeInWindow(Timetool.getSysTimestamp());
	}
	
	
}
