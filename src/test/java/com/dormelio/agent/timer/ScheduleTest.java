/*
 * Checks ShSchedule.getNextRunTime for minute, hour, day, week and month units, for a list of
 * absolute times and for an expiry time. Each schedule is built by recur and may then be narrowed
 * by a week or month attribute. Each assertion passes a 'now' and expects the first run strictly
 * after it, or null when no run is left.
 */
package com.dormelio.agent.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShMonthAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.sch.ShWeekAttr;

/** Next-run times of a scheduled node's calendar schedule (pub/sch), as the timer agent asks for them. */
public class ScheduleTest {

	private static Timestamp ts(String s) {
		// Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss form and throws
		// IllegalArgumentException on anything else, so a mistyped date fails before the schedule
		// is asked.
		return Timestamp.valueOf(s);
	}

	private static ShSchedule recur(String unit, int interval, String startTimeInDay, String helpInfo) {
		// Day, week and month runs fall at the time of day given here, and the minute and hour
		// cases pass an empty one. helpInfo, when given, holds key=value settings separated by
		// semicolons.
		ShSchedule s = new ShSchedule(1, 10, 1, 3, "Recur", "t", "task", "Gregorian", startTimeInDay, false, null, helpInfo);
		s.setBasicAttr(new ShBasicAttr(1, 10, 1, 3, unit, interval, false, 0, unit));
		return s;
	}

	@Test
	public void minutesAndHours() {
		assertEquals(ts("2026-12-14 10:05:00"), recur("min", 5, "", null).getNextRunTime(ts("2026-12-14 10:00:00")));

		// a fixed point in the hour: the next such point, or the point interval hours later
		ShSchedule h = recur("hour", 2, "", "assignsRunTimeInHourCheck=true;runPointInHourField=30:00");
		assertEquals(ts("2026-12-14 10:30:00"), h.getNextRunTime(ts("2026-12-14 10:20:00")));
		// At 10:40 this hour's 10:30 point has passed, so the run moves interval hours on: 10:30 +
		// 2 h = 12:30.
		assertEquals(ts("2026-12-14 12:30:00"), h.getNextRunTime(ts("2026-12-14 10:40:00")));
		// no fixed point: interval hours after now
		assertEquals(ts("2026-12-14 12:40:00"), recur("hour", 2, "", "assignsRunTimeInHourCheck=false")
				.getNextRunTime(ts("2026-12-14 10:40:00")));
	}

	@Test
	public void daysAndWeekdays() {
		ShSchedule d = recur("day", 2, "08:00:00", null);
		assertEquals(ts("2026-12-14 08:00:00"), d.getNextRunTime(ts("2026-12-14 07:00:00")));
		// At 09:00 today's 08:00 has passed, so the next run is the interval of two days on, the
		// 16th.
		assertEquals(ts("2026-12-16 08:00:00"), d.getNextRunTime(ts("2026-12-14 09:00:00")));

		// Mondays only (flags from Sunday); 2026-12-14 is a Monday
		ShSchedule w = recur("week", 1, "08:00:00", null);
		w.setWeekAttr(new ShWeekAttr(1, 10, 1, 3, true, "0100000"));
		assertEquals(ts("2026-12-14 08:00:00"), w.getNextRunTime(ts("2026-12-13 22:00:00")));
		// A run exactly at 'now' does not count, so at Monday 08:00 the next one is the following
		// Monday.
		assertEquals(ts("2026-12-21 08:00:00"), w.getNextRunTime(ts("2026-12-14 08:00:00")));
		// any day
		w.setWeekAttr(new ShWeekAttr(1, 10, 1, 3, false, ""));
		assertEquals(ts("2026-12-15 08:00:00"), w.getNextRunTime(ts("2026-12-14 09:00:00")));
	}

