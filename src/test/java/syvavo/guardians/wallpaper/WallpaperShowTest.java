package syvavo.guardians.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import com.syvavo.ads.AdsTestSupport;

import syvavo.guardians.FirstRunTracker;
import syvavo.guardians.HowToActivity;
import syvavo.guardians.TutorialActivity;
import syvavo.guardians.market.UpsellActivity;

/**
 * The wallpaper as it is set and shown, its frames drawn by the render thread. Its daily launch
 * tracking reaches the ads SDK, which talks to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperShowTest extends AdsTestSupport {
	/** Counts the meshes drawn. */
	@Implements(GLES20.class)
	public static class CountingGLES20 extends ShadowGLES20 {
		/**
		 * Atomic, because draws happen on the render thread while the test thread polls the count.
		 */
		static final AtomicInteger draws = new AtomicInteger();

		@Implementation
		protected static void glDrawElements(int mode, int count, int type, int offset) {
			draws.incrementAndGet();
		}
	}

	ServiceController<WallpaperService> controller;
	android.service.wallpaper.WallpaperService.Engine engine;

	SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
	}

	WallpaperService show() {
		// Uses the same call order a wallpaper host follows: create, surface created, a 480x800
		// size, then visible.
		controller = Robolectric.buildService(WallpaperService.class).create();
		engine = controller.get().onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		engine.onVisibilityChanged(true);
		return controller.get();
	}

	@After
	public void tearDown() {
		// Tests that destroy the service themselves either set controller to null or replace it,
		// so it is never destroyed twice.
		if (controller != null) controller.destroy();
	}

	Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	@Config(shadows = CountingGLES20.class)
	public void framesRenderThroughTheRenderThread() throws Exception {
		CountingGLES20.draws.set(0);
		WallpaperService service = show();
		// Waits up to 10 s for 300 draws, polling every 50 ms.
		long end = System.currentTimeMillis() + 10000;
		while (CountingGLES20.draws.get() < 300 && System.currentTimeMillis() < end) Thread.sleep(50);
		assertTrue(CountingGLES20.draws.get() >= 300);
		assertTrue(service.renderer.scene instanceof StarfieldScene);
		controller.destroy();
		controller = null;
		// After destroy, no draw may arrive within 200 ms, which shows the render thread has
		// stopped.
		int after = CountingGLES20.draws.get();
		Thread.sleep(200);
		assertEquals(after, CountingGLES20.draws.get());
	}

	@Test
	public void firstShowOpensTheTutorial() {
		show();
		assertEquals(TutorialActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The first show also records that the tutorial was seen, so later shows skip it.
		assertTrue(prefs().getBoolean("pref_tutorial_viewed", false));
	}

	@Test
	public void storeUpsellOpensOnceOnALaterShow() {
		prefs().edit().putBoolean("pref_tutorial_viewed", true).putBoolean("pref_first_time_premium_wallpaper", false).commit();
		show();
		// The upsell is started after a delay, and 6 s of main-looper time covers it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(UpsellActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Hiding and showing again, and then a whole new service, must not open the upsell a
		// second time.
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		controller.destroy();
		show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(nextStarted());
	}

	@Test
	public void hidingWithoutATrackerKeepsTheWallpaperRunning() {
		WallpaperService service = show();
		// A missing tracker must not stop the visibility change from being recorded.
		service.tracker = null;
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		assertTrue(service.lastChangeTime > 0);
	}

	@Test
	public void starfieldFlingSpeedsTheStars() throws Exception {
		controller = Robolectric.buildService(WallpaperService.class).create();
		LiveWallpaperEngine renderer = controller.get().renderer;
		StarfieldScene scene = (StarfieldScene) renderer.scene;
		// Frames are drawn only by the test calling drawFrame directly, with no engine.
		renderer.onSurfaceChanged(480, 800);
		renderer.drawFrame();
		float cruising = starSpeed(renderer, scene);

		long down = SystemClock.uptimeMillis();
		// A leftward drag of 300 px in about 40 ms, ending in a lift, counts as a fling.
		renderer.onTouch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 400, 400, 0));
		SystemClock.sleep(20);
		renderer.onTouch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 250, 400, 0));
		SystemClock.sleep(20);
		renderer.onTouch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 400, 0));
		assertTrue(starSpeed(renderer, scene) > 3 * cruising);
	}

	/** How far the nearest star layer scrolls per second of frames. */
	static float starSpeed(LiveWallpaperEngine renderer, StarfieldScene scene) throws Exception {
		renderer.drawFrame();
		float before = (Float) GuardiansSceneTest.field(scene, "stars3Offset");
		long start = System.nanoTime();
		Thread.sleep(300);
		renderer.drawFrame();
		float moved = (Float) GuardiansSceneTest.field(scene, "stars3Offset") - before;
		// The offset wraps past 1 back to 0. For example, 0.9 to 0.1 gives -0.8, and adding 1
		// gives 0.2. This assumes at most one wrap within the 300 ms.
		return (moved < 0 ? moved + 1 : moved) / ((System.nanoTime() - start) / 1E9f);
	}

	@Test
	public void howToOpensTheLiveWallpaperPreviewWithItsHint() {
		Robolectric.buildActivity(HowToActivity.class).setup();
		Intent preview = nextStarted();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
		assertEquals(new ComponentName("syvavo.guardians", WallpaperService.class.getName()),
				preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Guardians"));
	}
}
