/*
 * Counts first and daily launches, split into a widget kind and a non-widget kind. First launches
 * are remembered in shared preferences, so they survive restarts; daily launches are remembered
 * only in static fields, so a new process counts its first call of the day again. Each path
 * reports its kind to EventTracker, calls the optional listener, and sends the caller's event to
 * the tracker only on the first call of either kind.
 */
package valrarix._syvavo.analytics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.tracking.EventTracker;
import com.google.a.a.a.bh;

import java.util.Calendar;

@SuppressLint("NewApi")
public class LaunchTracker {
	/**
	 * MODE_MULTI_PROCESS is added where the API allows, so flags written in another process are
	 * seen here.
	 */
	private static final int PREFS_MODE;
	static {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			/* API 11 is required for MODE_MULTI_PROCESS */
			PREFS_MODE = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;
		} else {
			PREFS_MODE = Context.MODE_PRIVATE;
		}
	}

	private static int lastYear = 0;
	/**
	 * Calendar months run 0 to 11, so -1 makes the first call in a process never match a stored
	 * day.
	 */
	private static int lastMonth = -1;
	private static int lastDay = 0;

	private static int lastWidgetYear = 0;
	private static int lastWidgetMonth = -1;
	private static int lastWidgetDay = 0;

	/**
	 * Initializes the ad library only once; the interval is set before initialize and is ignored
	 * when already initialized.
	 */
	public static void initAds(Context context, int adConfigInterval) {
		if (!AdInitializer.isInitialized(context)) {
			AdInitializer.setConfigUpdateDay(adConfigInterval);
			AdInitializer.initialize(context);
		}
	}

	public static void trackEvent(Context context, bh tracker,
			String category, String action, String label, long value) {
		trackDailyLaunch(context, tracker, false, category, action, label, value, null);
	}

	public static void trackEventWithFlag(Context context, bh tracker, boolean isWidget,
			String category, String action, String label, long value) {
		trackDailyLaunch(context, tracker, isWidget, category, action, label, value, null);
	}

	public static void trackFirstLaunch(Context context, bh tracker, boolean isWidget,
			String category, String action, String label, long value, LaunchTrackerListener listener) {
		SharedPreferences prefs = context.getSharedPreferences("cfTrackingPrefs", PREFS_MODE);
		// Both flags are read before either is written, so the shared event below fires only when
		// no first launch of either kind was ever recorded.
		boolean haveLaunched = prefs.getBoolean("pref_cf_track_first_run", false);
		boolean haveWidget = prefs.getBoolean("pref_cf_track_first_widget_run", false);
		if (!isWidget && !haveLaunched) {
			EventTracker.trackLwpStart(context.getApplicationContext());
			if (listener != null) listener.onFirstRun(context, tracker);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pref_cf_track_first_run", true);
			// commit writes synchronously, so the flag is stored before the method returns.
			editor.commit();
		}
		if (isWidget && !haveWidget) {
			EventTracker.trackWidgetStart(context.getApplicationContext());
			if (listener != null) listener.onFirstWidgetRun(context, tracker);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pref_cf_track_first_widget_run", true);
			editor.commit();
		}
		if (!haveLaunched && !haveWidget) {
			if (tracker != null
					&& !TextUtils.isEmpty(category)
					&& !TextUtils.isEmpty(action)) {
				tracker.a(category, action, label != null ? label : "", Long.valueOf(value));
			}
			if (listener != null) listener.onTracked(context, tracker);
		}
	}

	public static void trackDailyLaunch(Context context, bh tracker, boolean isWidget,
			String category, String action, String label, long value, LaunchTrackerListener listener) {
		// Uses the device's default time zone, so the day changes at local midnight.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		// Both checks are taken before any stamp is updated. The event at the end fires only when
		// neither stamp equals today, that is on the first call of the day of either kind: a
		// non-widget call sends it, and a later widget call that day only reports widget activity.
		boolean sameDay =
				year == lastYear
				&& month == lastMonth
				&& day == lastDay;
		boolean widgetReset =
				year != lastWidgetYear
				|| month != lastWidgetMonth
				|| day != lastWidgetDay;

		if (!isWidget && !sameDay) {
			EventTracker.trackLwpActive(context.getApplicationContext());
			if (listener != null) listener.onDayStart(context, tracker);
			lastYear = year;
			lastMonth = month;
			lastDay = day;
		}
		if (isWidget && widgetReset) {
			EventTracker.trackWidgetActive(context.getApplicationContext());
			if (listener != null) listener.onWidgetDayStart(context, tracker);
			lastWidgetYear = year;
			lastWidgetMonth = month;
			lastWidgetDay = day;
		}
		if (!sameDay && widgetReset) {
			if (tracker != null
					&& !TextUtils.isEmpty(category)
					&& !TextUtils.isEmpty(action)) {
				tracker.a(category, action, label != null ? label : "", Long.valueOf(value));
			}
			if (listener != null) listener.onDayTracked(context, tracker);
		}
	}
}
