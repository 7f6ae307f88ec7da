/*
 * Checks TimeWindowChecker.isTimeInWindow with its three rules: daily time ranges, weekday flags
 * and date patterns. Each rule is switched on by its own constructor flag, every enabled rule must
 * hold, and with none enabled every time is inside.
 */
package com.dormelio.agent.timer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

/** The time-window rules of the timer's window-check node (TimeWindowChecker). */
public class TimeWindowTest {

	private static Timestamp ts(String s) {
		return Timestamp.valueOf(s);
	}

	@Test
	public void dailyWindowsHalfOpen() {
		TimeWindowChecker c = new TimeWindowChecker(true, false, false, "08:00:00-12:00:00;13:30:00-17:00:00", "", "");
		assertTrue(c.isTimeInWindow(ts("2026-12-14 08:00:00")));
		assertTrue(c.isTimeInWindow(ts("2026-12-14 14:00:00")));
		// Ranges include their start and exclude their end, so 12:00 and 17:00 fall outside, and
		// 13:00 lies in the gap between the two ranges.
		assertFalse(c.isTimeInWindow(ts("2026-12-14 12:00:00")));
		assertFalse(c.isTimeInWindow(ts("2026-12-14 13:00:00")));
		assertFalse(c.isTimeInWindow(ts("2026-12-14 17:00:00")));
	}

	@Test
	public void weekdaysAndDatePatternsMustAllPass() {
		// weekdays only (flags from Sunday); 2026-12-14 is a Monday, 12-13 a Sunday
		TimeWindowChecker w = new TimeWindowChecker(false, true, false, "", "0111110", "");
		assertTrue(w.isTimeInWindow(ts("2026-12-14 03:00:00")));
		assertFalse(w.isTimeInWindow(ts("2026-12-13 10:00:00")));

		// the 1st and the 15th of any month
		TimeWindowChecker p = new TimeWindowChecker(false, false, true, "", "", "*-*-01;*-*-15");
		// Patterns read year-month-day with * for any part, and any one of the semicolon-separated
		// patterns may match.
		assertTrue(p.isTimeInWindow(ts("2026-12-15 10:00:00")));
		assertTrue(p.isTimeInWindow(ts("2027-03-01 10:00:00")));
		assertFalse(p.isTimeInWindow(ts("2026-12-14 10:00:00")));

		// all three at once: the 15th (a Tuesday), in office hours
		TimeWindowChecker all = new TimeWindowChecker(true, true, true, "09:00:00-17:00:00", "0111110", "*-*-15");
		assertTrue(all.isTimeInWindow(ts("2026-12-15 10:00:00")));
		assertFalse(all.isTimeInWindow(ts("2026-12-15 18:00:00")));
		// This is the 15th and in office hours, but it is a Sunday, so the weekday rule alone
		// rejects it.
		assertFalse(all.isTimeInWindow(ts("2027-08-15 10:00:00")));

		// nothing restricted: always inside
		assertTrue(new TimeWindowChecker(false, false, false, "", "", "").isTimeInWindow(ts("2026-12-13 23:59:59")));
	}
}
