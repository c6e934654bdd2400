/*
 * Builds a plain-text share intent from the share subject and body strings and shows it in a
 * chooser titled with the select-service string. It then calls the settings tracker with a "Share
 * Click" entry.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;

import syvavo.guardians.R;

class ShareListener implements Preference.OnPreferenceClickListener {
	final WallpaperSettings settings;
	ShareListener(WallpaperSettings s) {
		settings = s;
	}
	
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		Resources r = settings.getResources();
		String subject = r.getString(R.string.share_sharesubject);
		String body =  r.getString(R.string.share_sharebody);
		Intent receiveIntent = new Intent(android.content.Intent.ACTION_SEND);
		receiveIntent.setType("text/plain");
		receiveIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				subject);
		receiveIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				body);
		// The chooser lets the user pick among apps that accept text/plain instead of going
		// straight to a default app.
		settings.startActivity(
				Intent.createChooser(receiveIntent,
						settings.getString(R.string.share_selectservice)));
		
		settings.tracker.a("SETTINGS_INTERACTION", "Share Click", "share", 0L);
		// Returns false so the preference's own default handling also runs.
		return false;
	}
}
