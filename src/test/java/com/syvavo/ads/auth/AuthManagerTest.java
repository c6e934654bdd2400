package com.syvavo.ads.auth;

import static org.junit.Assert.assertNotEquals;

import android.content.SharedPreferences;

import com.syvavo.ads.AdsTestSupport;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest extends AdsTestSupport {

	@Test
	public void tokenTakenBeforeARebootExpires() throws Exception {
		// Two hours in, so the stored token time can move 31 minutes back and the reset clock
		// still falls before it.
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		String token = AuthManager.getToken(app, false);
		// The token was taken 31 minutes before the device restarted; the app starts anew after it.
		SharedPreferences prefs = app.getSharedPreferences("authentication", 0);
		// commit writes at once, so the next getToken reads the moved time.
		prefs.edit().putLong("lastTokenTime", prefs.getLong("lastTokenTime", 0) - 31 * 60 * 1000).commit();
		ShadowPausedSystemClock.reset();
		Field tokenTime = AuthManager.class.getDeclaredField("tokenTime");
		tokenTime.setAccessible(true);
		// A zero time drops the cached token time, as in a new process, so the stored one is read.
		tokenTime.set(null, 0L);

		assertNotEquals(token, AuthManager.getToken(app, false));
	}
}
