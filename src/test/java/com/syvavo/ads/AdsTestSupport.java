package com.syvavo.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.syvavo.ads.auth.AuthManager;
import com.syvavo.ads.auth.ImageCache;
import com.syvavo.ads.auth.OfflineStore;
import com.syvavo.ads.backend.AdBackendServer;
import com.syvavo.ads.config2.ConfigLoader;
import com.syvavo.ads.prefs.UserInfo;
import com.syvavo.ads.prefs.UserProfile;
import com.syvavo.ads.storage.DatabaseAccess;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import valrarix._syvavo.analytics.LaunchTracker;

/**
 * Runs the SDK against the backend stand-in: each test gets a fresh app, a fresh server, the
 * SDK's process-wide state of a new process, and AsyncTasks run in place so a test can idle the
 * main looper until all work is done.
 */
public abstract class AdsTestSupport {
	protected AdBackendServer server;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		// A new server per test, serving the stub files, so no request state leaks between tests.
		server = new AdBackendServer(new File("stubs/src/test/ads-backend"));
		// The SDK takes its backend URL from this property; it is cleared after each test.
		System.setProperty("syvavo.ads.backend", server.baseUrl());
		// AsyncTasks run on the calling thread, so idle() also waits for their work.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// The open database is closed before the reference is dropped, so no handle stays on the
		// old file.
		if (get(DatabaseAccess.class, "database") != null) {
			((SQLiteDatabase) get(DatabaseAccess.class, "database")).close();
		}
		set(DatabaseAccess.class, "database", null);
		set(DatabaseAccess.class, "dbHelper", null);
		set(AdInitializer.class, "keysPrefs", null);
		set(CampaignParser.class, "prefs", null);
		set(OfflineStore.class, "preferences", null);
		set(AuthManager.class, "prefs", null);
		set(AuthManager.class, "token", "");
		set(AuthManager.class, "signature", "");
		set(AuthManager.class, "tokenTime", 0L);
		set(UserProfile.class, "prefs", null);
		set(ImageCache.class, "instance", null);
		set(ConfigLoader.class, "listeners", null);
		set(ConfigLoader.class, "userKey", "");
		// Cleared so a config update begun in an earlier test does not block this one.
		ConfigLoader.updateInProgress = false;
		((List<?>) get(UserInfo.class, "listeners")).clear();
		set(LaunchTracker.class, "lastMonth", -1);
	}

	@After
	public void stopBackend() {
		System.clearProperty("syvavo.ads.backend");
		server.stop();
	}

	/**
	 * Runs the main looper until no task is due, including tasks posted while it runs.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	/** The trigger alarms armed for a campaign. */
	protected List<ScheduledAlarm> alarmsFor(String campaign) {
		List<ScheduledAlarm> found = new ArrayList<ScheduledAlarm>();
		for (ScheduledAlarm alarm : alarms()) {
			// The trigger's extras are read from the intent saved in the alarm's PendingIntent.
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if (campaign.equals(intent.getStringExtra("campaign"))) {
				found.add(alarm);
			}
		}
		return found;
	}

	/** Broadcasts sent with an action, oldest first. */
	protected List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		// Every broadcast sent since the test began.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// The SDK's fields are private statics, so they are read and written with a null target.
		field.setAccessible(true);
		return field;
	}

	private static void set(Class<?> type, String name, Object value) throws Exception {
		field(type, name).set(null, value);
	}

	private static Object get(Class<?> type, String name) throws Exception {
		return field(type, name).get(null);
	}
}
