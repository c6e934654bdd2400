package syvavo.guardians;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;
import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.AdsTestSupport;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import valrarix._syvavo.analytics.LaunchTracker;

@RunWith(RobolectricTestRunner.class)
public class LaunchTrackingTest extends AdsTestSupport {

	private final bh tracker = al.a((android.content.Context) null).a("UA-00000000-0");

	private static int hits(String hit) {
		synchronized (bh.hits) {
			return Collections.frequency(bh.hits, hit);
		}
	}

	@Test
	public void firstRunIsTrackedOnceAndStartsTheAds() {
		// Counts are compared with a baseline because the hit list outlives a single test.
		int before = hits("UA-00000000-0|event|LWP_INTERACTION|First run||0");
		FirstRunTracker.trackFirstRun(app, tracker);
		idle();
		// The second call must neither track nor start the ads again.
		FirstRunTracker.trackFirstRun(app, tracker);
		idle();

		assertEquals(before + 1, hits("UA-00000000-0|event|LWP_INTERACTION|First run||0"));
		assertTrue(AdInitializer.isInitialized(app));
		assertEquals(Collections.singletonList("LWP_START"), labels("LWP_START"));
	}

	@Test
	public void dailyEventIsTrackedOnceADay() throws Exception {
		int before = hits("UA-00000000-0|event|LWP_INTERACTION|Daily Wallpapers set||0");
		// The first run starts the ads SDK, which sends the LWP_ACTIVE tag to the backend.
		FirstRunTracker.trackFirstRun(app, tracker);
		LaunchTracker.trackEvent(app, tracker, "LWP_INTERACTION", "Daily Wallpapers set", "", 0L);
		LaunchTracker.trackEvent(app, tracker, "LWP_INTERACTION", "Daily Wallpapers set", "", 0L);
		idle();
		assertEquals(before + 1, hits("UA-00000000-0|event|LWP_INTERACTION|Daily Wallpapers set||0"));
		assertEquals(1, labels("LWP_ACTIVE").size());

		// The process remembers the day it last tracked; a later day counts again.
		Field lastDay = LaunchTracker.class.getDeclaredField("lastDay");
		lastDay.setAccessible(true);
		lastDay.set(null, 0);
		LaunchTracker.trackEvent(app, tracker, "LWP_INTERACTION", "Daily Wallpapers set", "", 0L);
		assertEquals(before + 2, hits("UA-00000000-0|event|LWP_INTERACTION|Daily Wallpapers set||0"));
	}

	private java.util.List<String> labels(String label) {
		java.util.List<String> found = new java.util.ArrayList<String>(server.fieldValues("insert-user-tag/", "label"));
		// retainAll keeps every copy of the label, so a duplicate shows in the size.
		found.retainAll(Collections.singleton(label));
		return found;
	}
}
