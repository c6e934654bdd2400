package valrarix._engine30;

import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * One wallpaper surface (the home screen, or a preview) of a BaseWallpaperService. It hands its
 * surface to the service's render thread while it is visible, pauses the thread when it is
 * hidden, and passes touches and scroll offsets to the renderer.
 */
public class WallpaperEngine extends WallpaperService.Engine {
	private final BaseWallpaperService<?> service;
	private final EglSurfaceInfo surfaceInfo = new EglSurfaceInfo();
	private boolean enabled = true;

	public WallpaperEngine(BaseWallpaperService<?> service) {
		service.super();
		this.service = service;
	}

	/** A disabled engine leaves the render thread alone when it shows. */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @param offsets whether scroll offsets reach the renderer
	 * @param tilt whether tilt reaches the renderer; no tilt sensor is read, so it stays false
	 */
	public void setOptions(boolean offsets, boolean tilt) {
		setOffsetNotificationsEnabled(offsets);
	}

	@Override
	public void onCreate(SurfaceHolder holder) {
		super.onCreate(holder);
		service.engine = this;
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		super.onSurfaceCreated(holder);
		surfaceInfo.setSurfaceHolder(holder);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
		surfaceInfo.setSurfaceHolder(holder);
		// The render thread reads the size from the surface info it was handed when this engine
		// showed, so a change reaches it without handing the surface over again.
		surfaceInfo.setSize(width, height);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		service.renderThread.onSurfaceDestroyed(surfaceInfo);
		super.onSurfaceDestroyed(holder);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (!enabled) {
			return;
		}
		service.visible = visible;
		service.renderer.onVisibilityChanged(SystemClock.uptimeMillis(), visible);
		if (visible) {
			service.renderThread.onSurfaceCurrent(surfaceInfo);
			service.renderThread.onResume();
		} else {
			service.renderThread.onPause();
		}
	}

	@Override
	public void onTouchEvent(MotionEvent e) {
		super.onTouchEvent(e);
		BaseRenderer renderer = service.renderer;
		float x = e.getX();
		float y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			renderer.onTouchDown(SystemClock.uptimeMillis(), x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			renderer.onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
			renderer.onTouchUp(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			renderer.onTouchCancel(x, y);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			int index = e.getActionIndex();
			renderer.onPointerDown(e.getX(index), e.getY(index), e.getPointerId(index));
			break;
		}
	}

	/**
	 * Reaches the renderer as onPointerUpdate(xOffset, yOffset, -1, pages), -1 standing for no
	 * finger and pages for the number of home screens.
	 */
	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
		int pages = xStep > 0 ? Math.round(1f / xStep) + 1 : 1;
		service.renderer.onPointerUpdate(xOffset, yOffset, -1, pages);
	}
}
