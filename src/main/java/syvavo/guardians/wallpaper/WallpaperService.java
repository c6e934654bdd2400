package syvavo.guardians.wallpaper;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import syvavo.guardians.FirstRunTracker;
import valrarix._engine30.BaseWallpaperService;

/**
 * The live wallpaper service: one LiveWallpaperEngine renderer shared by the wallpaper's engines.
 */
public class WallpaperService extends BaseWallpaperService<LiveWallpaperEngine> {
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	bh tracker;
	boolean firstTimeTracked;
	boolean upsellLaunched;
	/** When the wallpaper last became visible, 0 while it has not. */
	long lastChangeTime = 0;

	@Override
	public void onCreate() {
		SharedPreferences prefs = getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
		firstTimeTracked = prefs.getBoolean("firsttimetracked", false);
		upsellLaunched = prefs.getBoolean("pref_upsell_launched", false);
		tracker = al.a(getApplicationContext()).a("UA-00000000-0");
		super.onCreate();
		renderer.onStart();
	}

	@Override
	public void onDestroy() {
		renderer.onStop();
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}

	@Override
	protected LiveWallpaperEngine createRenderer() {
		return new LiveWallpaperEngine(tracker);
	}
}
