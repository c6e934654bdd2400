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

import java.lang.reflect.Field;
import java.time.Duration;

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
	GuardiansWallpaper scene;
	long down;

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(TelephonyProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
		Robolectric.buildActivity(HowToActivity.class).setup();
		Intent preview = nextStarted();
		say("launcher icon -> " + preview.getAction() + " "
				+ preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
				+ ", toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		WallpaperService service = Robolectric.buildService(WallpaperService.class).create().get();
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, W, H);
		engine.onVisibilityChanged(true);
		say("wallpaper set and shown, it opens " + nextStarted().getComponent().getShortClassName());
		scene = (GuardiansWallpaper) service.renderer.scene;
		Thread.sleep(3000);
		say("3 s later");
		Thread.sleep(4500);
		say("7.5 s later");

		swipe(400, 80);
		Thread.sleep(1000);
		say("after a swipe to the left");

		Color4 c = scene.characters.get(scene.selectedIndex).clipCenter;
		for (int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN, (c.red + 1) / 2 * W, (1 - c.green) / 2 * H);
			touch(MotionEvent.ACTION_UP, (c.red + 1) / 2 * W, (1 - c.green) / 2 * H);
		}
		Thread.sleep(1500);
		say("after a double tap on " + scene.characters.get(scene.selectedIndex).baseName);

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
		say("a tap on the bubble opens " + (opened == null ? "nothing" : opened));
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
		String state = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Guardians")) {
			if (item.msg.startsWith("Setting camera state: ")) {
				state = STATES[Integer.parseInt(item.msg.substring(22))];
			}
		}
		String bubble = "none";
		if (scene != null && scene.isNotificationActive()) {
			bubble = "\"" + text("messageLabel") + "\" count " + text("countLabel");
		}
		System.out.println("== " + what + (scene == null ? "" : ": scene guardians, selected "
				+ scene.characters.get(scene.selectedIndex).baseName + ", camera " + state + ", bubble " + bubble));
	}

	String text(String label) throws Exception {
		Field f = GuardiansWallpaper.class.getDeclaredField(label);
		f.setAccessible(true);
		Object font = f.get(scene);
		Field chars = font.getClass().getDeclaredField("chars");
		chars.setAccessible(true);
		return new String((char[]) chars.get(font)).replace('\n', ' ');
	}
}
