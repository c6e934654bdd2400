package syvavo.guardians.wallpaper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.a.a.a.bh;

import syvavo.guardians.FirstRunTracker;
import syvavo.guardians.R;
import valrarix._engine30.AppContext;
import valrarix._engine30.BaseRenderer;
import valrarix._syvavo.CallLogMonitor;
import valrarix._syvavo.GmailPoller;
import valrarix._syvavo.SmsMonitor;

/**
 * The wallpaper's renderer: draws the scene that pref_scene names ("guardians" for the
 * characters, the starfield otherwise) with the settings icon over it, and feeds the scene the
 * frame clock, the surface, touches and flings, the battery and the missed calls, unread Gmail and
 * unread SMS that the settings let through. Frames run on the render thread and everything else
 * on the main thread, one at a time.
 */
public class LiveWallpaperEngine extends BaseRenderer
		implements SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnGestureListener {
	/** pref_sounds */
	public static boolean soundFxEnabled = true;

	final SoundPlayer soundPlayer;
	final SettingsIcon settingsIcon;
	SceneBase scene;
	private SceneBase releasedScene;
	private String sceneName;
	private boolean loaded = false;
	private boolean visible = false;

	private final bh tracker;
	private final SharedPreferences prefs;
	private final GestureDetector gestures;
	private final CallLogMonitor callLog;
	private final GmailPoller gmail;
	private final SmsMonitor sms;
	private boolean missedCallsOn, gmailOn, smsOn;
	private int missedCalls, unreadMail, unreadSms;
	private float batteryLevel = 1;
	private boolean charging = false;

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			onBattery((float)level / scale, intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0);
		}
	};

	public LiveWallpaperEngine(bh tracker) {
		this.tracker = tracker;
		soundPlayer = new SoundPlayer(context);
		settingsIcon = new SettingsIcon(tracker);
		prefs = context.getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
		gestures = new GestureDetector(context, this);
		Handler handler = new Handler(Looper.getMainLooper());
		callLog = new CallLogMonitor(context, handler) {
			@Override
			protected void onCountChanged(int count) {
				onMissedCalls(count);
			}
		};
		gmail = new GmailPoller(context, handler) {
			@Override
			protected void onCountChanged(int count) {
				onUnreadMail(count);
			}
		};
		sms = new SmsMonitor(context, handler) {
			@Override
			protected void onCountChanged(int count) {
				onUnreadSms(count);
			}
		};
		applyPrefs();
	}

	/** Starts watching the settings, the battery and the notifications. */
	@Override
	public void onStart() {
		prefs.registerOnSharedPreferenceChangeListener(this);
		context.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		callLog.start();
		gmail.start();
		sms.start();
	}

	@Override
	public void onStop() {
		prefs.unregisterOnSharedPreferenceChangeListener(this);
		context.unregisterReceiver(batteryReceiver);
		callLog.stop();
		gmail.stop();
		sms.stop();
		soundPlayer.release();
	}

	@Override
	public float getFrameRate() {
		return 30f;
	}

	@Override
	public void drawFrame() {
		renderFrame();
	}

	@Override
	public synchronized void onFrameDrawn() {
		if (releasedScene != null) {
			releasedScene.onRelease(components);
			releasedScene = null;
		}
		if (!loaded) {
			scene.loadShaders(components);
			settingsIcon.loadShaders(components);
			scene.onSurfaceChanged(components, getWidth(), getHeight());
			settingsIcon.onSurfaceChanged(components, getWidth(), getHeight());
			loaded = true;
		}
		float delta = components.timing.delta;
		float elapsed = components.timing.elapsed;
		scene.onTick(delta, elapsed);
		settingsIcon.onTick(delta, elapsed);
		scene.onDraw(components);
		settingsIcon.onDraw(components);
	}

	@Override
	protected synchronized void onViewportChanged() {
		if (loaded) {
			scene.onSurfaceChanged(components, getWidth(), getHeight());
			settingsIcon.onSurfaceChanged(components, getWidth(), getHeight());
		}
	}

	@Override
	public synchronized void onVisibilityChanged(float frameTime, boolean visible) {
		this.visible = visible;
		scene.onFocus(visible);
		if (visible) {
			// each show starts over, the time hidden not counted
			scene.onReset();
			updateComponents();
		}
	}

	public synchronized void onTouch(MotionEvent e) {
		gestures.onTouchEvent(e);
		scene.onTouch(e, getWidth(), getHeight());
		settingsIcon.onTouch(e, getWidth(), getHeight());
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		scene.onFling(e1, e2, velocityX, velocityY);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		scene.onDrag(distanceX, distanceY);
		settingsIcon.onDrag(distanceX, distanceY);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		applyPrefs();
	}

	private synchronized void applyPrefs() {
		String name = prefs.getString("pref_scene", AppContext.getString(R.string.pref_scene_def));
		if (!name.equals(sceneName)) {
			sceneName = name;
			releasedScene = scene;
			scene = "guardians".equals(name) ? new GuardiansWallpaper() : new StarfieldScene();
			scene.soundPlayer = soundPlayer;
			scene.tracker = tracker;
			scene.setBattery(batteryLevel, charging);
			scene.onFocus(visible);
			loaded = false;
		}
		soundFxEnabled = prefs.getBoolean("pref_sounds", false);
		missedCallsOn = prefs.getBoolean("pref_missedcall", false);
		gmailOn = prefs.getBoolean("pref_gmail", false);
		smsOn = prefs.getBoolean("pref_sms", false);
		scene.autoScroll = prefs.getBoolean("pref_autorotate", false);
		scene.missedCallsWaiting = missedCallsOn && missedCalls > 0;
		scene.gmailWaiting = gmailOn && unreadMail > 0;
		scene.smsWaiting = smsOn && unreadSms > 0;
		scene.onSettingsChanged();
	}

	synchronized void onBattery(float level, boolean charging) {
		batteryLevel = level;
		this.charging = charging;
		scene.setBattery(level, charging);
	}

	// A bubble shows when a count rises; the close-up panels show whether any are waiting.

	synchronized void onMissedCalls(int count) {
		boolean more = count > missedCalls;
		missedCalls = count;
		scene.missedCallsWaiting = missedCallsOn && count > 0;
		if (more && missedCallsOn) {
			scene.onMissedCalls(count);
		}
	}

	synchronized void onUnreadMail(int count) {
		boolean more = count > unreadMail;
		unreadMail = count;
		scene.gmailWaiting = gmailOn && count > 0;
		if (more && gmailOn) {
			scene.onUnreadMail(count);
		}
	}

	synchronized void onUnreadSms(int count) {
		boolean more = count > unreadSms;
		unreadSms = count;
		scene.smsWaiting = smsOn && count > 0;
		if (more && smsOn) {
			scene.onUnreadSms(count);
		}
	}
}
