/*
 * Captures one moment, now, an epoch-millisecond value or a Timestamp, and splits it once into
 * calendar fields of the default time zone; later reads never change them.
 */
package com.dormelio.pub.util;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * 从一个time(long,以ms为单位) 获得年 月(1-12) 日 时 分 秒 星期几
 */
public class TimeUnitsBean 
{
    private int  year;
    private int  month;
    private int  day;
    private int  hour;
    private int  min;
    private int  second;
    private int  weekday;
    
    private long time;
    
    public TimeUnitsBean() {
        Calendar cal = Calendar.getInstance();
        this.time = cal.getTimeInMillis();
        fillUnits(cal);
    }
    
    public TimeUnitsBean(long time) {
        this.time = time;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        fillUnits(cal);
    }
    
    public TimeUnitsBean(Timestamp ts) {
        // A null Timestamp means 0 ms, the epoch, not the current time.
        this(ts==null? 0 : ts.getTime());
    }

    private void fillUnits(Calendar cal)
    {
        year    = cal.get(Calendar.YEAR);
        // Calendar months run 0 to 11; adding one gives 1 to 12.
        month   = cal.get(Calendar.MONTH)+1;
        day     = cal.get(Calendar.DAY_OF_MONTH);
        hour    = cal.get(Calendar.HOUR_OF_DAY);
        min     = cal.get(Calendar.MINUTE);
        second  = cal.get(Calendar.SECOND);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        weekday = cal.get(Calendar.DAY_OF_WEEK);
    }
    
    
    /** 年 */
    public int getYear() {return year;}

    /** 月(1-12) */
    public int getMonth() {return month;}

    /** 日(1-31) */
    public int getDay() {return day;}

    /** 时(0-23) */
    public int getHour() {return hour;}

    /** 分 */
    public int getMin() {return min;}

    /** 秒 */
    public int getSecond() {return second;}

    /** 星期几(1-7) */
    public int getWeekday() {return weekday;}

    /**
     * The epoch milliseconds the fields were taken from.
     */
    public long getTime() { return time; }
}
