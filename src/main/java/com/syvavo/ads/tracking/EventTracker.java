/*
 * Records app usage events, such as a live wallpaper or widget becoming active or starting for the
 * first time, and forwards them to a delegate tracker. Active events fire at most once per
 * calendar day, using a dd-MM-yyyy date stored through UserProfile. Start events fire once,
 * guarded by a flag in SharedPreferences. With a network, a runnable posted to the main thread
 * starts EventTask, which calls the static delegate; without one, the event goes to OfflineStore.
 */
package com.syvavo.ads.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;
import com.syvavo.ads.prefs.UserProfile;
import com.syvavo.ads.trackers.SyvavoEventTracker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventTracker implements EventTracking {
	
	private static EventTracker instance;
	/**
	 * Set by getInstance and read by EventTask without a null check, so getInstance must run
	 * before any event reaches the task.
	 */
	protected static EventTracking tracking;
	// Add any new event trackers here too...
	protected static String trackerName = "syvavoEventTracker";
	
	private EventTracker() {		
	}

	public static synchronized EventTracker getInstance() {
		if (instance == null) {
			instance = new EventTracker();
		}
		// A new delegate is created on every getInstance call.
		tracking = createTracker(trackerName);
		return instance;
	}
	
	private static EventTracking createTracker(final String name) {
		EventTracking tracker = null;
		
		if (name.equalsIgnoreCase("syvavoEventTracker")) {
			tracker = new SyvavoEventTracker();
		}
		// Add any new trackers here too...
		
		return tracker;
	}
	
	public static void trackLwpActive(final Context context) {
		final String event = "LWP_ACTIVE";
		trackActive(context, event);
	}

	/**
	 * Both branches follow the same steps against different UserProfile entries; event names other
	 * than LWP_ACTIVE and WIDGET_ACTIVE do nothing.
	 */
	private static void trackActive(final Context context, final String event) {
		
		if (event.equalsIgnoreCase("LWP_ACTIVE")) {
			String lastSeenLwp = UserProfile.getLastSeenLWP(context);
			boolean trackActiveLWP = false;
			// With no stored date, today is saved and the event is marked for sending. The parse
			// below then yields today, so no second save happens.
			if (lastSeenLwp == null || lastSeenLwp.equalsIgnoreCase("")) {
				// First time log
				lastSeenLwp = todayDate();
				UserProfile.setLastSeenLWP(lastSeenLwp);
				trackActiveLWP = true;
			}
			Date date;
			long lwpday = 0;
			// If the stored text cannot be parsed, lwpday stays 0, which never equals a real day
			// number, so the date is rewritten and the event is sent.
			try {
				// LWP active tracking
				date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(lastSeenLwp);
				lwpday = dayOf(date);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date today = new Date();
			// Different day numbers mean the last record belongs to another day, so today's date
			// replaces it and the event is sent.
			if (lwpday != dayOf(today)) {
				// Time for a new day log
				lastSeenLwp = todayDate();
				UserProfile.setLastSeenLWP(lastSeenLwp);
				trackActiveLWP = true;
			}
			
			// Sending through getInstance also refreshes the delegate that EventTask will call.
			if (trackActiveLWP) {
				// Send the event
				EventTracker.getInstance().track(context, event, "");
			} 
		} else if (event.equalsIgnoreCase("WIDGET_ACTIVE")) {
			String lastSeenWidget = UserProfile.getLastSeenWidget(context);
			boolean trackActiveWidget = false;
			if (lastSeenWidget == null || lastSeenWidget.equalsIgnoreCase("")) {
				// First time log
				lastSeenWidget = todayDate();
				UserProfile.setLastSeenWidget(lastSeenWidget);
				trackActiveWidget = true;
			}
			Date date;
            long widgetday = 0;
			try {
				// Widget active tracking
				date = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(lastSeenWidget);
				widgetday = dayOf(date);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date today = new Date();
			// Same once-per-day check as the wallpaper branch, made against the widget's stored
			// date.
			if (widgetday != dayOf(today)) {
				// Time for a new day log
				lastSeenWidget = todayDate();
				UserProfile.setLastSeenWidget(lastSeenWidget);
				trackActiveWidget = true;
			}
			
			if (trackActiveWidget) {
				// Send the event
				EventTracker.getInstance().track(context, event, "");
			}
		}
	}

	/** One number per calendar day, so the same day of another month or year differs. */
	private static long dayOf(Date date) {
		// Computes day + 100 * month index + 10000 * years since 1900. For example, day 5, month
		// index 2 and year offset 1 give 5 + 200 + 10000 = 10205. Day (1 to 31) and month index (0
		// to 11) each stay below 100, so the parts never overlap.
		return date.getDate() + 100 * (date.getMonth() + 100L * date.getYear());
	}

	/**
	 * Uses the same pattern as the parse in trackActive, so the stored string can be read back.
	 */
	private static String todayDate() {
		return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
	}
	
	public static void trackLwpStart(final Context context) {
		final String event = "LWP_START";
		final String key = "lwpFirstStart";	
		trackFirstStart(context, event, key);		
	}

	private static void trackFirstStart(final Context context, String event, String key) {
		// Only the key's presence matters; the stored boolean is never read.
		final SharedPreferences prefs = context.getSharedPreferences("eventTracker", Context.MODE_PRIVATE);		
		final boolean contains = prefs.contains(key);
		if (!contains) {
			// First time, save and track
			prefs.edit().putBoolean(key, true).commit();
			EventTracker.getInstance().track(context, event, "");
		}
	}

	public static void trackWidgetActive(final Context context) {
		final String event = "WIDGET_ACTIVE";
		trackActive(context, event);		
	}

	public static void trackWidgetStart(Context context) {
		final String event = "WIDGET_START";
		final String key = "widgetFirstStart";
		trackFirstStart(context, event, key);		
	}
	
	@Override
	public void track(final Context context, final String event, final String value) {
		// Online, the event is posted to the main thread, where EventRunnable starts EventTask;
		// offline, it is saved to OfflineStore.
		if (NetworkUtils.isNetworkAvailable(context)) {
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new EventRunnable(EventTracker.this, context, event, value));
		} else {
			OfflineStore.saveEvent(context, event, value);
		}
	}
}
