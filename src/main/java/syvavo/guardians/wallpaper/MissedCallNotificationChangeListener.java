/*
 * Change listener for the missed-call notification checkbox. It passes the on/off state to
 * tracker.a and always keeps the new value.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;

class MissedCallNotificationChangeListener implements Preference.OnPreferenceChangeListener {
    final WallpaperSettings settings;

    MissedCallNotificationChangeListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null or non-Boolean newValue throws here, during the cast or the unboxing.
        settings.tracker.a("SETTINGS_INTERACTION", "Notification settings", "missedcall notification+on/off: " + ((Boolean)newValue ? "on" : "off"), 0L);
        return true;    // update the state to the new value
    }
}
