/*
 * Static date and time helpers built on the system clock, Calendar, Timestamp and
 * SimpleDateFormat. startNowTimeEngine starts a background thread that refreshes the shared
 * nowTime about every 10 ms and asks the default TimeTrigger to check for unit changes about every
 * 500 ms. The thread runs until stopNowTimeEngine clears the flag or the application stops, and
 * both paths reset nowTime to 0, which re-arms the start guard. Many truncation helpers cut a
 * prefix from Timestamp.toString text and reparse it through getTimestamp, which pads the missing
 * time fields with zeros. Duty checks read the map stored by setWorkDutyList, so that call must
 * come first, and the code-point tracing methods keep the previous point in static state to report
 * elapsed time.
 */
package com.dormelio.pub.tools;

import com.dormelio.agent.magent.timetable.DutyData;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.util.TimeLenUnit;
import com.dormelio.pub.util.TimeTrigger;
import com.dormelio.pub.util.TimeUnitsBean;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * 时间操作工具
 */
public class Timetool {
	/**
	 * Shared by every method here, including the timer thread, for info, warning, error and debug
	 * output.
	 */
	static Log log = LogFactory.getLog();
	
	
	/*
	说明：
	为提高代码速度，减少系统调取时间的次数，用固定频率的变量来代替系统时间，
	只有确实碰到性能瓶颈才调用。
	程序初始化时启动，终止时停止。
	
	用法：
	替换系统调用：
	System.currentTimeMillis() => Timetool.nowTime
	 */
	
    /** 班次的每日详细上班时间表 **/
	public static Map<String, DutyData> detailDutyTimeList;
	
	/** 框架默认班次 **/
	static String defaultDutyID;
	
	/** 当前时间的fast时间缓存，毫秒，长整形，大约每10ms更新一次 **/
	public static long nowTime = 0;
	
	/** 时间触发器，记录时间更替参数，比如“当前时间已更新到新小时”／“当前时间已更新到新日”，等等。 **/
	static final TimeTrigger defaultTimeTrigger = TimeTrigger.getDefaultTimeTrigger();
	
	/** 指示计时器线程运作状态。主要用于结束计时器线程。 **/
	static final AtomicBoolean nowTimeRunningFlag = new AtomicBoolean(false);
	
	/** 启动nowTime计时引擎线程，约每10ms更新一次nowTime。 **/
	synchronized public static void startNowTimeEngine(){
		// A nonzero nowTime means an engine thread is already ticking, so a second call returns
		// without starting another; the method is synchronized so two simultaneous first calls
		// cannot both pass this check.
		if (nowTime != 0) {
			log.info("startNowTimeEngine: skipped for nowTime=" + nowTime);
			return;
		}
		
		// The flag is raised before the thread exists, so the thread's first stop check already
		// sees it true.
		nowTimeRunningFlag.set(true);

		// Seeding nowTime before start() makes it nonzero as soon as this method returns, which
		// serves readers immediately and arms the guard above.
		nowTime = System.currentTimeMillis();
		Thread t = new Thread() {
			@Override
			public void run() {
				// 如果没有配置app就永远运行
				AbstractApp app = AbstractApp.getApp();
				// With no application object the loop has no running state to watch and ends only
				// through nowTimeRunningFlag; otherwise it also ends once app.isRunning() turns
				// false.
				boolean forever = (app==null);
				
				// Counts down ticks: 50 ticks of about 10 ms each give the roughly 500 ms spacing
				// between trigger checks.
				int count_4_500ms = 50;
				while (forever || app.isRunning()) {
					nowTime = System.currentTimeMillis();
					// Any exception thrown inside this try, whether from sleep or from the trigger
					// check, is swallowed by the empty catch and the loop goes on with the next
					// tick.
					try {
						Thread.sleep(10);
						
						//时间触发器不需要每10ms检查，每500ms检查一次。
						count_4_500ms--;
						if (count_4_500ms <= 0){
							count_4_500ms = 50;
							// checkTimeUnitChange runs on this timer thread, so whatever it does
							// on a time-unit change delays the next nowTime update by that long.
							defaultTimeTrigger.checkTimeUnitChange();
						}
						
						// The stop flag is read only after the sleep, so after stopNowTimeEngine
						// the thread may write nowTime once more before it notices and zeroes it
						// here, within about one tick.
						if (nowTimeRunningFlag.get() == false) {
							log.info("nowTimeRunningFlag：stopped:" + getSysTimeString());
							nowTime =0; //中途终止计时引擎
							return;
						}
						
					} catch (Exception ex) {
					}
				}
				// Reached when the application stops running; zeroing nowTime lets a later
				// startNowTimeEngine call start a fresh thread.
				nowTime = 0; //程序结束，停止计时引擎
			}
		};
		t.start();
	}

	/** 停止nowTime计时引擎线程。 **/
	public static void stopNowTimeEngine(){
		log.info("stopNowTimeEngine:" + getSysTimeString());
		// Only clears the flag; the thread exits at its next check, and zeroing nowTime here also
		// lets a new start pass the guard right away.
		nowTimeRunningFlag.set(false);
		nowTime = 0;
	}
	
	/** 通用日期格式显示 yyyy-mm-dd **/
	public static String getSysDateString() {
		// Timestamp.toString yields "yyyy-mm-dd hh:mm:ss.f...", so the first 10 characters are the
		// local date, e.g. "2024-03-05".
		Timestamp ts = getSysTimestamp();
		return ts.toString().substring(0, 10);
	}
	
	/** 通用时间需要显示成：yyyy-mm-dd hh:mm:ss **/
	public static final SimpleDateFormat timeFmt_yyyy_mm_dd_hh_mm_ss = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** 通用时间需要显示成：yyyymmddhhmmss **/
	public static final SimpleDateFormat timeFmt_yyyymmddhhmmss = new SimpleDateFormat("yyyyMMddHHmmss");
	/** 通用时间需要显示成：yyyy-mm-dd **/
	public static final SimpleDateFormat timeFmt_yyyy_mm_dd = new SimpleDateFormat("yyyy-MM-dd");
	/** 通用时间需要显示成：yyyymmdd **/
	public static final SimpleDateFormat timeFmt_yyyymmdd = new SimpleDateFormat("yyyyMMdd");
	/** 通用时间需要显示成：（一日中的）时间 HH:MM:SS**/
	public static final SimpleDateFormat timeFmt_hh_mm_ss = new SimpleDateFormat("HH:mm:ss");

	/** 调取系统时间 **/
    public static String getSysTimeString() {
    	  // SimpleDateFormat keeps mutable state while formatting, so each shared formatter is
    	  // locked for its own format call; the four methods below follow the same pattern.
    	  synchronized (timeFmt_yyyy_mm_dd_hh_mm_ss) {
    		  return timeFmt_yyyy_mm_dd_hh_mm_ss.format(new Date());
    	  }
    }
    
    /** 调取系统时间 : 已经专门修改为：yyyyMMddHHmmss**/
    public static String getSysTimeString_yyyymmddhhmmss() {
    	  synchronized (timeFmt_yyyymmddhhmmss) {
    		  return timeFmt_yyyymmddhhmmss.format(new Date());
    	  }
    }
    
