package valrarix._engine30;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class RenderThreadTest {
	static class CountingRenderer extends BaseRenderer {
		/**
		 * Counts down from 3, so the test waits for three frames and not just the first.
		 */
		final CountDownLatch frames = new CountDownLatch(3);
		/**
		 * Written on the render thread and read by the test.
		 */
		volatile boolean visible;

		@Override
		public void drawFrame() {
			frames.countDown();
		}

		@Override
		public float getFrameRate() {
			return 60f;
		}

		@Override
		public void onVisibilityChanged(float frameTime, boolean visible) {
			this.visible = visible;
		}
	}

	public static class CountingWallpaper extends BaseWallpaperService<CountingRenderer> {
		@Override
		protected CountingRenderer createRenderer() {
			return new CountingRenderer();
		}
	}

	@Test
	public void visibleWallpaperRendersFramesUntilFinished() throws Exception {
		ServiceController<CountingWallpaper> controller = Robolectric.buildService(CountingWallpaper.class).create();
		CountingWallpaper service = controller.get();
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 480, 800);
		engine.onVisibilityChanged(true);

		// Waits up to 10 s for three frames from the render thread.
		assertTrue(service.renderer.frames.await(10, TimeUnit.SECONDS));
		assertTrue(service.renderer.visible);
		assertEquals(480, service.renderer.getWidth());
		assertEquals(800, service.renderer.getHeight());
		assertArrayEquals(new int[] {0, 0, 480, 800}, RecordingGLES20.viewport);
		// a rotation: the viewport follows the new size
		engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 800, 480);
		int[] rotated = {0, 0, 800, 480};
		// Polls for up to 1000 × 10 ms = 10 s for the render thread to apply the new size.
		for (int i = 0; i < 1000 && !Arrays.equals(rotated, RecordingGLES20.viewport); i++) {
			Thread.sleep(10);
		}
		assertArrayEquals(rotated, RecordingGLES20.viewport);

		controller.destroy();
		// The render thread must already be stopped when destroy returns.
		assertFalse(service.renderThread.isAlive());
	}
}
