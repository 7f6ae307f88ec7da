/*
 * Definition of a Quartz-style timer schedule, as the class comment says, with a default for every
 * setting. A duration kind is held next to second, minute, hour and time-of-day values and a
 * repeat count and interval. Under property access JAXB binds each getter/setter pair, so each of
 * the seven fields appears in the XML form.
 */
package com.dormelio.agent.timer.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

//结构定义
@XmlRootElement
@XmlAccessorType(XmlAccessType.PROPERTY)
public class TimerAct_Quartz_Model {
    /**
     * Six of the kinds are calendar units and two are not: Immediate and AbsoluteTime.
     */
    public enum QuartzDurationType {
        Second,
        Minute,
        Hour,
        Day,
        Week,
        Month,
        Immediate, AbsoluteTime;
    }

    /**
     * A fresh model starts as Immediate until a duration is set.
     */
    private QuartzDurationType duration = QuartzDurationType.Immediate;

    public QuartzDurationType getDuration() {
        return duration;
    }

    public void setDuration(QuartzDurationType duration) {
        this.duration = duration;
    }

    public int getIntervalInMinutes() {
        return intervalInMinutes;
    }

    public void setIntervalInMinutes(int intervalInMinutes) {
        this.intervalInMinutes = intervalInMinutes;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * Defaults: 5 seconds, 1 minute and 1 hour. Each interval is kept separately whatever duration
     * kind is chosen.
     */
    private int intervalInSeconds = 5;
    private int intervalInMinutes = 1;
    private int intervalInHours = 1;

    /**
     * Both default to 0, so an unset time of day reads as hour 0, minute 0.
     */
    private int hourInDay = 0;
    private int minuteInDay = 0;


    /**
     * Defaults to 25 repeats with a repeat interval of 2000; the interval is a long while the
     * other values are ints.
     */
    private int repeatCount = 25;

    private long repeatInterval = 2000;

    public int getIntervalInSeconds() {
        return intervalInSeconds;
    }

    public void setIntervalInSeconds(int intervalInSeconds) {
        this.intervalInSeconds = intervalInSeconds;
    }

    public int getHourInDay() {
        return hourInDay;
    }

    public void setHourInDay(int hourInDay) {
        this.hourInDay = hourInDay;
    }


    public int getMinuteInDay() {
        return minuteInDay;
    }

    public void setMinuteInDay(int minuteInDay) {
        this.minuteInDay = minuteInDay;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public int getIntervalInHours() {
        return intervalInHours;
    }

    public void setIntervalInHours(int intervalInHours) {
        this.intervalInHours = intervalInHours;
    }

}