    /** 调取系统时间 : 已经专门修改为：yyyy-MM-dd**/
    public static String getSysTimeString_yyyy_mm_dd() {
    	  synchronized (timeFmt_yyyy_mm_dd) {
    		  return timeFmt_yyyy_mm_dd.format(new Date());
    	  }
    }
    
    /** 调取系统时间 : 已经专门修改为：yyyymmdd**/
    public static String getSysTimeString_yyyymmdd() {
    	  synchronized (timeFmt_yyyymmdd) {
    		  return timeFmt_yyyymmdd.format(new Date());
    	  }
    }
    
    /** 调取系统时间 : 已经专门修改为：一日中的时间 HH:MM:SS **/
    public static String getSysTimeString_hh_mm_ss() {
    	  synchronized (timeFmt_hh_mm_ss) {
    		  return timeFmt_hh_mm_ss.format(new Date());
    	  }
    }
    
    
    /** 调取系统时间 **/
	public static String getSysTimeOfDayString() {
		Timestamp ts = getSysTimestamp();
		// Characters 11 to 18 of the Timestamp text are hh:mm:ss, e.g. "14:07:09" out of
		// "2024-03-05 14:07:09.123".
		return ts.toString().substring(11, 19);
	}
    
    
    public static Date getSysDate(){
		return new Date();
	}
    public static long getSysTime(){
    	return System.currentTimeMillis();
    }

    /**
     * Instant 0 in milliseconds, handed out by getZeroTimestamp; every caller receives this same
     * object.
     */
    static final Timestamp zeroTimestamp = new Timestamp(0);
    /**
     * Padding appended to a bare date; getTimestamp also takes its tail to complete partly given
     * times.
     */
    static final String defaultTrailingTimeStr = " 00:00:00";
    /**
     * 365 days of 86,400,000 ms each; leap days are not counted.
     */
    public static final long TIME_LEN_OF_ONE_YEAR = 31536000000L;
    public static final long TIME_LEN_OF_ONE_DAY = 86400000L;
    public static final long TIME_LEN_OF_ONE_WEEK = 604800000L;

	public static Timestamp getZeroTimestamp() {
		return zeroTimestamp;
	}

	public static Timestamp getSysTimestamp(){
		return new Timestamp(System.currentTimeMillis());
	}
	
	
	public static Timestamp getStartTimeToday(){
		Timestamp ts = getSysTimestamp(); //根据系统时间生成
		// Keeps the local date and appends " 00:00:00", so the result is midnight at the start of
		// today in the default time zone.
		String s = ts.toString().substring(0, 10) + defaultTrailingTimeStr;
		return getTimestamp(s);
	}
	
	
	public static Timestamp getTimestamp(Object o){
		if (o == null)
			return null;
		// A Timestamp comes back as the same object; anything else is parsed from its toString
		// text and so must print in the yyyy-mm-dd [hh[:mm[:ss]]] form accepted below.
		if (o instanceof Timestamp) {
			return (Timestamp) o;
		}
		return getTimestamp(o.toString());
	}
	
	/** 转变字符串为时间戳 */  
	public static Timestamp getTimestamp(String timeString) {  
		try {
			// Null or empty text gives instant 0, whereas the literal text "null" gives null, so
			// callers must handle both outcomes.
			if (timeString == null || "".equals(timeString))
				return new Timestamp(0);
			if ("null".equals(timeString))
				return null;
			int len = timeString.length();
			if (len < 19 && len >= 10) {
				// Pads a date with a partial time from the tail of " 00:00:00": length 10
				// "2024-03-05" gets " 00:00:00", length 13 "2024-03-05 14" gets ":00:00", and
				// length 16 "2024-03-05 14:30" gets ":00". Text of 19 characters or more passes
				// through unchanged.
				timeString += defaultTrailingTimeStr.substring(len - 10, 9);
			}
			// Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...]; other text throws
			// IllegalArgumentException, which is logged and turned into null.
			return Timestamp.valueOf(timeString);
		} catch (IllegalArgumentException ex) {
			log.warn("IllegalArgumentException : " + ex.toString()
					+ "\ninput is: " + timeString);
			return null;
		}
	}
	
	
	/** 比较一个时间是否在当月  */
	public static boolean isTimeThisMonth(Timestamp ts) {
		if(ts == null) return false;
		
		// A fresh Calendar starts at the current time, so the first reads give now's year and
		// month before setTime switches it to ts; the year is compared too, so the same month of
		// another year does not match.
		Calendar cal = Calendar.getInstance();
		int y1 = cal.get(Calendar.YEAR);
		int m1 = cal.get(Calendar.MONTH);
		cal.setTime(ts);
		int y2 = cal.get(Calendar.YEAR);
		int m2 = cal.get(Calendar.MONTH);
		return y1 == y2 && m1 == m2;
	}
	
	
	/** 比较一个时间是否在当天  */
	public static boolean isTimeToday(Timestamp ts) {
		if(ts == null) return false;
		
		// Same approach as isTimeThisMonth, with the day of month added to the comparison.
		Calendar cal = Calendar.getInstance();
		int y1 = cal.get(Calendar.YEAR);
		int m1 = cal.get(Calendar.MONTH);
		int d1 = cal.get(Calendar.DAY_OF_MONTH);
		cal.setTime(ts);
		int y2 = cal.get(Calendar.YEAR);
		int m2 = cal.get(Calendar.MONTH);
		int d2 = cal.get(Calendar.DAY_OF_MONTH);
		return y1 == y2 && m1 == m2 && d1 == d2;
	}
	
	/**
	 * Shared by logCodePoint and logCodePointConsole, so each call reports the time since
	 * whichever of the two ran last, on any thread.
	 */
	private static String lastCodePoint = ""; 
	private static long lastRunTime = 0;
	
