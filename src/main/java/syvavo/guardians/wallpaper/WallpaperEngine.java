/*
 * Wallpaper engine that forwards touches to the service's renderer. On each non-preview show it
 * picks one of three flows: the tutorial screen, a delayed character-details toast for the
 * guardians scene, or a delayed store upsell. Flags in WallpaperPrefs and on the shared service
 * decide which flow runs, so each fires once. Hiding the wallpaper cancels a pending upsell and
 * reports how long the wallpaper was visible.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import syvavo.guardians.FirstRunTracker;
import syvavo.guardians.R;
import syvavo.guardians.TutorialActivity;
import valrarix._syvavo.analytics.LaunchTracker;
import valrarix._engine30.AppContext;

final class WallpaperEngine extends valrarix._engine30.WallpaperEngine {
	final WallpaperService service;
	
	private UpsellLauncher upsellTask = null;
	
	WallpaperEngine(WallpaperService service) {
		super(service);
		this.service = service;
	}
	
	@Override
	public void onCreate(SurfaceHolder holder) {
		super.onCreate(holder);
		
		// Without this, onTouchEvent receives no touches.
		setTouchEventsEnabled(true);

		setEnabled(true);
		setOptions(true, false);
		
		// only record the first run outside of preview
		if(!isPreview()) {
			// The in-memory flag on the service skips the preference write after the first time.
			if(!service.firstTimeTracked) {
				service.firstTimeTracked = true;
				SharedPreferences prefs = service.getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("firsttimetracked", true);
				editor.commit();		
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Drops a pending upsell so it cannot launch after this engine is destroyed.
		if(upsellTask != null) {
			service.mainHandler.removeCallbacks(upsellTask);
		}
	}
	
	@Override
	public void onTouchEvent(MotionEvent e) {
		// The renderer sees each touch before the base engine does.
		service.renderer.onTouch(e);
		
		super.onTouchEvent(e);
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if(visible) {
			// avoid storing analytics data on preview
			if(!isPreview()) {
				// remember when the wallpaper became visible
				service.lastChangeTime = System.currentTimeMillis();
				
				if(service.tracker != null)
					service.tracker.a("Live Wallpaper Shown");
				
				LaunchTracker.trackEvent(service, service.tracker, "LWP_INTERACTION", "Daily Wallpapers set", "", 0L);
				
				SharedPreferences prefs = service.getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
				boolean isTutorialViewed = prefs.getBoolean("pref_tutorial_viewed", false);
					
				String sceneName = prefs.getString("pref_scene",
						AppContext.getString(R.string.pref_scene_def));		
				boolean isGuardiansScene = TextUtils.equals(sceneName, "guardians");
				boolean isFirstTimePremium = prefs.getBoolean("pref_first_time_premium_wallpaper", true); 
						
				// The tutorial takes precedence. When it runs for the guardians scene it also
				// clears the premium flag, so the toast never follows it.
				if(!isTutorialViewed) {
					// first-run tutorial notification
					// update preference
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("pref_tutorial_viewed", true);
					if(isGuardiansScene)
						editor.putBoolean("pref_first_time_premium_wallpaper", false);		
					editor.commit();
					
					Intent intent = new Intent(service, TutorialActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.startActivity(intent);
				} else if(isGuardiansScene && isFirstTimePremium) {
					Runnable firstToast = new CharacterDetailsToast(this);
					Handler handler = new Handler(Looper.getMainLooper());
					// The toast runs 300 ms later on the main looper.
					handler.postDelayed(firstToast, 300);
					
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("pref_first_time_premium_wallpaper", false);		
					editor.commit();
				} else if(!service.upsellLaunched && upsellTask == null) {
					// On a later show the store upsell follows, once, after a few seconds on view.
					upsellTask = new UpsellLauncher();
					upsellTask.service = service;
					// The null check keeps repeated show events from posting a second upsell.
					service.mainHandler.postDelayed(upsellTask, 5000);
				}
			}
		} else {
			// a hidden wallpaper keeps the upsell for its next show
			if(upsellTask != null) {
				service.mainHandler.removeCallbacks(upsellTask);
				upsellTask = null;
			}
			// avoid storing analytics data on preview
			if(!isPreview()) {
				// Visible time is now minus lastChangeTime in milliseconds; for example, shown at
				// 10000 and hidden at 70000 gives 60000.
				if(service.lastChangeTime > 0 && service.tracker != null)
					service.tracker.a("LWP display time", System.currentTimeMillis() - service.lastChangeTime, "", "");
			}
		}
	}
	
}