	@Test
	public void monthDays() {
		ShSchedule m = recur("mon", 1, "08:00:00", null);
		m.setMonthAttr(new ShMonthAttr(1, 10, 1, 3, false, "", true, "idxByMonth", true, "15", "", ""));
		assertEquals(ts("2026-12-15 08:00:00"), m.getNextRunTime(ts("2026-12-10 10:00:00")));
		assertEquals(ts("2027-01-15 08:00:00"), m.getNextRunTime(ts("2026-12-20 10:00:00")));

		m.setMonthAttr(new ShMonthAttr(1, 10, 1, 3, false, "", true, "idxByMonth", true, "最后一天", "", ""));
		assertEquals(ts("2026-12-31 08:00:00"), m.getNextRunTime(ts("2026-12-10 10:00:00")));
		// This day value picks the month's last day: from 31 January at 09:00 the next run is 28
		// February, since 2027 is not a leap year.
		assertEquals(ts("2027-02-28 08:00:00"), m.getNextRunTime(ts("2027-01-31 09:00:00")));

		// the first Monday of the month
		m.setMonthAttr(new ShMonthAttr(1, 10, 1, 3, false, "", true, "idxByWeekDay", true, "", "第一个", "星期一"));
		// December's first Monday, the 7th, lies before 'now', so the next run is January's first
		// Monday, the 4th.
		assertEquals(ts("2027-01-04 08:00:00"), m.getNextRunTime(ts("2026-12-10 10:00:00")));

		// only March and June enabled
		m.setMonthAttr(new ShMonthAttr(1, 10, 1, 3, true, "001001000000", true, "idxByMonth", true, "15", "", ""));
		// The month flags start at January, so positions three and six enable March and June. From
		// late December the next enabled month is March.
		assertEquals(ts("2027-03-15 08:00:00"), m.getNextRunTime(ts("2026-12-20 10:00:00")));
	}

	/** The last day of the month falls in the next enabled month, not in the current one. */
	@Test
	public void lastDayOfEnabledMonth() {
		ShSchedule m = recur("mon", 1, "08:00:00", null);
		m.setMonthAttr(new ShMonthAttr(1, 10, 1, 3, true, "001001000000", true, "idxByMonth", true, "最后一天", "", ""));
		assertEquals(ts("2027-03-31 08:00:00"), m.getNextRunTime(ts("2026-12-20 10:00:00")));
	}

	@Test
	public void absoluteTimesAndExpiry() {
		ShSchedule a = new ShSchedule(1, 10, 1, 3, "AbsoluteTime", "t", "task", "Gregorian", "", false, null, null);
		List<ShAbsoluteRunTime> times = new ArrayList<ShAbsoluteRunTime>();
		times.add(new ShAbsoluteRunTime(1, 10, 1, 3, ts("2026-12-20 09:00:00")));
		times.add(new ShAbsoluteRunTime(1, 10, 1, 3, ts("2026-12-15 09:00:00")));
		a.setAbsoluteRuntimeList(times);
		// The list was filled out of time order, and the earliest entry after 'now' is chosen,
		// here the 15th.
		assertEquals(ts("2026-12-15 09:00:00"), a.getNextRunTime(ts("2026-12-14 10:00:00")));
		assertEquals(ts("2026-12-20 09:00:00"), a.getNextRunTime(ts("2026-12-15 09:00:00")));
		assertNull(a.getNextRunTime(ts("2026-12-20 09:00:00")));

		// a recurring schedule ends at its expiry time
		ShSchedule e = recur("day", 1, "08:00:00", null);
		e.setExpireEnable(true);
		e.setExpireTime(ts("2026-12-15 12:00:00"));
		assertEquals(ts("2026-12-15 08:00:00"), e.getNextRunTime(ts("2026-12-14 09:00:00")));
		// The next daily run, the 16th at 08:00, lies past the expiry at 12:00 on the 15th, so
		// none is returned.
		assertNull(e.getNextRunTime(ts("2026-12-15 09:00:00")));
	}
}