	/** 跟踪代码点 */
	public static void logCodePoint(String prefix){
		
		if (!SGlobal.traceLogEnable) return;
		
		// Frame 0 is normally getStackTrace and frame 1 this method, so frame 2 is the caller
		// whose location is logged.
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		String func = stacks.length > 2 ? stacks[2].toString() : "";
		// A non-empty prefix becomes e.g. "cp_load:"; an empty one is left as is and still starts
		// the label.
		if(prefix!=null && prefix.length() > 0) prefix = "cp_" + prefix + ':'; 
		String codePoint = prefix + func;
		long runTime = System.currentTimeMillis();
		// The very first call has no previous point, so it logs only its own label and time.
		if(lastRunTime != 0){
			log.info("from \n(%s) -> \n(%s):\nelapsed %,dms (now:%s)", lastCodePoint, codePoint, runTime-lastRunTime, new Timestamp(runTime));
		}else{
			log.info(prefix + func + " : " + new Timestamp(runTime));
		}
		lastCodePoint = codePoint;
		lastRunTime = runTime;
	}
	
	
	/** 跟踪代码点。不记日志，直接输出到控制台 */
	public static void logCodePointConsole(String prefix){
		
		if (!SGlobal.traceLogEnable) return;
		
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		String func = stacks.length > 2 ? stacks[2].toString() : "";
		if(prefix!=null && prefix.length() > 0) prefix = "cp_" + prefix + ':'; 
		String codePoint = prefix + func;
		long runTime = System.currentTimeMillis();
		if(lastRunTime != 0){
			// Builds the same message as logCodePoint with String.format, where %,d inserts
			// grouping separators for the default locale, e.g. "elapsed 1,234ms".
			String s = String.format("from \n(%s) -> \n(%s):\nelapsed %,dms (now:%s)", lastCodePoint, codePoint, runTime-lastRunTime, new Timestamp(runTime));  
			System.out.println(s);
		}else{
			System.out.println(prefix + func + " : " + new Timestamp(runTime));
		}
		lastCodePoint = codePoint;
		lastRunTime = runTime;
	}
	
	
	/** 打印系统时间, 中间有格式化输出标记，比如 "%d" **/
	public static void logSysTimeFmt(String prefix, Object... args){
		try{
			// The pattern is applied even when debug logging is off; a pattern that does not match
			// its arguments throws here and is logged as an error along with the pattern text.
			String s = new Formatter().format(prefix, args).toString();
			if (SGlobal.debugLogEnable) {
				log.debug(s + ":" + new Timestamp(System.currentTimeMillis()));
			}
		}catch(Exception ex){
			log.error(ex.getMessage() + ":" + prefix, ex);
		}
	}
	
	
	/**
	 * One timing record per raw prefix, so separate code paths measure their own intervals without
	 * disturbing each other or the single shared point used by logCodePoint.
	 */
	final static Map<String, CodeTimePoint> bcaCodeTimePoint = new ConcurrentHashMap<String,CodeTimePoint>();
	
	private synchronized static CodeTimePoint getCodeTimePoint(String prefix){
		// Synchronized so that two threads asking for a new prefix at the same moment share one
		// record; prefix must not be null because ConcurrentHashMap rejects null keys.
		CodeTimePoint p = bcaCodeTimePoint.get(prefix);
		if (p == null) {
			p = new CodeTimePoint(prefix);
			bcaCodeTimePoint.put(prefix, p);
		}
		return p;
	}
	
	/** 动态跟踪代码点，实现多个运行时间跟踪点 */
	public static void logCodePointX(String prefix){
		
		if (!SGlobal.traceLogEnable) return;
		
		// The lookup uses the undecorated prefix, before the "cp_" wrapping below changes it.
		CodeTimePoint p = getCodeTimePoint(prefix);
		
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		String func = stacks.length > 2 ? stacks[2].toString() : "";
		if(prefix!=null && prefix.length() > 0) prefix = "cp_" + prefix + ':'; 
		String codePoint = prefix + func;
		long runTime = System.currentTimeMillis();
		// A record's first use only logs its label; later calls log the time since the previous
		// call with the same prefix.
		if(p.lastRunTime != 0){
			long runLen_ms = runTime-p.lastRunTime;
			log.info("from \n(%s) -> \n(%s): elapsed %,dms (now:%s)", p.lastCodePoint, codePoint, runLen_ms, new Timestamp(runTime));
		}else{
			log.info(prefix + func + " : " + new Timestamp(runTime));
		}
		p.lastCodePoint = codePoint;
		p.lastRunTime = runTime;
	}
	
	/** 动态跟踪代码点，实现多个运行时间跟踪点 */
	public static void logCodePointX(String prefix, int warningLen_ms){
		
		if (!SGlobal.traceLogEnable) return;
		
		CodeTimePoint p = getCodeTimePoint(prefix);
		
		StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
		String func = stacks.length > 2 ? stacks[2].toString() : "";
		if(prefix!=null && prefix.length() > 0) prefix = "cp_" + prefix + ':'; 
		String codePoint = prefix + func;
		long runTime = System.currentTimeMillis();
		if(p.lastRunTime != 0){
			long runLen_ms = runTime-p.lastRunTime;
			
			String warnMsg = "";
			// A threshold of 0 turns the warning off; otherwise an interval at or over it gets the
			// marker appended, e.g. 250 ms against 200 ms warns and 150 ms does not.
			if (warningLen_ms != 0){
				if (runLen_ms >= warningLen_ms){
					warnMsg = "--超时警告!--";
				}
			}
			
			log.info("from \n(%s) -> \n(%s): elapsed %,dms (now:%s)%s", p.lastCodePoint, codePoint, runLen_ms, new Timestamp(runTime), warnMsg);
		}else{
			log.info(prefix + func + " : " + new Timestamp(runTime));
		}
		p.lastCodePoint = codePoint;
		p.lastRunTime = runTime;
	}
	
	
	/** 打印系统时间 **/
	public static void logSysTime(String prefix){
		if (SGlobal.debugLogEnable) {
			log.debug(prefix + ":"
					+ new Timestamp(System.currentTimeMillis()));
		}
	}
	
	/** 按指定格式解析时间 **/
	public static Date parseSimpleDataFormat(String fmt, String timeString)
			throws ParseException {
		// A new formatter per call, so these parse methods share no state; parse failures reach
		// the caller as ParseException.
		SimpleDateFormat f = new SimpleDateFormat();
		f.applyPattern(fmt);
		return f.parse(timeString);
	}

	
	/** 按指定格式解析时间 **/
	public static Timestamp parseSimpleDataFormatT(String fmt, String timeString)
			throws ParseException {
		SimpleDateFormat f = new SimpleDateFormat();
		f.applyPattern(fmt);
		// Same parse as above, converted to a Timestamp through its millisecond value.
		return new Timestamp(f.parse(timeString).getTime());
	}
	
	
	/** 设置班次列表（含每日详细上班时间）和默认班次。 **/
	public static void setWorkDutyList(Map<String, DutyData> dutyList, String def) {
		// Both fields are plain static references set here; isOnDuty reads detailDutyTimeList, so
		// this must run before any duty check.
		defaultDutyID = def;
		detailDutyTimeList = dutyList;
	}
	
	
	/** 指定班次现在是否上班。**/
	public static boolean isOnDutyNow(String dutyID) {
		return isOnDuty(dutyID, getSysTimestamp());
	}

	/** 指定班次（dutyID）在某个时间点是否上班？ **/
	public static boolean isOnDuty(String dutyID, Timestamp ts) {
		assert ts != null;
		// Before setWorkDutyList the map is null and this lookup throws; an unknown dutyID yields
		// false, as does a null ts when assertions are disabled.
		DutyData d = detailDutyTimeList.get(dutyID);
		if (d != null && ts != null) {
			return d.isOnDutyAtTheTime(ts);
		}
		return false;
	}
	
	/** 指定班次（dutyID）在某个时间点是否上班？ **/
	public static boolean isOnDuty(String dutyID, String time){
		// Text that getTimestamp cannot turn into a time, or the text "null", becomes null and so
		// reads as off duty when assertions are disabled; empty text means instant 0.
		Timestamp ts = getTimestamp(time);
		return isOnDuty(dutyID, ts);
	}
	
	/** 获得年份：yyyy 
	 * **/
	public static int getYear(Timestamp ts){
		assert ts != null; 
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		return cal.get(Calendar.YEAR);
	}
	
