/*
 * Change listener for the notification-sounds checkbox. It passes the on/off state to tracker.a
 * and always accepts the change.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;

class SoundsNotificationChangeListener implements Preference.OnPreferenceChangeListener {
    final WallpaperSettings settings;

    SoundsNotificationChangeListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // A null or non-Boolean newValue throws here, during the cast or the unboxing.
        settings.tracker.a("SETTINGS_INTERACTION", "Notification settings", "Notification sounds+on/off: " + ((Boolean)newValue ? "on" : "off"), 0L);
        return true;    // update the state to the new value
    }
}
