/*
 * Holds one scheduled-task node's settings, keyed by flow, save serial and node, and computes the
 * next time it should run after a given moment. getNextRunTime chooses a path from the execution
 * mode. Recurring schedules dispatch on the basic attribute's interval unit to minute, hour, day,
 * week or month arithmetic. Absolute schedules scan a sorted set of run times, and relative
 * schedules add a fixed delay. The basic, week and month attributes and startTimeInDay must be
 * filled in before the matching recurring path runs. updateAllChildren_OwnerInfo pushes the owner
 * keys down to the child objects.
 */
package com.dormelio.pub.sch;

import com.dormelio.agent.timer.SchConst;
import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class ShSchedule implements I_ComplexNodeProp {
    public static Log log = LogFactory.getLog();

    protected int domainId;
    protected int flowId;
    protected int saveSerial;
    protected int nodeId;
    protected String execModeId;
    protected String taskId;
    protected String taskName;
    protected String calendarType;
    protected String startTimeInDay;
    protected boolean expireEnable;
    protected Timestamp expireTime;
    protected String helpInfo;
    
    /**
     * Run-time rows for absolute mode; this stays null until set, or until fetched with
     * createOnNull true.
     */
    private List<ShAbsoluteRunTime> absoluteRuntimeList; 
    /**
     * Sorted, duplicate-free copy of the exec times in absoluteRuntimeList, built by
     * setAbsoluteRuntimeList. getNextRunTime reads this set, not the list, so rows added to the
     * list afterwards do not change the result.
     */
    private Set<Timestamp> absoluteRuntimeOrder; 
    private ShBasicAttr basicAttr;
    private ShWeekAttr weekAttr;
    private ShMonthAttr monthAttr;
    private ShYearAttr yearAttr;
    
    public ShSchedule(){
    }
    public ShSchedule(int domainId, int flowId, int saveSerial, int nodeId){
        this.domainId = domainId;
        this.flowId = flowId;
        this.saveSerial = saveSerial;
        this.nodeId = nodeId;
    }
    public ShSchedule(int domainId, int flowId, int saveSerial, int nodeId, String execModeId, String taskId, String taskName, String calendarType, String startTimeInDay, boolean expireEnable, Timestamp expireTime, String helpInfo){
        this.domainId = domainId;
        this.flowId = flowId;
        this.saveSerial = saveSerial;
        this.nodeId = nodeId;
        this.execModeId = execModeId;
        // Goes through the setter so that an empty task id is normalised here as well.
        setTaskId(taskId);
        this.taskName = taskName;
        this.calendarType = calendarType;
        this.startTimeInDay = startTimeInDay;
        this.expireEnable = expireEnable;
        this.expireTime = expireTime;
        this.helpInfo = helpInfo;    
    }
    
    public int getFlowId() {
        return this.flowId;
    }
    public void setFlowId(int flowId) {
        this.flowId = flowId;
    }

    public int getSaveSerial() {
        return this.saveSerial;
    }
    public void setSaveSerial(int saveSerial) {
        this.saveSerial = saveSerial;
    }

    public int getNodeId() {
        return this.nodeId;
    }
    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public String getExecModeId() {
        return this.execModeId;
    }
    public void setExecModeId(String execModeId) {
        this.execModeId = execModeId;
    }

    public String getTaskId() {
        return this.taskId;
    }
    public void setTaskId(String taskId) {
        if(Stringtool.isStringEmpty(taskId, false)){
            taskId = 
                " "; // 空值以单个空格保存
        }
        this.taskId = taskId;
    }

    public String getTaskName() {
        return this.taskName;
    }
    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getCalendarType() {
        return this.calendarType;
    }
    public void setCalendarType(String calendarType) {
        this.calendarType = calendarType;
    }

    public String getStartTimeInDay() {
        return this.startTimeInDay;
    }
    public void setStartTimeInDay(String startTimeInDay) {
        this.startTimeInDay = startTimeInDay;
    }

    public boolean isExpireEnable() {
        return this.expireEnable;
    }
    public void setExpireEnable(boolean expireEnable) {
        this.expireEnable = expireEnable;
    }

    public Timestamp getExpireTime() {
        return this.expireTime;
    }
    public void setExpireTime(Timestamp expireTime) {
        this.expireTime = expireTime;
    }

    public String getHelpInfo() {
        return this.helpInfo;
    }
    
    /**
     * 逻辑外键，方法级别。获取绝对时间列表。
     * 
     * @param createOnNull
     *            null则创建
     */
    public List<ShAbsoluteRunTime> getAbsoluteRuntimeList(boolean createOnNull) {
        // Returns null when nothing was set and createOnNull is false. A list created here is not
        // mirrored into absoluteRuntimeOrder.
        if (this.absoluteRuntimeList == null && createOnNull) {
            this.absoluteRuntimeList = new ArrayList<ShAbsoluteRunTime>();
        }
        return this.absoluteRuntimeList;
    }

    /**
     * 逻辑外键，方法级别。返回计划任务节点的周模式属性。
     */
    public ShWeekAttr getWeekAttr() {
        return weekAttr;
    }

    /**
     * 逻辑外键，方法级别。返回计划任务节点的月模式属性。
     */
    public ShMonthAttr getMonthAttr() {
        return monthAttr;
    }

    /**
     * 逻辑外键，方法级别。返回计划任务节点的年模式属性。
     */
    public ShYearAttr getYearAttr() {
        return yearAttr;
    }

    public int getDomainId() {
        return domainId;
    }

    /**
     * 逻辑外键，方法级别。返回计划任务节点的基本属性。
     * 
     * @param createOnNull
     *            null则创建
     */
    public ShBasicAttr getBasicAttr(boolean createOnNull) {
        // A default attribute carrying this schedule's four keys is built only when asked for.
        // getBusinessDesc asks for one, so describing a Recur schedule stores a basic attribute as
        // a side effect.
        if (basicAttr == null && createOnNull) {
            basicAttr = new ShBasicAttr(domainId, flowId, saveSerial,
                    nodeId, "天", 2, false, 2, "天");
        }
        return basicAttr;
    }

    public void setHelpInfo(String helpInfo) {
        this.helpInfo = helpInfo;
    }

    public void setAbsoluteRuntimeList(
            List<ShAbsoluteRunTime> absoluteRuntimeList) {
        this.absoluteRuntimeList = absoluteRuntimeList;
        if (absoluteRuntimeList != null) {
            // getAbsoluteRuntimeOrder creates the TreeSet if it is absent. The set is then cleared
            // and refilled so that times from an earlier list do not survive, and equal exec times
            // collapse into one entry.
            getAbsoluteRuntimeOrder();
            absoluteRuntimeOrder.clear();
            for (ShAbsoluteRunTime o : absoluteRuntimeList) {
                absoluteRuntimeOrder.add(o.getExecTime());
            }
        } else{
            // A null list also drops the set. The next getAbsoluteRuntimeOrder call recreates it
            // empty, so absolute mode then returns null.
            absoluteRuntimeOrder = null;
        }
    }

    public void setWeekAttr(ShWeekAttr weekAttr) {
        this.weekAttr = weekAttr;
    }

    public void setMonthAttr(ShMonthAttr monthAttr) {
        this.monthAttr = monthAttr;
    }

    public void setYearAttr(ShYearAttr yearAttr) {
        this.yearAttr = yearAttr;
    }

    public void setBasicAttr(ShBasicAttr basicAttr) {
        this.basicAttr = basicAttr;
    }

    public void setDomainId(int domainId) {
        this.domainId = domainId;
    }

    public Timestamp getNextRunTime(){
        // Measures the next run from the current system time.
        return getNextRunTime(Timetool.getSysTimestamp());
    }
    
    /**
     * 获取可以开始计划任务的推后的时间点。
     */
    public Timestamp getPostponedTimePointForStart(Timestamp timePoint){
        // Returns the given time unchanged; no postponement is applied.
        return timePoint;
    }
    
    /**
     * Starting value of lastMatchTime in the weekday-of-month search. It survives only when no day
     * of the month carries the configured weekday name.
     */
    static final Timestamp UNREACHED_TIMESTAMP = Timetool.getTimestamp("2100-01-01");
    
    /**
     * Returns the next run strictly after timePoint, or null when there is none: the schedule has
     * expired, the unit is year or unknown, or no absolute time is left. The interval unit string
     * must name a RecurMode constant, otherwise valueOf throws.
     */
    public Timestamp getNextRunTime(Timestamp timePoint){
        SchConst.FreqMode freqMode = SchConst.getFreqMode(getExecModeId());
        if(freqMode == SchConst.FreqMode.Recur){
            ShBasicAttr ba = getBasicAttr(false);
            // The recurring path depends on a basic attribute being present; with assertions off,
            // a missing one fails on the next line.
            assert ba != null; // 不应是null
            
            ShBasicAttr.RecurMode recurMode = ShBasicAttr.RecurMode.valueOf(ba.getIntervalTimeUnit());
            
            Timestamp nextRunTime;
            switch(recurMode){
                case min:
                    // Minute mode adds intervalNumber minutes with no alignment to the clock, e.g.
                    // an interval of 15 at 10:07 gives 10:22.
                    nextRunTime = new Timestamp(timePoint.getTime() 
                            + ba.getIntervalNumber() * 60000);
                    break;
                case hour:
                    // helpInfo is read as semicolon-separated key/value pairs. The in-hour run
                    // point and its on/off switch are stored there, and the switch defaults to on.
                    SimpleStringMapComposer m = new SimpleStringMapComposer(getHelpInfo(), ";", false);
                    boolean assignsRunTimeInHourCheck = Numtool.parseBoolean(
                            m.getVal("assignsRunTimeInHourCheck", "true"));
                    
                    if(assignsRunTimeInHourCheck){                        
                        String runPointInHourField = m.getVal("runPointInHourField", "00:00");
                        // The first 14 characters of a Timestamp string are the date, the hour and
                        // a colon, so the run point supplies the minutes and seconds. Example: at
                        // 10:40:00 with run point 30:00 this gives 10:30:00, which is not after
                        // timePoint. An interval of 2 is then added to 10:40, giving 12:30:00.
                        nextRunTime = Timetool.getTimestamp(timePoint.toString()
                                .substring(0, 14) + runPointInHourField);
                        if (!nextRunTime.after(timePoint)) {
                            Timestamp nextHour = new Timestamp(timePoint.getTime()
                                    + ba.getIntervalNumber() * 3600000);
                            nextRunTime = Timetool.getTimestamp(nextHour.toString()
                                    .substring(0, 14) + runPointInHourField);
                        }
                    } else {
                        // Without the in-hour run point, the interval is added to timePoint as it
                        // is.
                        nextRunTime = new Timestamp(timePoint.getTime()
                                + ba.getIntervalNumber() * 3600000);
                    }
                    break;
                case day:
                    nextRunTime = getNextRuntimeOnDayMode(timePoint);
                    break;
                    
                case week:
                    nextRunTime = getNextRuntimeOnWeekMode(timePoint);
                    break;

                case mon:
                    nextRunTime = getNextRuntimeOnMonthMode(timePoint, true);
                    break;
                    
                case year:
                    nextRunTime = getNextRuntimeOnYearMode(timePoint);
                    break;
                    
                default:
                    nextRunTime = null;
                    break;
            }
            
            // 加入失效时间判断
            if(isExpireEnable() && nextRunTime != null
                    && getExpireTime().before(nextRunTime)){
                // A run exactly at the expire time is still allowed; only a later one is dropped.
                // expireTime must be set whenever expireEnable is true.
                nextRunTime = null;
            }
            
            return nextRunTime;
        } else if(freqMode == SchConst.FreqMode.AbsoluteTime){
            // 在此步，所有的绝对时间应当是按升序排列了。
            for (Timestamp ts : getAbsoluteRuntimeOrder()) {
                // The set iterates in ascending order, so the first time later than timePoint is
                // the earliest one; a time equal to timePoint is skipped.
                if (ts.after(timePoint)) {
                    return ts;
                }
            }
            return null;
        } else if(freqMode == SchConst.FreqMode.RelativeTime){
            // 相对时间暂不支持：固定延后6秒
            long longTime = timePoint.getTime();
            // 100 * 60 milliseconds is 6000 ms, i.e. six seconds after timePoint.
            return new Timestamp(longTime + 100 * 60);
        } else {
            // An unknown mode logs an error and trips the assertion when assertions are enabled.
            // Otherwise it falls through to the same six-second delay below.
            log.error("undefined ExecModeId %s. updateComplexProperty failed.", getExecModeId());
            assert false;
        }
        
        return new Timestamp(timePoint.getTime() + 100 * 60);
    }

    /**
     * Runs at startTimeInDay every intervalNumber days. One minute is added first, so a start less
     * than a minute after timePoint is not picked. Example: timePoint 09:30, start 08:00:00 and
     * interval 3 give today's 08:00, which is before 09:31, so the result is 08:00 three days
     * later. With start 10:00:00 the result is today's 10:00.
     */
    private Timestamp getNextRuntimeOnDayMode(Timestamp timePoint) {
        Timestamp tw1 = Timetool.addMinutes(timePoint, 1);
        // substring(0, 11) keeps the date and its trailing space, so startTimeInDay must be a
        // complete time-of-day string such as hh:mm:ss.
        Timestamp tw2 = Timetool.getTimestamp(tw1.toString().substring(0, 11) + getStartTimeInDay());
        if(tw2.getTime() < tw1.getTime()){
            ShBasicAttr ba = getBasicAttr(false);
            assert ba != null;
            tw2 = Timetool.addDays(tw2, ba.getIntervalNumber());
        }
        
        // The result is rebuilt from its date part, so it carries exactly startTimeInDay.
        return Timetool.getTimestamp(tw2.toString().substring(0, 11) + getStartTimeInDay());
    }

    /**
     * Year mode has no calculation; the null result makes getNextRunTime report no further run.
     */
    private Timestamp getNextRuntimeOnYearMode(Timestamp timePoint) {
        log.warn("getNextRuntimeOnYearMode：" + " unsurpported.");
        return null;
    }

    /**
     * Counts months from year zero; Calendar months start at 0, so March of year Y gives Y*12 + 2.
     * Uses the default time zone.
     */
    private int getAccumulativeMonth(Timestamp ts){
        Calendar cal = Calendar.getInstance();
        cal.setTime(ts);
        return cal.get(Calendar.YEAR) * 12 + cal.get(Calendar.MONTH);
    }
    
    /**
     * Finds the first run in timePoint's month, or in a later enabled month, that is not earlier
     * than timePoint plus one minute. When the candidate is too early, the method recurses from
     * the start of the next month with includeMe false. Each recursion moves forward one month, so
     * it ends once an enabled month has a usable day. The day is chosen by nth weekday, as the
     * last day, or by day number.
     */
    private Timestamp getNextRuntimeOnMonthMode(Timestamp timePoint, boolean includeMe) {
        Timestamp tm1 = Timetool.addMinutes(timePoint, 1);
        Timestamp nextMonStart = Timetool.getNextMonth_StartPoint(timePoint);
        Timestamp tm2 = Timetool.getTimestamp(
                Timetool.getMonthStartTimePoint(timePoint).toString().substring(0, 11) + getStartTimeInDay());

        // monthEnableString holds one flag per month, January first; padding with twelve zeros
        // treats missing positions as disabled. After twelve misses, tm2 ends twelve months on, in
        // the same calendar month.
        if(monthAttr.isMonthControlEnable()){
            for(int i = 0; i < 12; i++){
                // 跳到下一个启用的月份
                int mon = Timetool.getMonth_1_12(tm2);
                if((monthAttr.getMonthEnableString() + "000000000000")
                        .substring(mon - 1, mon).equals("1")){
                    break;
                }
                tm2 = Timetool.getNextMonth_StartPoint(tm2);    
            }
        }

        // The later steps work on tm2's month, which differs from timePoint's when month control
        // has skipped ahead.
        Timestamp timeCursor = Timetool.getMonthStartTimePoint(tm2);
        int monToMatch = Timetool.getMonth_1_12(tm2);
        
        if("idxByWeekDay".equals(monthAttr.getMonthDateControlMode())){
            int foundMatchCntr = 0;
            Timestamp lastMatchTime = UNREACHED_TIMESTAMP;
            // At most 31 steps; the month check below stops the walk at the month's end.
            for(int i = 0; i < 31; i++){
                // Counts occurrences of the configured weekday name and compares the count with
                // the ordinal; e.g. the third Wednesday is the day on which the counter reaches 3.
                if(Timetool.getDayOfWeek_ChineseName(timeCursor).equals(monthAttr.getRunAtWeekDateName())){
                    foundMatchCntr++;
                    if(isChineseIndexMatch(monthAttr.getRunAtWeekIdx(), foundMatchCntr)){
                        Timestamp t = Timetool.getTimestamp(timeCursor.toString().substring(0, 11) + getStartTimeInDay());
                        if (t.getTime() < tm1.getTime()) {
                            // The candidate is too early, so the search starts again from the
                            // start of the month after timePoint.
                            return getNextRuntimeOnMonthMode(nextMonStart, false);
                        } else {
                            return t;
                        }
                    }
                    // Remembered so that an ordinal the month never reaches still yields its last
                    // matching weekday.
                    lastMatchTime = timeCursor;
                }
                
                timeCursor = Timetool.addDays(timeCursor, 1);
                if(Timetool.getMonth_1_12(timeCursor) != monToMatch){
                    // 交给后面的判断
                    break;
                }
            }
            // 未命中序号时使用本月最后一个匹配日
            Timestamp t = Timetool.getTimestamp(lastMatchTime.toString().substring(0, 11) + getStartTimeInDay());
            // Applies the same too-early rule as the matched case above.
            if (t.getTime() < tm1.getTime()) {
                return getNextRuntimeOnMonthMode(nextMonStart, false);
            } else {
                return t;
            }
        } else {
            // 特殊情况：最后一天。
            if ("最后一天".equals(monthAttr.getRunAtDayInMonth())) {
                // The day before the start of the month after tm2 is the last day of the selected
                // month, whatever its length.
                Timestamp t = Timetool.addDays(Timetool.getNextMonth_StartPoint(tm2), -1);
                // subSequence(0, 10) is the bare date; the format adds the space before the start
                // time.
                t = Timetool.getTimestamp(String.format("%s %s", t.toString().subSequence(0, 10), getStartTimeInDay()));
                if (t.getTime() < tm1.getTime()) {
                    return getNextRuntimeOnMonthMode(nextMonStart, false);
                } else {
                    return t;
                }
            } else {
                // default: idxByMonth
                int i = Numtool.parseInt(monthAttr.getRunAtDayInMonth(), 1); // 解析失败时默认1号
                // substring(0, 8) is the year-month prefix with its trailing dash, so day 5 gives
                // yyyy-mm-05 followed by a space and the start time. A value that does not parse
                // gives day 1.
                String s = String.format("%s%02d ", tm2.toString().substring(0, 8), i);
                tm2 = Timetool.getTimestamp(s + getStartTimeInDay());
                // On the first call includeMe rejects a time equal to timePoint. Recursive calls
                // pass a month start as timePoint and accept a run exactly there, e.g. day 1 at
                // 00:00:00. Unlike the other branches, this one compares with timePoint rather
                // than tm1.
                boolean targetMismatch = includeMe ? tm2.getTime() <= timePoint.getTime() : tm2.getTime() < timePoint.getTime();
                if(targetMismatch){
                    // Recurses from the month after timePoint, as the other branches do.
                    Timestamp nextMonthStart = Timetool.getNextMonth_StartPoint(timePoint);
                    return getNextRuntimeOnMonthMode(nextMonthStart, false);
                } else {
                    return tm2;
                }
            }
        }
    }
    
    
    /**
     * @param chineseIndex "第一个" or "第二个" or "第三个" or "第四个"
     * @param foundMatchCntr 1-4
     */
    private boolean isChineseIndexMatch(String chineseIndex, int foundMatchCntr){
        // Only the ordinals first to fourth can match. Any other value returns false, so the month
        // search falls back to the last matching weekday.
        if(foundMatchCntr == 1 && "第一个".equals(chineseIndex)){
            return true;
        } else if(foundMatchCntr == 2 && "第二个".equals(chineseIndex)){
            return true;
        } else if(foundMatchCntr == 3 && "第三个".equals(chineseIndex)){
            return true;
        } else if(foundMatchCntr == 4 && "第四个".equals(chineseIndex)){
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Moves forward day by day from the next startTimeInDay after timePoint plus one minute until
     * a day's weekday flag is set. As a side effect, it records the start of that run's week on
     * weekAttr, so weekAttr must be present.
     */
    private Timestamp getNextRuntimeOnWeekMode(Timestamp timePoint) {
        Timestamp tw1 = Timetool.addMinutes(timePoint, 1);
        Timestamp tw2 = Timetool.getTimestamp(tw1.toString().substring(0, 11) + getStartTimeInDay());
        if(tw2.getTime() < tw1.getTime()){
            tw2 = Timetool.addDays(tw2, 1);
        }
        
        if(!weekAttr.isWeekDateEnable()){
            // 星期字段无限制，则下次运行即为起点
            weekAttr.setRecentRunWeek_StartPoint(Timetool.getWeekStartTimePoint(tw2));
            return tw2;
        }
               
        // 最大寻找，避免保存错误导致一直寻找，1年之内
        for(int i = 0; i < 365; i++){
            int dow = Timetool.getDayOfWeek_0_6(tw2);
            // weekDateAttr holds one flag per day, indexed by getDayOfWeek_0_6; padding with seven
            // zeros treats a short string's missing days as disabled.
            if((weekAttr.getWeekDateAttr() + "0000000")
                    .substring(dow, dow + 1).equals("1")){
                weekAttr.setRecentRunWeek_StartPoint(Timetool.getWeekStartTimePoint(tw2));
                return tw2;
            }
            
            tw2 = Timetool.addDays(tw2, 1);
        }
        
        // 没找着，可能保存错误
        log.warn("run time not found over 1 year. Schedule (%d,%d,%d) cannot run.", flowId, saveSerial, nodeId);
        
        // After the failed search, the returned time is 365 days past the first candidate and is
        // still recorded as the recent run week.
        weekAttr.setRecentRunWeek_StartPoint(Timetool.getWeekStartTimePoint(tw2));
        return tw2;
    }
    
    @Override
    public int hashCode() {
        // Uses the same ten fields that equals compares. domainId, expireEnable and the child
        // objects take no part, so schedules that differ only there are equal.
        return new HashCodeBuilder()
            .append(flowId)
            .append(saveSerial)
            .append(nodeId)
            .append(execModeId)
            .append(taskId)
            .append(taskName)
            .append(calendarType)
            .append(startTimeInDay)
            .append(expireTime)
            .append(helpInfo)
            .toHashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        if ( !(other instanceof ShSchedule) ) return false;
        ShSchedule castOther = (ShSchedule) other;
        return new EqualsBuilder()
            .append(flowId, castOther.flowId)
            .append(saveSerial, castOther.saveSerial)
            .append(nodeId, castOther.nodeId)
            .append(execModeId, castOther.execModeId)
            .append(taskId, castOther.taskId)
            .append(taskName, castOther.taskName)
            .append(calendarType, castOther.calendarType)
            .append(startTimeInDay, castOther.startTimeInDay)
            .append(expireTime, castOther.expireTime)
            .append(helpInfo, castOther.helpInfo)
            .isEquals();
    }
    
    @Override
    public String toString() {
        return new ToStringBuilder(this)
                .append("flowId", getFlowId())
                .append("saveSerial", getSaveSerial())
                .append("nodeId", getNodeId())
                .append("execModeId", getExecModeId())
                .append("taskId", getTaskId())
                .append("taskName", getTaskName())
                .append("calendarType", getCalendarType())
                .append("startTimeInDay", getStartTimeInDay())
                .append("expireTime", getExpireTime())
                .append("helpInfo", getHelpInfo())
                .toString();
    }
    
    /**
     * 主键的hashCode，用来快速索引。
     */
    @Override
    public int getPkHashCode () {
        // Hashes only the key triple, in the same order as getStaticPkHashCode, so an instance and
        // a criteria string with the same keys give the same value.
        return new HashCodeBuilder()
            .append(flowId)
            .append(saveSerial)
            .append(nodeId)
            .toHashCode();
    }
    
    /**
     * 主键的hashCode，用来快速索引。
     */
    @Override
    public int getPkHashCode (String criteria) {
        Map<String, String> criteriaMap = Stringtool.getCriteriaMapFromString(criteria);
        
        // Missing or unparsable keys count as 0.
        int flowId = Numtool.parseInt(criteriaMap.get("flowId"), 0);
        int saveSerial = Numtool.parseInt(criteriaMap.get("saveSerial"), 0);
        int nodeId = Numtool.parseInt(criteriaMap.get("nodeId"), 0);
        
        return getStaticPkHashCode(flowId, saveSerial, nodeId);
    }
    
    public static int getStaticPkHashCode (int flowId, int saveSerial, int nodeId) {
        return new HashCodeBuilder()
            .append(flowId)
            .append(saveSerial)
            .append(nodeId)
            .toHashCode();
    }

    @Override
    public int updateAllChildren_OwnerInfo(int flowId, int saveSerial){
        // Only the flow and save serial change; domainId and nodeId stay as they are, and the
        // return value is always 0.
        this.flowId = flowId;
        this.saveSerial = saveSerial;
        
        if(this.basicAttr != null){
            basicAttr.flowId = flowId;
            basicAttr.saveSerial = saveSerial;
            // The week, month and year attributes are updated only when a basic attribute exists.
            if (this.weekAttr != null) {
                this.weekAttr.flowId = flowId;
                this.weekAttr.saveSerial = saveSerial;
            }
            if (this.monthAttr != null) {
                this.monthAttr.flowId = flowId;
                this.monthAttr.saveSerial = saveSerial;
            }
            if (this.yearAttr != null) {
                this.yearAttr.flowId = flowId;
                this.yearAttr.saveSerial = saveSerial;
            }
        }
        
        if(this.absoluteRuntimeList != null){
            for(ShAbsoluteRunTime abs : this.absoluteRuntimeList){
                abs.flowId = flowId;
                abs.saveSerial = saveSerial;
            }
        }
        
        return 0;
    }
    
    public SchConst.FreqMode getFreqMode(){
        return SchConst.getFreqMode(execModeId);
    }

    /**
     * 对node节点自身的业务信息进行描述。 使用字符串格式。中间使用\n连接。
     */
    public String getBusinessDesc() {
        // Lines are joined with newline characters.
        StringBuffer sb = new StringBuffer();
        sb.append("计划任务节点：\n运行模式 = ").append(execModeId).append('\n');
        switch (getFreqMode()) {
            case Recur:
                // getBasicAttr(true) creates a default attribute when none exists, so this line
                // always has an object to describe.
                sb.append(getBasicAttr(true).getBusinessDesc()); // 给出时间描述
                // The time of day is shown only when the basic attribute says the interval needs
                // one.
                if (getBasicAttr(true).isTimePointInDayNecessary()) {
                    sb.append("    运行于:").append(startTimeInDay);
                }
                break;
            case AbsoluteTime:
                if (Toolfunc.isSetEmptyX(absoluteRuntimeList)) {
                    sb.append("  执行时间为空");
                } else {
                    sb.append("  执行时间清单:\n");
                    // Rows are printed in list order, which need not be sorted.
                    for (ShAbsoluteRunTime abs : absoluteRuntimeList) {
                        sb.append("    ").append(abs.getExecTime()).append('\n');
                    }
                }
                break;
            case RelativeTime:
                sb.append("相对时间，暂不支持");
                break;
            default:
                // case undefined
                break;
        }
        return sb.toString();
    }

    /**
     * 返回绝对运行时间的升序集合。调用setAbsoluteRuntimeList()方法时将重建该集合。
     */
    public Set<Timestamp> getAbsoluteRuntimeOrder() {
        // Created lazily, so absolute mode in getNextRunTime always iterates a real set, though
        // possibly an empty one.
        if (absoluteRuntimeOrder == null) {
            absoluteRuntimeOrder = new TreeSet<Timestamp>();
        }
        return absoluteRuntimeOrder;
    }
}
