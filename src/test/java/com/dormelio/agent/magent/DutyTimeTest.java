/*
 * Checks the duty-time arithmetic on a timetable built in memory. It tests whether an instant lies
 * on duty, how many duty minutes fall between two instants, and how a work-time text such as "2D
 * 3H 25M" becomes minutes for a given length of day. Each test builds its own DutyData through
 * office(), so the tests share no state.
 */
package com.dormelio.agent.magent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;

import org.junit.Test;

import com.dormelio.agent.magent.timetable.DutyData;
import com.dormelio.pub.tools.Timetool;

/** The duty-time arithmetic a manual task's work time and a delay node rest on. */
public class DutyTimeTest {

	/**
	 * Parses the JDBC form yyyy-mm-dd hh:mm:ss. A malformed string throws
	 * IllegalArgumentException, which fails the test.
	 */
	private static Timestamp ts(String s) {
		return Timestamp.valueOf(s);
	}

	/** Two office days: 08:00-12:00 and 13:00-17:00 on 14 and 15 December. */
	private static DutyData office() {
		// Each segment is given with its year, start, end and length in minutes. Four segments of
		// 240 minutes make the 960 minutes the whole-table check expects.
		DutyData d = new DutyData("OFFICE");
		d.appendDetailDutyTime(2026, ts("2026-12-14 08:00:00"), ts("2026-12-14 12:00:00"), 240);
		d.appendDetailDutyTime(2026, ts("2026-12-14 13:00:00"), ts("2026-12-14 17:00:00"), 240);
		d.appendDetailDutyTime(2026, ts("2026-12-15 08:00:00"), ts("2026-12-15 12:00:00"), 240);
		d.appendDetailDutyTime(2026, ts("2026-12-15 13:00:00"), ts("2026-12-15 17:00:00"), 240);
		return d;
	}

	@Test
	public void onDutyOnlyInsideASegment() {
		DutyData d = office();
		assertTrue(d.isOnDutyAtTheTime(ts("2026-12-14 08:00:00")));
		assertTrue(d.isOnDutyAtTheTime(ts("2026-12-14 11:59:59")));
		// Segments are half-open: the start instant 08:00:00 is on duty, but the end instant
		// 12:00:00 is not.
		assertFalse(d.isOnDutyAtTheTime(ts("2026-12-14 12:00:00")));
		assertFalse(d.isOnDutyAtTheTime(ts("2026-12-14 12:30:00")));
		assertTrue(d.isOnDutyAtTheTime(ts("2026-12-15 16:00:00")));
		assertFalse(d.isOnDutyAtTheTime(ts("2026-12-15 20:00:00")));
		// 13 December has no segment, so a time of day that is on duty on the 14th is off duty
		// here.
		assertFalse(d.isOnDutyAtTheTime(ts("2026-12-13 10:00:00")));
	}

	@Test
	public void distanceCountsOnlyDutyMinutes() {
		// Traced: 10:30 to 12:00 gives 90 minutes and 13:00 to 14:15 gives 75, and the lunch hour
		// in between counts nothing.
		DutyData d = office();
		// inside one segment
		assertEquals(45, d.getTimeDistance_Minutes(ts("2026-12-14 09:00:00"), ts("2026-12-14 09:45:00")));
		// across the lunch break: 90 + 75
		assertEquals(165, d.getTimeDistance_Minutes(ts("2026-12-14 10:30:00"), ts("2026-12-14 14:15:00")));
		// from the lunch break into the afternoon
		assertEquals(60, d.getTimeDistance_Minutes(ts("2026-12-14 12:30:00"), ts("2026-12-14 14:00:00")));
		// overnight: 60 on the first afternoon, 240 + 30 the next day
		assertEquals(330, d.getTimeDistance_Minutes(ts("2026-12-14 16:00:00"), ts("2026-12-15 13:30:00")));
		// the whole timetable
		assertEquals(960, d.getTimeDistance_Minutes(ts("2026-12-14 00:00:00"), ts("2026-12-16 00:00:00")));
		// nothing on duty in between
		assertEquals(0, d.getTimeDistance_Minutes(ts("2026-12-14 17:30:00"), ts("2026-12-14 23:00:00")));
		// A timetable with no segments yields zero for any span and raises no error.
		assertEquals(0, new DutyData("EMPTY").getTimeDistance_Minutes(ts("2026-12-14 09:00:00"), ts("2026-12-15 09:00:00")));
	}

	@Test
	public void workTimeLengthIsInWorkMinutes() {
		// days count as configured work hours (magent-config workHoursPerDay)
		assertEquals((2 * 8 + 3) * 60 + 25, Timetool.getWorkTimeLen_Minutes("2D 3H 25M", 8.0f));
		// Unit letters are also accepted in lower case and with no separators: 1 hour and 30
		// minutes give 90.
		assertEquals(90, Timetool.getWorkTimeLen_Minutes("1h30m", 8.0f));
		// A 7.5-hour day yields 420, not 450, so the half hour of the configured day is not
		// counted.
		assertEquals(7 * 60, Timetool.getWorkTimeLen_Minutes("1D", 7.5f));
		// Empty text counts as no work time at all.
		assertEquals(0, Timetool.getWorkTimeLen_Minutes("", 8.0f));
		// Null, unlike the empty string, yields 480, one full 8-hour day, so the two inputs must
		// not be treated as the same.
		assertEquals(480, Timetool.getWorkTimeLen_Minutes(null, 8.0f));
	}
}
