package com.syvavo.ads.schedule;

import static org.junit.Assert.assertEquals;

import com.syvavo.ads.AdsTestSupport;
import com.syvavo.ads.data.EventCounter;
import com.syvavo.ads.data.Rule;
import com.syvavo.ads.storage.EventDao;
import com.syvavo.ads.storage.RuleDao;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A rule's delay turns into the stored time of its ad; the clock reads 20:00 in a zone made for
 * the test.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSchedulerTest extends AdsTestSupport {
	private static final long HOUR = 60 * 60 * 1000L;
	private TimeZone zone;

	@Before
	public void eveningClock() {
		zone = TimeZone.getDefault();
		// The offset makes local time read 20:00 now: at 13:00 UTC it is +7h; at 23:00 UTC, 21h is
		// folded to -3h.
		long offset = Math.floorMod(20 * HOUR - System.currentTimeMillis(), 24 * HOUR);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset >= 12 * HOUR ? offset - 24 * HOUR : offset), "evening"));
	}

	@After
	public void restoreClock() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void relativeDelayPastMidnightLandsOnTheNextDay() {
		// Six hours after 20:00 is 02:00 the next day.
		assertEquals(at(1, 2, 0), scheduled("RELATIVE", 6 * 60, 0, 0));
	}

	@Test
	public void absoluteDelayKeepsTheRulesTimeOfDay() {
		// ABSOLUTE takes the delay as a time of day: 600 minutes is 10:00, one day on.
		assertEquals(at(1, 10, 0), scheduled("ABSOLUTE", 10 * 60, 1, 0));
	}

	@Test
	public void daysLeftCoverHoursAlreadyPassed() {
		// 3 days 1 hour after an event 2 hours ago.
		assertEquals(at(3, 19, 0), scheduled("RELATIVE", 60, 3, 2 * HOUR));
	}

	/** Stores the rule and its event, schedules the campaign and returns the stored time. */
	private String scheduled(String delayType, int delayMinutes, int delayDays, long eventAge) {
		RuleDao.insertRule(app, new Rule("late", delayMinutes, delayDays, delayType, 7, "promoPage", "AFTER", 1, "open", false));
		EventCounter.increment(app, "open");
		EventCounter event = EventCounter.findEvent(app, "open");
		// The event is aged by moving its last time back.
		event.setLastTime(event.getLastTime() - eventAge);
		EventDao.updateEvent(app, event);

		AdScheduler.scheduleEntry(app, new ScheduleEntry("late", 7, "promoPage", "", 0, 0, 0), false, false);
		List<ScheduleEntry> entries = ScheduleEntry.loadAllSchedules(app);
		// null instead of throwing, so assertEquals reports what was missing.
		return entries == null ? null : format(entries.get(0).getTimeStamp());
	}

	private static String at(int days, int hour, int minute) {
		Calendar time = Calendar.getInstance();
		time.add(Calendar.DATE, days);
		time.set(Calendar.HOUR_OF_DAY, hour);
		time.set(Calendar.MINUTE, minute);
		return format(time);
	}

	private static String format(Calendar time) {
		return new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).format(time.getTime());
	}
}
