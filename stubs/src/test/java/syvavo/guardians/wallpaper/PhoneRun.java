package syvavo.guardians.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.service.wallpaper.WallpaperService.Engine;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import com.syvavo.ads.backend.AdBackendServer;
import host.TelephonyProvider;
import syvavo.guardians.HowToActivity;
import valrarix._engine30.Color4;
import valrarix._syvavo.SmsMonitor;

/**
 * Not a test: starts the app under Robolectric as a phone does and prints what the user would see.
 * The launcher's HowToActivity, then the wallpaper service with its engine and render loop (the
 * GPU and wallpaper-host stand-ins of stubs/), a swipe, a double tap on a character, a missed call
 * and an SMS arriving. Run: mvn -q test -Dtest=PhoneRun
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneRun {
	static final int W = 480, H = 800;
	static final String[] STATES = {"overview", "zooming in", "close-up", "zooming out", "swiping"};
	Engine engine;
	WallpaperService service;
	long down;

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(TelephonyProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
		// the ads SDK's backend, as the device would reach it
		AdBackendServer ads = new AdBackendServer(new File("stubs/src/test/ads-backend"));
		System.setProperty("syvavo.ads.backend", ads.baseUrl());
		Robolectric.buildActivity(HowToActivity.class).setup();
		Intent preview = nextStarted();
		say("launcher icon -> " + preview.getAction() + " "
				+ preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
				+ ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		service = Robolectric.buildService(WallpaperService.class).create().get();
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, W, H);
		engine.onVisibilityChanged(true);
		say("wallpaper set and shown, it opens " + nextStarted().getComponent().getShortClassName());
		Thread.sleep(3000);
		say("3 s later");
		Thread.sleep(4500);
		say("7.5 s later");

		swipe(400, 80);
		Thread.sleep(300);
		say("after a swipe to the left");
		Thread.sleep(1000);

		float x = W / 2, y = H / 2;
		if (service.renderer.scene instanceof GuardiansWallpaper) {
			GuardiansWallpaper scene = (GuardiansWallpaper) service.renderer.scene;
			Color4 c = scene.characters.get(scene.selectedIndex).clipCenter;
			x = (c.red + 1) / 2 * W;
			y = (1 - c.green) / 2 * H;
		}
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			touch(MotionEvent.ACTION_UP, x, y);
		}
		Thread.sleep(1500);
		say("after a double tap");

		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "5550100");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		call.put(CallLog.Calls.NEW, 1);
		service.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		// notifications are a paid setting: off until the wallpaper is bought and they are turned on
		say("a missed call arrives (missed-call notifications "
				+ (service.getSharedPreferences("WallpaperPrefs", 0).getBoolean("pref_missedcall", false) ? "on)" : "off)"));

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the bubble stays 4 s
		Thread.sleep(1200);
		ContentValues sms = new ContentValues();
		sms.put("address", "5550101");
		sms.put("body", "hello");
		sms.put("read", 0);
		service.getContentResolver().insert(SmsMonitor.INBOX_URI, sms);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(1000);
		say("an SMS arrives");
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		Intent opened = nextStarted();
		say("a tap in the middle opens " + (opened == null ? "nothing" : opened));
		ads.stop();
	}

	Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) down = SystemClock.uptimeMillis();
		engine.onTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	void swipe(float from, float to) {
		touch(MotionEvent.ACTION_DOWN, from, H / 2);
		SystemClock.sleep(20);
		touch(MotionEvent.ACTION_MOVE, (from + to) / 2, H / 2);
		SystemClock.sleep(20);
		touch(MotionEvent.ACTION_UP, to, H / 2);
	}

	void say(String what) throws Exception {
		SceneBase scene = service == null ? null : service.renderer.scene;
		String shown = "";
		if (scene instanceof GuardiansWallpaper) {
			GuardiansWallpaper guardians = (GuardiansWallpaper) scene;
			String state = "";
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Guardians")) {
				if (item.msg.startsWith("Setting camera state: ")) {
					state = STATES[Integer.parseInt(item.msg.substring(22))];
				}
			}
			String bubble = "none";
			if (guardians.isNotificationActive()) {
				bubble = "\"" + text(guardians, "messageLabel") + "\" count " + text(guardians, "countLabel");
			}
			shown = ": scene guardians, selected " + guardians.characters.get(guardians.selectedIndex).baseName
					+ ", camera " + state + ", bubble " + bubble;
		} else if (scene != null) {
			shown = ": scene starfield, nearest stars at " + String.format("%.2f", starSpeed((StarfieldScene) scene))
					+ " screens/s, no bubble";
		}
		System.out.println("== " + what + shown);
	}

	/** How far the nearest star layer scrolls per second. */
	float starSpeed(StarfieldScene scene) throws Exception {
		float before = (Float) field(scene, "stars3Offset");
		long start = System.nanoTime();
		Thread.sleep(300);
		float moved = (Float) field(scene, "stars3Offset") - before;
		return (moved < 0 ? moved + 1 : moved) / ((System.nanoTime() - start) / 1E9f);
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	String text(GuardiansWallpaper scene, String label) throws Exception {
		Object font = field(scene, label);
		Field chars = font.getClass().getDeclaredField("chars");
		chars.setAccessible(true);
		return new String((char[]) chars.get(font)).replace('\n', ' ');
	}
}
