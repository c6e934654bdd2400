/*
 * Opens the flashlight screen from a preference click, but only when the utilities purchase is
 * owned, and then calls the settings tracker with an "open flashlight" entry.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PurchaseState;
import syvavo.guardians.toolbox.FlashlightActivity;

class FlashlightListener implements Preference.OnPreferenceClickListener {
	final WallpaperSettings settings;
	FlashlightListener(WallpaperSettings s) {
		settings = s; 
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		if(PurchaseState.isUtilitiesOwned()) {
			Intent i = new Intent(settings, FlashlightActivity.class);
			settings.startActivity(i);
			settings.tracker.a("SETTINGS_INTERACTION",
					"utilities", "open flashlight", 0L);
		}
		
		// Returns true so the click counts as handled, even when nothing opened.
		return true;
	}
}
