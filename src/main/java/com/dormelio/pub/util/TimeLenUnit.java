/*
 * Represents a duration both as total milliseconds and as day, hour, minute, second and
 * millisecond parts; tidy rebuilds the total from the parts, tidy1 splits the total back into
 * parts, and text such as "1D 02H 03M 04S 005i" can be written and parsed.
 */
package com.dormelio.pub.util;

import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;

import java.io.Serializable;
import java.sql.Timestamp;

public class TimeLenUnit implements Serializable {
    private static final long serialVersionUID = 20090527L;
    
    int days;
    int hours;
    int minutes;
    int seconds;
    int milliSeconds;

    /**
     * The setters change one field and call neither tidy nor tidy1, so parts and total can
     * disagree until one of those runs.
     */
    long totalMilliSeconds;

    public TimeLenUnit() {
        days = 0;
        hours = 0;
        minutes = 0;
        seconds = 0;
        milliSeconds = 0;
        totalMilliSeconds = 0;

    }

    public TimeLenUnit(int days, int hours, int minutes, int seconds, int milliSeconds) {
        this.days = days;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.milliSeconds = milliSeconds;
        // Overflowing parts are normalized: 25 hours gives 90,000,000 ms, which tidy1 splits into
        // 1 day 1 hour.
        tidy();
    }

    public TimeLenUnit(long totalMilliSeconds) {
        this.totalMilliSeconds = totalMilliSeconds;
        tidy1();
    }

    public String getTimeLenString() {
        // Every part is printed: 90,061,005 ms gives "1D 01H 01M 01S 005i".
        return String.format("%dD %02dH %02dM %02dS %03di", days, hours, minutes, seconds, milliSeconds);
    }

    public String getSimplifiedTimeLenString() {
        StringBuffer sb = new StringBuffer();
        if (days != 0) sb.append(String.format("%dD ", days));
        if (hours != 0) sb.append(String.format("%02dH ", hours));
        if (minutes != 0) sb.append(String.format("%02dM ", minutes));
        // Zero parts are skipped, but seconds are written when nothing precedes them, so 500 ms
        // builds "00S 500i " and zero builds "00S " before the last call.
        if (seconds != 0 || sb.length() == 0) sb.append(String.format("%02dS ", seconds));
        if (milliSeconds != 0) sb.append(String.format("%03di ", milliSeconds));

        Stringtool.reduceLength(sb, 1);

        return sb.toString();
    }

    public static TimeLenUnit parseTimeLenUnit(String timeLenStr, StringBuffer errInfo) {
        // A null string writes a message to errInfo and returns null; any other string yields a
        // unit, each part read by Numtool.parseInt with 0 as fallback.
        if (timeLenStr == null) {
            errInfo.append("timeLenStr when parseTimeLenString. parse failed.");
            return null;
        }

        TimeLenUnit tu = new TimeLenUnit(0, 0, 0, 0, 0);

        int idx_1 = 0, idx_2 = 0; // 上次结束和本次结束的标志

        timeLenStr = timeLenStr.toUpperCase();

        // days
        {
            // Markers are sought in the fixed order D, H, M, S, I, each after the end of the last
            // part found; a marker at index 0 is ignored because the test is greater than 0.
            idx_2 = timeLenStr.indexOf("D");
            if (idx_2 > 0) {
                String days_str = timeLenStr.substring(0, idx_2).trim();
                tu.days = Numtool.parseInt(days_str, 0);

                idx_1 = idx_2 + 1;
            }
        }

        // hours
        idx_2 = timeLenStr.indexOf("H", idx_1);
        if (idx_2 > 0) {
            String hours_str = timeLenStr.substring(idx_1, idx_2).trim();
            tu.hours = Numtool.parseInt(hours_str, 0);

            idx_1 = idx_2 + 1;
        }

        // minutes
        idx_2 = timeLenStr.indexOf("M", idx_1);
        if (idx_2 > 0) {
            String minutes_str = timeLenStr.substring(idx_1, idx_2).trim();
            tu.minutes = Numtool.parseInt(minutes_str, 0);

            idx_1 = idx_2 + 1;
        }

        // seconds
        idx_2 = timeLenStr.indexOf("S", idx_1);
        if (idx_2 > 0) {
            String seconds_str = timeLenStr.substring(idx_1, idx_2).trim();
            tu.seconds = Numtool.parseInt(seconds_str, 0);

            idx_1 = idx_2 + 1;
        }

        // milliseconds
        idx_2 = timeLenStr.indexOf("I", idx_1);
        if (idx_2 > 0) {
            String milliSeconds_str = timeLenStr.substring(idx_1, idx_2).trim();
            tu.milliSeconds = Numtool.parseInt(milliSeconds_str, 0);

            idx_1 = idx_2 + 1;
        }

        // Parts are not normalized here: "2H 30M" gives 9,000,000 ms, and "90M" keeps minutes at
        // 90 with a total of 5,400,000.
        tu.totalMilliSeconds = ((long) tu.days) * 24 * 3600 * 1000L + ((long) tu.hours) * 3600 * 1000
                + ((long) tu.minutes) * 60 * 1000 + tu.seconds * 1000L + tu.milliSeconds;

        return tu;
    }

    public void tidy() {
        // days is widened to long before multiplying, so large day counts do not overflow int.
        totalMilliSeconds = ((long) days) * 24 * 3600 * 1000 + hours * 3600 * 1000L + minutes * 60 * 1000L + seconds
                * 1000L + milliSeconds;
        tidy1();
    }

    /**
     * 把内部的totalMilliSeconds折算成days, hours等属性
     */
    public void tidy1() {
        // 86,400,000 ms make a day and each remainder feeds the next smaller unit; Java's % keeps
        // the dividend's sign, so -1,500 ms gives seconds -1 and milliseconds -500.
        days = (int) (totalMilliSeconds / (24 * 3600 * 1000));
        hours = (int) (totalMilliSeconds % (24 * 3600 * 1000) / (3600 * 1000));
        minutes = (int) (totalMilliSeconds % (3600 * 1000) / (60 * 1000));
        seconds = (int) (totalMilliSeconds % (60 * 1000) / 1000);
        milliSeconds = (int) (totalMilliSeconds % 1000);
    }

    public long getTotalMilliSeconds() {
        return totalMilliSeconds;
    }

    public int getTotalSeconds() {
        return (int) (totalMilliSeconds / 1000);
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getHours() {
        return hours;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public void setTotalMilliSeconds(long totalMilliSeconds) {
        this.totalMilliSeconds = totalMilliSeconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public void setHours(int hours) {
        this.hours = hours;
    }

    public int getDays() {
        return days;
    }

    public int getMilliSeconds() {
        return milliSeconds;
    }

    public void setMilliSeconds(int milliSeconds) {
        this.milliSeconds = milliSeconds;
    }

    @Override
    public TimeLenUnit clone() {
        // The copy is rebuilt from the parts, so its total comes from tidy, not from this object's
        // total field.
        TimeLenUnit t = new TimeLenUnit(days, hours, minutes, seconds, milliSeconds);
        return t;
    }

    public static TimeLenUnit getTimeDiffLen(Timestamp ts1, Timestamp ts2) {
        // Both arguments must be non-null; a ts1 later than ts2 gives a negative total and
        // negative parts.
        return new TimeLenUnit(ts2.getTime() - ts1.getTime());
    }

    @Override
    public String toString() {
        return getTimeLenString();
    }

}
