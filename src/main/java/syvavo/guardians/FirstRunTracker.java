package syvavo.guardians;

import android.content.Context;

import com.google.a.a.a.bh;

import valrarix._syvavo.analytics.LaunchTracker;

/**
 * Tracks the app's first run once and starts the ads SDK there.
 */
public class FirstRunTracker {
	/**
	 * The mode LaunchTracker opens its preferences with, so every process sees the same flags.
	 */
	public static final int prefsMode = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;

	/**
	 * The ads SDK starts first, so the SDK's first-start event goes out with its user.
	 */
	public static void trackFirstRun(Context context, bh tracker) {
		LaunchTracker.initAds(context, -1);
		LaunchTracker.trackFirstLaunch(context, tracker, false,
				"LWP_INTERACTION", "First run", "", 0L, null);
	}
}
