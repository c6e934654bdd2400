package valrarix._engine30;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RenderThreadTest {
	static class CountingRenderer extends BaseRenderer {
		final CountDownLatch frames = new CountDownLatch(3);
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

		assertTrue(service.renderer.frames.await(10, TimeUnit.SECONDS));
		assertTrue(service.renderer.visible);
		assertEquals(480, service.renderer.getWidth());
		assertEquals(800, service.renderer.getHeight());

		controller.destroy();
		assertFalse(service.renderThread.isAlive());
	}
}