	/** 获得年份：yyyy 
	 * **/
	public static int getYear(){
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.YEAR);
	}
	
	/** 获得月份：1-12月
	 * **/
	public static int getMonth_1_12(Timestamp ts){
		assert ts != null; 
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		// Calendar months run 0 to 11, so 1 is added, e.g. MONTH 0 becomes January = 1.
		return cal.get(Calendar.MONTH) + 1;
	}
	
	/** 获得月份：1-12月
	 * **/
	public static int getMonth_1_12(){
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.MONTH) + 1;
	}
	
	/** 调取英文或中文的月份名
	 * language:
	 * chinese：中文
	 * 其它：英文
	 * **/
	public static String getMonthName(Timestamp ts, String language){
		assert ts != null;
		return getMonthName(getMonth_1_12(ts), language);
	}
	
	/** 调取英文或中文的月份名
	 * language:
	 * chinese：中文
	 * 其它：英文
	 * **/
	public static String getMonthName(String language){
		return getMonthName(getMonth_1_12(), language);
	}
	
	final static String[] MONTH_NAMES_ENGLISH = new String[] {
		"JANUARY", "FEBRUARY", "MARCH", "APRIL",
		"MAY", "JUNE", "JULY", "AUGUST", 
		"SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"
	};
	
	final static String[] MONTH_NAMES_CHINESE = new String[] {
		"一月", "二月", "三月", "四月",
		"五月", "六月", "七月", "八月", 
		"九月", "十月", "十一月", "十二月"
	};
	
	/** 调取英文或中文的月份名
	 * language:
	 * chinese：中文,
	 * 其它：英文
	 * **/
	public static String getMonthName(int month_1_12, String language){
		
		// Out-of-range numbers return a message string instead of throwing; language must be
		// non-null since equals is called on it, and any value other than exactly "chinese"
		// selects English.
		if (month_1_12 < 1 || month_1_12 > 12){
			return "error: undefined month " + month_1_12;
		}
		
		if (language.equals("chinese")){
			return MONTH_NAMES_CHINESE[month_1_12 - 1];
		}else{
			return MONTH_NAMES_ENGLISH[month_1_12 - 1];
		}
	}
	
	/** 获得周几：0-6, 其中0=周日。
	 * Calendar.DAY_OF_WEEK: 1=周日
	 * **/
	public static int getDayOfWeek_0_6(Timestamp ts){
		assert ts != null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		// Calendar.DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so subtracting 1 gives Sunday
		// 0 through Saturday 6, matching the name arrays below.
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	
	/** 系统日期：系统所在周周几
	 * isShortName - 是否短名字
	 * **/
	public static String getDayOfWeek_Name(boolean shortName){
		return getDayOfWeek_Name(getSysTimestamp(), shortName);
	}
	
	final static String[] WEEKDAY_NAMES = new String[] {
		"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" 
	};
	
	/** 系统日期：ts所在周周几
	 * isShortName - 是否短名字
	 * **/
	public static String getDayOfWeek_Name(Timestamp ts, boolean shortName){
		assert ts != null;
		int dow = getDayOfWeek_0_6(ts);
		
		if (dow < 0 || dow > 6){
			return "Unknown";
		}
		
		String s = WEEKDAY_NAMES[dow];
		
		if (shortName){
			// The first three letters of each name form its short name, e.g. "Wed".
			return s.substring(0, 3);
		}
		
		return s;
	}
	
	final static String[] WEEKDAY_NAMES_CHINESE = new String[] {
		"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" 
	};
	
	/** 获得中文的周几：周日 */
	public static String getDayOfWeek_ChineseName(Timestamp ts){
		assert ts != null;
		int dow = getDayOfWeek_0_6(ts);
		
		if (dow < 0 || dow > 6){
			return "未知";
		}
		
		return WEEKDAY_NAMES_CHINESE[dow];
	}
	
	/** 获得周几：0-6, 其中0=周日。
	 * **/
	public static int getDayOfWeek_0_6(){
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.DAY_OF_WEEK) - 1;
	}
	
	/** 获得每月的天数: 1-31
	 * 
	 * **/
	public static int getDayOfMonth(Timestamp ts){
		// -1 marks a null input rather than a day.
		if(ts == null) return -1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		return cal.get(Calendar.DAY_OF_MONTH);
	}
	
	/** 获得每月的天数: 1-31
	 * **/
	public static int getDayOfMonth(){
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.DAY_OF_MONTH);
	}

	/** 获得小时：0-23
	 * 
	 * **/
	public static int getHourOfDay(Timestamp ts){
		if(ts == null) return -1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	/** 获得小时：0-23
	 * **/
	public static int getHourOfDay(){
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY);
	}
	
	/** 获得分钟：0-59
	 * 
	 * **/
	public static int getMinutesOfHour(Timestamp ts){
		if(ts == null) return -1;
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		return cal.get(Calendar.MINUTE);
	}
	
	/** 获得分钟：0-59
	 * **/
	public static int getMinutesOfHour(){
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.MINUTE);
	}
	
	/** 获得全天的分钟序号: 0-1439。
	 * 
	 * **/
	public static int getMintuesOfDay(){
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		// E.g. 13:45 gives 13 * 60 + 45 = 825.
		return hour * 60 + min;
	}
	
	/**
	 * 得到时间差（天）
	 *  
	 * @param ts1
	 * @param ts2
	 * @return
	 */
	public static int getDiffDays(Timestamp ts1, Timestamp ts2){
		assert ts1 != null; 
		assert ts2 != null;
		// The int divisor 86,400,000 still fits in int; the result is ts2 minus ts1, truncated
		// toward zero, so 36 hours gives 1 and minus 36 hours gives -1.
		return (int) ((ts2.getTime() - ts1.getTime()) / (1000 * 60 * 60 * 24));
	}
	
	/**
	 * 得到时间差（小时）
	 *  
	 * @param ts1
	 * @param ts2
	 * @return
	 */
	public static int getDiffHourss(Timestamp ts1, Timestamp ts2){
		assert ts1 != null; 
		assert ts2 != null;
		return (int) ((ts2.getTime() - ts1.getTime()) / (1000 * 60 * 60));
	}
	
	/**
	 * 得到时间差（分）
	 *  
	 * @param ts1
	 * @param ts2
	 * @return
	 */
	public static int getDiffMinutes(Timestamp ts1, Timestamp ts2){
		assert ts1 != null; 
		assert ts2 != null;
		return (int) ((ts2.getTime() - ts1.getTime()) / (1000 * 60));
	}
	
	/** 得到时间差（秒）
	 * ts1有可能为空（表示起始时间为0）
	 *  
	 * @param ts1 起始时间
	 * @param ts2 结束时间
	 * @return
	 */
	public static int getDiffSeconds(Timestamp ts1, Timestamp ts2){
		// A null argument reads as instant 0, so getDiffSeconds(null, ts) gives the seconds since
		// the epoch.
		long t1 = ts1 == null ? 0 : ts1.getTime();
		long t2 = ts2 == null ? 0 : ts2.getTime();
		return (int) ((t2 - t1) / 1000);
	}
	
	/**
	 * 得到时间差（毫秒）
	 *  
	 * @param ts1 起始时间
	 * @param ts2 结束时间
	 * @return
	 */
	public static long getDiffMilliSeconds(Timestamp ts1, Timestamp ts2){
		assert ts1 != null; 
		assert ts2 != null;
		return ts2.getTime() - ts1.getTime();
	}
	
	
	
	/** 得到详细的时间差
	 * 返回天、时、分、秒、毫秒记录。
	 *  
	 * @param ts1
	 * @param ts2
	 * @return
	 */
	public static TimeLenUnit getDiffTimeLenUnit(Timestamp ts1, Timestamp ts2){
		assert ts1 != null; 
		assert ts2 != null;
		// The long overload computes time2 - time1.
		// The result is therefore ts2 minus ts1, and it is positive when ts2 is the later time.
		return getDiffTimeLenUnit(ts1.getTime(), ts2.getTime());
	}
	
	/** 得到详细的时间差
	 * 返回天、时、分、秒、毫秒记录。
	 *  
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static TimeLenUnit getDiffTimeLenUnit(long time1, long time2){
		// Each unit takes the remainder left by the larger unit: 90,061,001 ms splits into 1 day,
		// 1 hour, 1 minute, 1 second and 1 ms. A negative difference gives negative or zero parts,
		// since Java's % keeps the dividend's sign.
		long diff = time2 - time1;
		
		long MILLISECOND = 1;
		long SECOND = 1000;
		long MINUTE = 60 * SECOND;
		long HOUR = 60 * MINUTE;
		long DAY = 24 * HOUR;
		
		int diffDays = (int) (diff / DAY);
		int diffHours = (int) ((diff % DAY) / HOUR);
		int diffMinutes = (int) ((diff % HOUR) / MINUTE);
		int diffSeconds = (int) ((diff % MINUTE) / SECOND);
		int diffMilliSeconds = (int) (diff % SECOND / MILLISECOND);
		
		return new TimeLenUnit(diffDays, diffHours, diffMinutes, diffSeconds, diffMilliSeconds);
	}
	
	/** 得到缺省的详细的时间差
	 *  缺省ts2 为当前系统时间
	 *  
	 * @param ts1
	 * @return
	 */
	public static TimeLenUnit getDiffTimeLenUnit(Timestamp ts1){
		assert ts1 != null; 
		// Measures from ts1 up to now, so a past ts1 gives positive parts.
		return getDiffTimeLenUnit(ts1, Timetool.getSysTimestamp());
	}
	
	/**
	 * 得到时间差（天）
	 *  缺省ts1 为当前系统时间
	 * @param ts2
	 * @return
	 */
	public static int getDiffDays(Timestamp ts2){
		assert ts2 != null;
		// Unlike the two-argument form, this one subtracts the argument from now, so a past ts2
		// gives a positive count; the hour, minute, second and millisecond variants below do the
		// same.
		return (int) ((getSysTimestamp().getTime() - ts2.getTime()) / (1000 * 60 * 60 * 24));
	}
	
	/**
	 * 得到时间差（小时）
	 *  缺省ts1 为当前系统时间
	 * @param ts2
	 * @return
	 */
	public static int getDiffHourss(Timestamp ts2){
		assert ts2 != null;
		return (int) ((getSysTimestamp().getTime() - ts2.getTime()) / (1000 * 60 * 60));
	}
	
	/**
	 * 得到时间差（分）
	 *  缺省ts1 为当前系统时间
	 * @param ts2
	 * @return
	 */
	public static int getDiffMinutes(Timestamp ts2){
		assert ts2 != null;
		return (int) ((getSysTimestamp().getTime() - ts2.getTime()) / (1000 * 60));
	}
	
	/**
	 * 得到时间差（秒）
	 *  缺省ts1 为当前系统时间
	 * @param ts2
	 * @return
	 */
	public static int getDiffSeconds(Timestamp ts2){
		assert ts2 != null;
		return (int) ((getSysTimestamp().getTime() - ts2.getTime()) / 1000);
	}
	
	/**
	 * 得到时间差（毫秒）
	 *  缺省ts1 为当前系统时间
	 * @param ts2
	 * @return
	 */
	public static long getDiffMilliSeconds(Timestamp ts2){
		assert ts2 != null;
		return getSysTime() - ts2.getTime();
	}
	
	/** 获得从日内0点开始的时间跨度秒数
	 * timestr是一个表示时间的字符串，时间格式为：HH:MM等，类似时间段表中的时间格式。
	 *  
	 * @param timestr
	 * @return
	 */
	public static int getTotalSeconds_hhmmss(String timestr){
		assert timestr != null;
		// Missing parts count as 0: "08:30" gives 8 * 3600 + 30 * 60 = 30,600 seconds and "8"
		// gives 28,800. Each part goes through Numtool.parseInt with a second argument of 0.
		String[] t = timestr.split(":");
		int hour = 0;
		int min = 0;
		int sec = 0;
		
		if (t.length > 0) hour = Numtool.parseInt(t[0], 0);
		if (t.length > 1) min = Numtool.parseInt(t[1], 0);
		if (t.length > 2) sec = Numtool.parseInt(t[2], 0);
		
		return hour * 60 * 60 + min * 60 + sec;
	}
	
	/** 获得时间段字符串：天/时/分/秒
	 * ****/
	public static String getTimeLenString(int totalSeconds){
		TimeLenUnit u = new TimeLenUnit();
		u.setSeconds(totalSeconds);
		u.tidy();
		return u.getSimplifiedTimeLenString();
	}
	
	/** 获得当前系统时间到起始时间的时间段
	 * nowTime - startTime
	 * ****/
	public static TimeLenUnit getPassedTimeLen(long startTime){
		TimeLenUnit u = new TimeLenUnit();
		// Elapsed milliseconds from startTime to now, negative when startTime lies in the future.
		u.setTotalMilliSeconds(System.currentTimeMillis() - startTime);
		u.tidy1();
		return u;
	}
	
	/**
	 * 当前时间（一日中的时间）是否在time1和time2之间，时间格式hh:mm 等。
	 *  因为度量的时间是当日的，所以，不考虑年月日的变更。
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isTimeOfDayBetween(String time1, String time2){
		assert time1 != null; 
		assert time2 != null;
		
		int time1TotalSeconds = getTotalSeconds_hhmmss(time1);
		int time2TotalSeconds = getTotalSeconds_hhmmss(time2);
		
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		
		int nowSeconds = hour * 60 * 60 + min * 60 + sec;
		
		// Both bounds are inclusive and compared as seconds within one day, so a window whose end
		// is earlier than its start, such as 22:00 to 06:00, matches no time.
		return nowSeconds >= time1TotalSeconds && nowSeconds <= time2TotalSeconds;
	}
	
	/**
	 * ts的一日中的时间是否在time1和time2之间，时间格式hh:mm 等。
	 *  因为度量的时间是当日的，所以，不考虑年月日的变更。
	 * @param ts
	 * @param time1
	 * @param time2
	 * @return
	 */
	public static boolean isTimeOfDayBetween(Timestamp ts, String time1, String time2){
		assert ts != null; 
		assert time1 != null; 
		assert time2 != null;
		
		int time1TotalSeconds = getTotalSeconds_hhmmss(time1);
		int time2TotalSeconds = getTotalSeconds_hhmmss(time2);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(ts);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int min = cal.get(Calendar.MINUTE);
		int sec = cal.get(Calendar.SECOND);
		
		int nowSeconds = hour * 60 * 60 + min * 60 + sec;
		
		// Same inclusive seconds-of-day comparison as above, but taken from ts instead of the
		// current clock.
		return nowSeconds >= time1TotalSeconds && nowSeconds <= time2TotalSeconds;
	}
	
	
	/** 自由的时间格式yyyy-mm-dd等，当前时间是否在time1和time2之间。 **/
	public static boolean isNowTimeBetween(String time1, String time2){
		assert time1 != null; 
		assert time2 != null; 
		
		try {
			// getTimestamp returns null for "null" or unparseable text, and the resulting
			// exception is caught so the answer becomes false; empty text means instant 0. Both
			// ends are inclusive, and a date-only bound such as "2024-03-05" means midnight at its
			// start.
			long t1 = getTimestamp(time1).getTime();
			long t2 = getTimestamp(time2).getTime();
			long tNow = Timetool.getSysTime();
			return tNow >= t1 && tNow <= t2;
		} catch (Exception e) {
			log.error(e.getClass().getName() + " : " + e.getMessage());
			return false;
		}	
	}
	
	//　是否已经过某时刻（已知）
	public static boolean isTimePassed(Timestamp t){
		assert t != null;
		// Also true when now equals t exactly.
		return Timetool.getSysTime() >= t.getTime();
	}

	/** 此时间是否在某两个时间之间。
	 * time1和time2是字符串，表示系统支持的时间格式，包括yyyy-mm-dd等等。
	 * 无法判断时返回false
	 *  
	 * @param ts 准备检查的时间
	 * @param time1 起始时间
	 * @param time2 结束时间
	 * @return
	 */
	public static boolean isTimeStampBetween(Timestamp ts, String time1, String time2){
		assert ts != null; 
		assert time1 != null; 
		assert time2 != null; 
		
		try {
			// Same bound handling as isNowTimeBetween, measured against ts instead of the current
			// time.
			long t1 = getTimestamp(time1).getTime();
			long t2 = getTimestamp(time2).getTime();
			long tNow = ts.getTime();
			return tNow >= t1 && tNow <= t2;
		} catch (Exception e) {
			log.error(e.getClass().getName() + " : " + e.getMessage());
			return false;
		}	
	}
	
	/** 此时间是否在某两个时间之间。
	 * 为空的时间按0处理。
	 * 无法判断时返回false
	 *  
	 * @param ts 准备检查的时间
	 * @param time1 起始时间
	 * @param time2 结束时间
	 * @return
	 */
	public static boolean isTimeStampBetween(Timestamp ts, Timestamp time1, Timestamp time2){
		
		try {
			// Null arguments become instant 0, so with all three null the check is 0 >= 0 && 0 <=
			// 0 and returns true.
			long t1 = time1 == null ? 0 : time1.getTime();
			long t2 = time2 == null ? 0 : time2.getTime();
			long tNow = ts == null ? 0 : ts.getTime();
			return tNow >= t1 && tNow <= t2;
		} catch (Exception e) {
			log.error(e.getClass().getName() + " : " + e.getMessage());
			return false;
		}	
	}
	
	/** 时间增加某天/时/分/秒数
	 * **/
	public static Timestamp addTime(Timestamp ts, int days, int hours, int minutes, int seconds){
		assert ts != null; 
		// The long constants keep every product in long arithmetic, so large int counts cannot
		// overflow before adding; e.g. 1 day and 2 hours add 86,400,000 + 7,200,000 = 93,600,000
		// ms. Days are fixed 86,400,000 ms spans.
		return new Timestamp(ts.getTime() + days * Timetool.TIME_LEN_OF_ONE_DAY + 
				hours * 3600000L +  minutes * 60000L + seconds * 1000L);
	}
	
	/** 时间增加某秒数
	 * **/
	public static Timestamp addSeconds(Timestamp ts, int seconds){
		assert ts != null; 
		return new Timestamp(ts.getTime() + seconds * 1000L);
	}

	/** 时间增加某分钟数
	 * **/
	public static Timestamp addMinutes(Timestamp ts, int minutes){
		assert ts != null; 
		return new Timestamp(ts.getTime() + minutes * 60000L);
	}

	/** 时间增加某小时数
	 * **/
	public static Timestamp addHours(Timestamp ts, int hours){
		assert ts != null; 
		return new Timestamp(ts.getTime() + hours * 3600000L);
	}

	/** 时间增加某天数
	 * **/
	public static Timestamp addDays(Timestamp ts, int days){
		assert ts != null; 
		return new Timestamp(ts.getTime() + days * Timetool.TIME_LEN_OF_ONE_DAY);
	}
	
	/** 时间增加TimeLenUnit定义的时间段（天/时/分/秒）
	 * **/
	public static Timestamp addTimeLenUnit(Timestamp ts, TimeLenUnit tu){
		assert ts != null; 
		assert tu != null; 
		// Only the day, hour, minute and second counts of tu are added here.
		return new Timestamp(ts.getTime() + 
				tu.getDays() * Timetool.TIME_LEN_OF_ONE_DAY + 
				tu.getHours() * 3600000L +
				tu.getMinutes() * 60000L + 
				tu.getSeconds() * 1000L);
	}
	
	/** 工作时段的时长，允许跨天。时段时长定义为workTimeLenStr，
	 * 比如 3h, 80M, '2D 3H 25M'。天数按workHoursPerday小时折算。
	 *  
	 * @param workTimeLenStr - 时段配置时长，比如 3h, 80M, '2D 3H 25M'。
	 * @return 时长-分
	 *  
	 */
	public static int getWorkTimeLen_Minutes(String workTimeLenStr, float workHoursPerday){
		if (workTimeLenStr == null) {
			// A null string yields 480 minutes, one 8-hour day, regardless of workHoursPerday.
			log.error("workTimeLenStr when getWorkTimeLen_Minutes. set to 1 day: 480 minutes for default.");
			return 8 * 60;
		}
		
		int idx_1 = 0;
		int idx_2;
		int days_int = 0, hours_int = 0, minutes_int = 0;
		
		// Upper-casing lets "3h" and "3H" parse alike. Each unit letter is searched from just past
		// the previous one, and a unit is read only when its letter is found after position 0.
		workTimeLenStr = workTimeLenStr.toUpperCase();
		
		idx_2 = workTimeLenStr.indexOf("D");
		if (idx_2 > 0){
			//有天数
			String days_str = workTimeLenStr.substring(0, idx_2).trim();
			days_int = Numtool.parseInt(days_str, 0);
			idx_1 = idx_2 + 1; //后跳一个'D'
		}
		
		idx_2 = workTimeLenStr.indexOf("H", idx_1);
		if (idx_2 > 0){
			//有小时数
			String hours_str = workTimeLenStr.substring(idx_1, idx_2).trim();
			hours_int = Numtool.parseInt(hours_str, 0);
			idx_1 = idx_2 + 1; //后跳一个'H'
		}
		
		idx_2 = workTimeLenStr.indexOf("M", idx_1);
		if (idx_2 > 0){
			//有分钟数
			String minutes_str = workTimeLenStr.substring(idx_1, idx_2).trim();
			minutes_int = Numtool.parseInt(minutes_str, 0);
			idx_1 = idx_2 + 1; //后跳一个'M'
		}
		
		// Days convert at workHoursPerday hours each: "2D 3H 25M" with 8 hours per day gives
		// ((int)(2 * 8) + 3) * 60 + 25 = 1,165 minutes, and "80M" gives 80.
		return ((int) (days_int * workHoursPerday) + hours_int) * 60 + minutes_int;
	}
	
	/** 时段的时长，允许跨天。时段时长定义为timeLenStr，
	 * 比如 3h, 80M, '2D 3H 25M', 2D5S。
	 *  
	 * @param timeLenStr - 时段配置时长，比如 3h, 80M, '2D 3H 25M', 2D5S。
	 * @return 时长-秒
	 *  
	 */
	public static int getTimeLen_Seconds(String timeLenStr){
		if (timeLenStr == null) {
			log.error("timeLenStr when getTimeLen_Seconds. set to 0.");
			return 0;
		}
		
		int idx_1 = 0;
		int idx_2;
		int days_int = 0, hours_int = 0, minutes_int = 0, seconds_int = 0;
		
		timeLenStr = timeLenStr.toUpperCase();
		
		idx_2 = timeLenStr.indexOf("D");
		if (idx_2 > 0){
			//有天数
			String days_str = timeLenStr.substring(0, idx_2).trim();
			days_int = Numtool.parseInt(days_str, 0);
			idx_1 = idx_2 + 1; //后跳一个'D'
		}
		
		idx_2 = timeLenStr.indexOf("H", idx_1);
		if (idx_2 > 0){
			//有小时数
			String hours_str = timeLenStr.substring(idx_1, idx_2).trim();
			hours_int = Numtool.parseInt(hours_str, 0);
			idx_1 = idx_2 + 1; //后跳一个'H'
		}
		
		idx_2 = timeLenStr.indexOf("M", idx_1);
		if (idx_2 > 0){
			//有分钟数
			String minutes_str = timeLenStr.substring(idx_1, idx_2).trim();
			minutes_int = Numtool.parseInt(minutes_str, 0);
			idx_1 = idx_2 + 1; //后跳一个'M'
		}
		
		// The text between the previous matched letter and "S" is the second count, e.g. "5" in
		// "2D5S".
		idx_2 = timeLenStr.indexOf("S", idx_1);
		if (idx_2 > 0){
			//有秒数
			String seconds_str = timeLenStr.substring(idx_1, idx_2).trim();
			seconds_int = Numtool.parseInt(seconds_str, 0);
		}
		
		// Days count as full 24 hours here: "2D5S" gives 2 * 86,400 + 5 = 172,805 seconds and "3h"
		// gives 10,800.
		return ((days_int * 24 + hours_int) * 60 + minutes_int) * 60 + seconds_int;
	}
	
	/** 周日为周的起始日期。
	 * **/
	public static Timestamp getWeekStartTimePoint(Timestamp ts){
		assert ts != null; 
		// Steps back a day at a time until Sunday, at most six steps, then drops the time of day:
		// a Wednesday afternoon becomes the previous Sunday at 00:00:00.
		while (getDayOfWeek_0_6(ts) != 0){
			ts = addDays(ts, -1);
		}
		
		return getTimestamp(ts.toString().substring(0, 10));
	}
	
	/** 获取时间点对应的小时起始时间。
	 * **/
	public static Timestamp getHourStartTimePoint(Timestamp ts){
		assert ts != null; 
		// The first 13 characters of the Timestamp text are "yyyy-mm-dd hh", which getTimestamp
		// pads with ":00:00" to the start of that hour.
		return getTimestamp(ts.toString().substring(0, 13));
	}
	
	/** 获取当前时间＋1小时后对应的小时起始时间。
	 * **/
	public static Timestamp getNextHourStartTimePoint(){
		return getNextHourStartTimePoint(Timetool.getSysTime());
	}
	
	/** 获取时间点对应的下一个小时起始时间。
	 * **/
	public static Timestamp getNextHourStartTimePoint(Timestamp ts){
		assert ts != null;
		
		// Adds one hour, then truncates to the hour: 10:45:12 becomes 11:45:12 and then 11:00:00.
		ts = new Timestamp(ts.getTime() + 3600000L);		
		return getTimestamp(ts.toString().substring(0, 13));
	}
	
	/** 获取时间点对应的下一个小时起始时间。
	 * **/
	public static Timestamp getNextHourStartTimePoint(long time){		
		Timestamp ts = new Timestamp(time + 3600000L);		
		return getTimestamp(ts.toString().substring(0, 13));
	}
	
	/** 获取时间点对应的月起始日期。
	 * **/
	public static Timestamp getMonthStartTimePoint(Timestamp ts){
		assert ts != null; 
		// Keeps "yyyy-mm-" and appends "01", parsed as midnight of the month's first day.
		return getTimestamp(ts.toString().substring(0, 8) + "01");
	}
	
	/** 下个月的起始日期。
	 * **/
	public static Timestamp getNextMonth_StartPoint(Timestamp ts){
		assert ts != null; 
		Calendar cal = Calendar.getInstance();
		// Starts from midnight of ts's day and adds whole days until the month changes; 31 steps
		// cover the longest month, e.g. from 2024-01-30 the second step reaches 2024-02-01, which
		// is returned.
		cal.setTime(getTimestamp(ts.toString().substring(0, 10)));
		
		int mon = cal.get(Calendar.MONTH) + 1;
		
		for (int i = 0; i < 31; i++){
			cal.setTimeInMillis(cal.getTimeInMillis() + Timetool.TIME_LEN_OF_ONE_DAY);
			if (cal.get(Calendar.MONTH) + 1 != mon){
				return new Timestamp(cal.getTimeInMillis()); 
			}
		}
		
		assert false; 
		return null;
	}
	
	/** 获取时间点对应的日期。
	 * **/
	public static Timestamp getDay_StartPoint(Timestamp ts){
		// ts must not be null; its date prefix becomes midnight of that day.
		return getTimestamp(ts.toString().substring(0, 10));
	}
	
	/** 获取时间点对应的下一天日期。
	 * **/
	public static Timestamp getNextDay_StartPoint(Timestamp ts){
		assert ts != null;
		ts = new Timestamp(ts.getTime() + 1 * Timetool.TIME_LEN_OF_ONE_DAY);
		// Adds 24 hours, then keeps only the date, so 2024-03-05 18:30 becomes 2024-03-06
		// 00:00:00.
		return getTimestamp(ts.toString().substring(0, 10));
	}
	
	/** 下一年的起始日期。
	 * **/
	public static Timestamp getNextYear_StartPoint(Timestamp ts){
		assert ts != null; 
		Calendar cal = Calendar.getInstance();
		// Same day-stepping as getNextMonth_StartPoint but watching the year; 366 steps cover a
		// leap year, e.g. from 2023-12-30 the second step reaches 2024-01-01.
		cal.setTime(getTimestamp(ts.toString().substring(0, 10)));
		
		int year = cal.get(Calendar.YEAR);
		
		for (int i = 0; i < 366; i++){
			cal.setTimeInMillis(cal.getTimeInMillis() + Timetool.TIME_LEN_OF_ONE_DAY);
			if (cal.get(Calendar.YEAR) != year){
				return new Timestamp(cal.getTimeInMillis());
			}
		}
		
		assert false; 
		return null;
	}
	
	/** 获取时间点对应的年起始日期。
	 * **/
	public static Timestamp getYearStartTimePoint(Timestamp ts){
		assert ts != null; 
		// Keeps the four-digit year and appends "-01-01", parsed as midnight of January 1.
		return getTimestamp(ts.toString().substring(0, 4) + "-01-01");
	}
	
	public static Timestamp getTimestamp(Date date){
		assert date != null; 
		return new Timestamp(date.getTime());
	}
	
	/** 获得简单日期格式。
	 * 例子：getSimpleDateFormat("yyyyMMdd")
	 * **/
	public static String getSimpleDateFormat(String format){
		try{
			// SimpleDateFormat.format accepts a Number as milliseconds, hence the Long; an invalid
			// pattern throws IllegalArgumentException and yields an empty string.
			return new SimpleDateFormat(format).format(Long.valueOf(Timetool.getSysTime()));
		}catch(Exception ex){
			if (SGlobal.debugLogEnable) log.debug("getSimpleDateFormat(%s):%s)", format, ex.toString());
			return "";
		}
	}
	
	/** 获得对应的简单日期格式。
	 * 例子：getSimpleDateFormat(timestamp, "yyyy-MM-dd")
	 * **/
	public static String getSimpleDateFormat(Timestamp ts, String format){
		if(ts == null){
			if (SGlobal.debugLogEnable) log.debug("ts is null, getSimpleDateFormat igonred.");
			return "";
		}
		return getSimpleDateFormat(ts.getTime(), format);
	}
	
	/** 获得对应的简单日期格式。
	 * 例子：getSimpleDateFormat(System.currentTimeMillis(), "HH:mm:ss")
	 * **/
	public static String getSimpleDateFormat(long time, String format){
		try{
			return new SimpleDateFormat(format).format(Long.valueOf(time));
		}catch(Exception ex){
			if (SGlobal.debugLogEnable) log.debug("getSimpleDateFormat(%s):%s)", format, ex.toString());
			return "";
		}
	}
	 
	public static String getTimeString(long time) {
		// Zero and negative times give an empty string, so instant 0 shows as blank rather than as
		// a date.
		return time <= 0 ? "" : getSimpleDateFormat(time, "yyyy-MM-dd HH:mm:ss");
	}

	public static String getDateString(long time) {
		return time <= 0 ? "" : getSimpleDateFormat(time, "yyyy-MM-dd");
	}

	public static String getDateString(Timestamp ts) {
		return ts == null ? "" : getDateString(ts.getTime());
	}
	
	public static String getTimeString(Timestamp ts) {
		return ts == null ? "" : getTimeString(ts.getTime());
	}
	
	/** 获取nowTime缓存时间。格式yyyymmdd **/
    public static String getSysYyyyMmDd() {
		// Reads the cached nowTime, so when the engine is not running this formats instant 0, the
		// epoch date in the local time zone, rather than today.
		return getSimpleDateFormat(nowTime, "yyyyMMdd");
	}

    /**
     * 根据time(一个毫秒数)生成时间单元对象.
     * @param time 时间戳
     * @return
     */
	public static TimeUnitsBean getTimeUnitsBean(long time) {
		return new TimeUnitsBean(time);
	}
	
    /**
     * 系统当前时间生成时间单元对象.
     * @return
     */
	public static TimeUnitsBean getTimeUnitsBean() {
		return new TimeUnitsBean(System.currentTimeMillis());
	}

	
	/**
	 * 获取时间的单元维度。
	 * @param time 时间戳
	 * @return
	 */
	public static TimeDimUnit getTimeDimensions(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		
		TimeDimUnit u = new TimeDimUnit();
		
		u.dimYyyy = cal.get(Calendar.YEAR);
		// Calendar months are 0-based, so 1 is added to give 1 to 12; the other fields are stored
		// as Calendar returns them.
		u.dimMm = cal.get(Calendar.MONTH) + 1;
		u.dimDd = cal.get(Calendar.DAY_OF_MONTH);
		u.dimHh = cal.get(Calendar.HOUR_OF_DAY);
		u.dimMin = cal.get(Calendar.MINUTE);
		
		return u;
	}
	
	public static long getTimeAfterSeconds(int sec){
		return System.currentTimeMillis() + sec * 1000;
	}
	
	/** 获取时间戳的中文表示法。 */
	public static String getChineseTimeStr(Timestamp ts) {
		return ts == null ? "" : getSimpleDateFormat(ts.getTime(), "yyyy-MM-dd HH:mm:ss");
	}
	
	/** 获取毫秒表示的时间戳的中文表示法。 */
	public static String getChineseTimeStr(long t) {
		return getSimpleDateFormat(t, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static Timestamp parseSimpleDataFormatT(String t) throws ParseException{
		return parseSimpleDataFormatT("yyyy-MM-dd HH:mm:ss", t);
	}

	public static Timestamp parseSimpleDataFormatT(String t, Timestamp def) {
		try{
			// Null or empty text, and any parse failure, return def instead of throwing.
			if (t == null || t.isEmpty()) return def;
			return parseSimpleDataFormatT("yyyy-MM-dd HH:mm:ss", t);
		}catch (Exception ex){
			return def;
		}
	}

	/** 月份，文字=>序号 **/
	public final static Map<String, Integer> smap_montext_mon = new HashMap<String , Integer>();
    static{
    	// Keys are case-sensitive three-letter English abbreviations, so "jan" or "JAN" is not
    	// found.
    	smap_montext_mon.put("Jan", 1);
    	smap_montext_mon.put("Feb", 2);
    	smap_montext_mon.put("Mar", 3);
    	smap_montext_mon.put("Apr", 4);
    	smap_montext_mon.put("May", 5);
    	smap_montext_mon.put("Jun", 6);
    	smap_montext_mon.put("Jul", 7);
    	smap_montext_mon.put("Aug", 8);
    	smap_montext_mon.put("Sep", 9);
    	smap_montext_mon.put("Oct", 10);
    	smap_montext_mon.put("Nov", 11);
    	smap_montext_mon.put("Dec", 12);
    }
    
	
	/** 把月份，文字=>序号 **/
    public static int getMonth_1_12_byName(String monStr){
    	Integer i = smap_montext_mon.get(monStr);
    	// Unknown or null names give 0, which is not a valid month.
    	return i == null ? 0 : i;
    }

	/** 获得当前系统时刻到startTime时刻的时间段的简化表示 **/
	public static String getTimeLenStringFromStart(long startTime) {
		return new TimeLenUnit(System.currentTimeMillis() - startTime).getSimplifiedTimeLenString();
	}
	
	/** 获取long类型时间。ts为空则返回0 **/
	public static long getTime(Timestamp ts) {
		// A null ts gives 0, the same value as instant 0.
		return ts == null ? 0 : ts.getTime();
	}
}
