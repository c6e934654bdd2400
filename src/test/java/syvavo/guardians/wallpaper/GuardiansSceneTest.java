package syvavo.guardians.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceScreen;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.android.vending.billing.InAppBilling;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.time.Duration;

import host.GmailLabelProvider;
import host.TelephonyProvider;
import syvavo.guardians.FirstRunTracker;
import syvavo.guardians.market.PurchaseState;
import valrarix._engine30.Color4;

/**
 * The wallpaper service with its renderer and the guardians scene, frames drawn on the test thread
 * as the render thread would draw them.
 */
@RunWith(RobolectricTestRunner.class)
public class GuardiansSceneTest {
	ServiceController<WallpaperService> controller;
	WallpaperService service;
	android.service.wallpaper.WallpaperService.Engine engine;
	LiveWallpaperEngine renderer;
	GuardiansWallpaper scene;
	/**
	 * Every event of one gesture must carry the down time of its ACTION_DOWN, so it is kept
	 * between calls.
	 */
	long downTime;
	/** Landscape, where the overview shows all five. */
	static final int W = 800, H = 480;

	@Before
	public void setUp() {
		// Both providers are registered before the service is created.
		Robolectric.setupContentProvider(TelephonyProvider.class, CallLog.AUTHORITY);
		Robolectric.setupContentProvider(TelephonyProvider.class, "sms");
		// an owner who has chosen the guardians scene
		RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode).edit()
				.putString("pref_scene", "guardians").commit();
		controller = Robolectric.buildService(WallpaperService.class).create();
		service = controller.get();
		engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		renderer = service.renderer;
		scene = (GuardiansWallpaper) renderer.scene;
		// Sized and drawn once so the scene is laid out before a test touches it.
		renderer.onSurfaceChanged(W, H);
		renderer.drawFrame();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	static Object field(Object o, String name) throws Exception {
		// Walks up the class chain, because getDeclaredField sees only fields declared on that
		// exact class.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// Only after Object has been searched is the miss rethrown.
				if (c == Object.class) throw e;
			}
		}
	}

	/** The text of one of the bubble's labels, with the wrapping undone. */
	String bubbleText(String label) throws Exception {
		// Wrapped lines end in '\n'; turned back into spaces so whole phrases can be compared.
		return new String((char[]) field(field(scene, label), "chars")).replace('\n', ' ');
	}

	void touch(int action, float x, float y) {
		if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		engine.onTouchEvent(e);
	}

	void tapTwice(GuardianCharacter character) {
		Color4 c = character.clipCenter;
		// clipCenter holds clip-space x and y in red and green, from -1 to 1, with y pointing up.
		// At W = 800, H = 480 a centre of (0.5, 0) becomes pixel (600, 240).
		float x = (c.red + 1) / 2 * W, y = (1 - c.green) / 2 * H;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Lets seconds pass on the frame clock, then draws a frame. */
	void frameAfter(long millis) throws InterruptedException {
		// A real sleep, because idling the looper would not move the frame clock.
		Thread.sleep(millis);
		renderer.drawFrame();
	}

	@Test
	public void swipeMovesSelectionOnceTheCloseUpEnds() throws Exception {
		int first = scene.selectedIndex;
		frameAfter(6100); // the opening close-up lasts 6 s
		frameAfter(900);  // then the camera returns to the overview
		// Alpha 1 is the overview, 0 a close-up.
		assertEquals(1f, scene.alpha, 0f);
		// a finger moving left selects the character to the right, one moving right the one to the left
		boolean left = first < 4;
		// At index 4, the last of five, there is nothing to the right, so that case swipes right
		// and expects index 3.
		float from = left ? 600 : 200, to = left ? 200 : 600;
		touch(MotionEvent.ACTION_DOWN, from, H / 2);
		// Spaces the events 20 ms apart so the move has a duration.
		SystemClock.sleep(20);
		touch(MotionEvent.ACTION_MOVE, (from + to) / 2, H / 2);
		SystemClock.sleep(20);
		touch(MotionEvent.ACTION_UP, to, H / 2);
		assertEquals(left ? first + 1 : first - 1, scene.selectedIndex);
	}

	@Test
	public void doubleTapZoomsOutOfTheCloseUpAndIntoAnotherCharacter() throws Exception {
		assertEquals(0f, scene.alpha, 0f); // the scene opens on a close-up
		tapTwice(scene.characters.get(scene.selectedIndex));
		frameAfter(900);
		assertEquals(1f, scene.alpha, 0f);
		renderer.drawFrame();
		// A character two places on, wrapping: index 4 gives 1.
		int other = (scene.selectedIndex + 2) % 5;
		tapTwice(scene.characters.get(other));
		assertEquals(other, scene.selectedIndex);
		frameAfter(900);
		renderer.drawFrame();
		assertEquals(0f, scene.alpha, 0f);
	}

	@Test
	public void missedCallShowsItsBubbleAndATapOpensTheCallLog() throws Exception {
		// an owner who has turned missed-call notifications on
		service.getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode).edit()
				.putBoolean("pref_missedcall", true).commit();
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "5550100");
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		// NEW = 1 marks the call as not yet seen.
		call.put(CallLog.Calls.NEW, 1);
		service.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		// Inserted twice, so the count label reads "2".
		service.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(scene.isNotificationActive());
		assertEquals("2", bubbleText("countLabel"));
		// the label wraps to fit the bubble
		assertEquals("Missed calls", bubbleText("messageLabel"));
		assertTrue(scene.missedCallsWaiting);

		// A touch at the screen centre lands on the bubble.
		touch(MotionEvent.ACTION_DOWN, W / 2, H / 2);
		Application app = RuntimeEnvironment.getApplication();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(CallLog.Calls.CONTENT_TYPE, opened.getType());
	}

	@Test
	public void unreadInboxMailShowsTheGmailBubbleAtTheNextPoll() throws Exception {
		service.getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode).edit()
				.putBoolean("pref_gmail", true).commit();
		Robolectric.setupContentProvider(GmailLabelProvider.class, "com.google.android.gm");
		shadowOf(AccountManager.get(service)).addAccount(new Account("owner@example.org", "com.google"));
		ContentValues inbox = new ContentValues();
		// The inbox label, by its canonical name.
		inbox.put("canonicalName", "^i");
		inbox.put("numUnreadConversations", 2);
		service.getContentResolver().insert(Uri.parse("content://com.google.android.gm/owner@example.org/labels"), inbox);
		// A minute of looper time reaches the next poll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));

		assertTrue(scene.isNotificationActive());
		assertEquals("2", bubbleText("countLabel"));
		assertEquals("New emails", bubbleText("messageLabel"));
	}

	@Test
	public void anOwnedNotificationCheckboxTurnedOnReachesTheWallpaper() {
		InAppBilling.setPurchased(PurchaseState.SKU_WALLPAPER, true);
		service.getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode).edit()
				.putBoolean("firsttimetracked", true).putBoolean("pref_missedcall", false).commit();
		try {
			WallpaperSettings settings = Robolectric.buildActivity(WallpaperSettings.class).setup().get();
			PreferenceScreen screen = settings.getPreferenceScreen();
			ListAdapter rows = screen.getRootAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				if (rows.getItem(i) == screen.findPreference("pref_missedcall")) {
					screen.onItemClick(null, null, i, 0);
				}
			}
		} finally {
			// Reset even if setup throws. The check below then runs unowned, showing the saved
			// setting still takes effect.
			InAppBilling.setPurchased(PurchaseState.SKU_WALLPAPER, false);
		}
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
		call.put(CallLog.Calls.NEW, 1);
		service.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scene.isNotificationActive());
		assertTrue(scene.missedCallsWaiting);
	}

	@Test
	public void batteryLevelAndChargingReachTheScene() {
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// 30 out of a scale of 100 gives a level of 0.3.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, 30);
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB);
		service.sendStickyBroadcast(battery);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.3f, scene.batteryLevel, 0.001f);
		assertTrue(scene.charging);
		// the glow runs from red at an empty battery to green at a full one
		assertNotEquals(scene.tintColor.red, scene.tintColor.green);
	}

	@Test
	public void tapOnTheSettingsIconOpensTheSettings() throws Exception {
		Color4 icon = (Color4) field(renderer.settingsIcon, "touchPoint");
		// The same clip-to-pixel mapping as tapTwice, here using the icon's touch point.
		touch(MotionEvent.ACTION_DOWN, (icon.red + 1) / 2 * W, (1 - icon.green) / 2 * H);
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WallpaperSettings.class.getName(), opened.getComponent().getClassName());
	}
}
