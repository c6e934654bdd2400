package syvavo.guardians.wallpaper;

import android.view.MotionEvent;

import com.google.a.a.a.bh;

import valrarix._engine30.Color4;
import valrarix._engine30.RenderContext;

/**
 * A scene the live wallpaper draws. LiveWallpaperEngine calls each hook: loadShaders once the GL
 * context exists, onTick(seconds since the last frame, seconds since the clock started) and then
 * onDraw every frame to update and draw, and the surface, input, battery and notification hooks as
 * they happen.
 */
public abstract class SceneBase {
	/** Fakes flings now and then (pref_autorotate). */
	public boolean autoScroll = false;
	/** Battery level, 0 to 1. */
	public float batteryLevel = 1;
	/** Whether the battery is charging. */
	public boolean charging = false;
	/** A colour the scene may tint with, white until the scene sets it. */
	public final Color4 color = new Color4(1, 1, 1, 1);
	/** Surface width over height. */
	protected float aspect = 1;
	/** Unread SMS, unread Gmail and missed calls waiting. */
	public boolean smsWaiting = false;
	public boolean gmailWaiting = false;
	public boolean missedCallsWaiting = false;
	public SoundPlayer soundPlayer;
	public bh tracker;

	/** Loads the textures, meshes and shader programs the scene draws with. */
	public void loadShaders(RenderContext context) {
		context.shaders.createProgram("simple", "simple_vs", "simple_ps");
		context.shaders.createProgram("tint", "simple_vs", "tint_ps");
	}

	public void onRelease(RenderContext context) {
	}

	/** Starts the scene over, as when it is shown again. */
	public void onReset() {
	}

	/** Called when the settings change. */
	public void onSettingsChanged() {
	}

	/** The per-frame update. */
	public void onTick(float deltaTime, float elapsedTime) {
	}

	/** Draws the frame. */
	public void onDraw(RenderContext context) {
	}

	public void onSurfaceChanged(RenderContext context, int width, int height) {
		aspect = (float)width / (float)height;
	}

	/** Landscape: the whole scene fits across the screen. */
	public boolean isFullyVisible() {
		return aspect > 1;
	}

	public void onTouch(MotionEvent e, int screenWidth, int screenHeight) {
	}

	public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	}

	public void onDrag(float distanceX, float distanceY) {
	}

	/** Whether the wallpaper is in view. */
	public void onFocus(boolean focused) {
	}

	/** @param level battery level, 0 to 1 */
	public void setBattery(float level, boolean charging) {
		batteryLevel = level;
		this.charging = charging;
	}

	/** Missed calls waiting. */
	public void onMissedCalls(int count) {
	}

	/** Unread Gmail conversations. */
	public void onUnreadMail(int count) {
	}

	/** Unread SMS. */
	public void onUnreadSms(int count) {
	}
}
