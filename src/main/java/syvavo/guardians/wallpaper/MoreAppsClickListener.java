/*
 * Click listener for the more-apps preference. It passes a fixed set of strings to tracker.a and
 * returns false.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;

class MoreAppsClickListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;

    MoreAppsClickListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        settings.tracker.a("SETTINGS_INTERACTION", "Google Play Search Sample Developer", "Click More Apps from Sample Developer", 0L);
        // Returning false lets the preference's own click handling, such as an intent set on it,
        // run after the tracker call.
        return false;   // fall back to default behavior
    }
}
