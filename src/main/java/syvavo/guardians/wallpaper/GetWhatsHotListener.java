/*
 * Calls the settings tracker with a store-interaction entry and returns false, which leaves the
 * click unhandled so the preference's default action still runs.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;

class GetWhatsHotListener implements Preference.OnPreferenceClickListener {
	final WallpaperSettings settings;
	GetWhatsHotListener(WallpaperSettings s) {
		settings = s;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		settings.tracker.a("STORE_INTERACTION",
				"Click Get What's Hot", "Click Get What's Hot", 0L);		
		return false;
	}
}
