/*
 * Opens the store upsell screen as a new task while the service's upsellLaunched flag is false,
 * then sets the flag and saves it as pref_upsell_launched. The engine assigns service before
 * posting this task.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.content.SharedPreferences;

import syvavo.guardians.FirstRunTracker;
import syvavo.guardians.market.UpsellActivity;

class UpsellLauncher implements Runnable {
	WallpaperService service;

	@Override
	public void run() {
		//show marketplace upsell screen only once
		if(!service.upsellLaunched) {
			Intent intent = new Intent(service, UpsellActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
			// The flag is set in memory first, so a later run in the same process returns early
			// whether or not the commit succeeds.
			service.upsellLaunched = true;

			SharedPreferences prefs = service.getSharedPreferences("WallpaperPrefs", FirstRunTracker.prefsMode);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pref_upsell_launched", service.upsellLaunched);			
			editor.commit();		
		}
	}		
}
