/*
 * Notifies listeners registered per time unit when the clock reaches a new second, minute, hour,
 * day, month or year. Nothing runs by itself: each checkTimeUnitChange call reads the clock,
 * compares it with the values kept from the last call and fires the queues of changed units,
 * smallest first.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.pif.I_TimeTrigger_UnitChange;
import com.dormelio.pub.util.TimeConst.BcaTimeUnit;

import java.util.Calendar;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 时间 - 事件触发器 实现 年/月/日/时/分/秒 变化监听器的注册 、通知
 */
public class TimeTrigger {
    /**
     * Shared instance; other instances keep their own listeners and remembered time.
     */
    private static final TimeTrigger defaultTimeTrigger = new TimeTrigger();



    public static TimeTrigger getDefaultTimeTrigger() {
        return defaultTimeTrigger;
    }

    /**
     * Concurrent queues let checkTimeUnitChange iterate without locking while listeners are added
     * or removed.
     */
    private final Map<BcaTimeUnit, Queue<I_TimeTrigger_UnitChange>> triggers = new ConcurrentHashMap<BcaTimeUnit, Queue<I_TimeTrigger_UnitChange>>();

    public Map<BcaTimeUnit, Queue<I_TimeTrigger_UnitChange>> getTriggers() {
        return triggers;
    }

    public void addTrigger(I_TimeTrigger_UnitChange trigger) {
        // The lock makes get-then-put atomic, so two first registrations for one unit cannot each
        // create a queue and lose one.
        synchronized (triggers) {
            Queue<I_TimeTrigger_UnitChange> set = triggers.get(trigger.getTriggerUnit());
            if (set == null) {
                set = new ConcurrentLinkedQueue<I_TimeTrigger_UnitChange>();
                triggers.put(trigger.getTriggerUnit(), set);
            }
            // No duplicate check: a listener added twice fires twice per change.
            set.add(trigger);
        }
    }

    public void removeTrigger(I_TimeTrigger_UnitChange trigger) {
        synchronized (triggers) {
            Queue<I_TimeTrigger_UnitChange> set = triggers.get(trigger.getTriggerUnit());
            if (set != null) set.remove(trigger);
        }
    }

    /**
     * Starting at -1 makes the first call fire listeners of every unit, with -1 as the old value.
     */
    int nowYear = -1;
    int nowMonth = -1;
    int nowDay = -1;
    int nowHour = -1;
    int nowMinute = -1;
    int nowSecond = -1;

    public void checkTimeUnitChange() { // 集中检查秒/分钟/小时/日/月/年的变化,触发相应
        Calendar cal = Calendar.getInstance();

        // 检查秒改变
        int sec1 = cal.get(Calendar.SECOND);
        // Returns at the first unit that has not changed, so from 10:59:59 to 11:00:00 second,
        // minute and hour listeners fire but not day; calls exactly one minute apart see equal
        // seconds and report nothing.
        if (sec1 == nowSecond) return;

        Queue<I_TimeTrigger_UnitChange> set = triggers.get(BcaTimeUnit.Second);
        if (set != null) {
            // If a listener throws, nowSecond is not updated and the next call reports the change
            // again.
            for (I_TimeTrigger_UnitChange t : set)
                t.timeChanged(nowSecond, sec1);
        }

        nowSecond = sec1;



        // 检查分钟改变
        int min1 = cal.get(Calendar.MINUTE);
        if (min1 == nowMinute) return;

        set = triggers.get(BcaTimeUnit.Min);
        if (set != null) {
            for (I_TimeTrigger_UnitChange t : set)
                t.timeChanged(nowMinute, min1);
        }
        nowMinute = min1;



        // 检查小时改变
        int hour1 = cal.get(Calendar.HOUR_OF_DAY);
        if (hour1 == nowHour) return;

        set = triggers.get(BcaTimeUnit.Hour);
        if (set != null) {
            for (I_TimeTrigger_UnitChange t : set)
                t.timeChanged(nowHour, hour1);
        }
        nowHour = hour1;



        // 检查日改变
        int day1 = cal.get(Calendar.DAY_OF_MONTH);
        if (day1 == nowDay) return;

        set = triggers.get(BcaTimeUnit.Day);
        if (set != null) {
            for (I_TimeTrigger_UnitChange t : set)
                t.timeChanged(nowDay, day1);
        }
        nowDay = day1;



        // 检查月改变
        int mon1 = cal.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based: 0 is January, 11 is December.
        if (mon1 == nowMonth) return;

        set = triggers.get(BcaTimeUnit.Month);
        if (set != null) {
            for (I_TimeTrigger_UnitChange t : set)
                t.timeChanged(nowMonth, mon1);
        }
        nowMonth = mon1;


        // 检查年改变
        int year1 = cal.get(Calendar.YEAR);
        if (year1 == nowYear) return;

        set = triggers.get(BcaTimeUnit.Year);
        if (set != null) {
            for (I_TimeTrigger_UnitChange t : set)
                t.timeChanged(nowYear, year1);
        }
        nowYear = year1;
    }
}
