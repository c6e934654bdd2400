/*
 * Change listener for the SMS notification checkbox. It passes the on/off state to tracker.a and
 * always accepts the change.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;

class SmsNotificationChangeListener implements Preference.OnPreferenceChangeListener {
    final WallpaperSettings settings;

    SmsNotificationChangeListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // The Boolean cast and unboxing throw on a null or non-Boolean newValue.
        settings.tracker.a("SETTINGS_INTERACTION", "Notification settings", "sms notification+on/off: " + ((Boolean)newValue ? "on" : "off"), 0L);
        return true;    // update the state to the new value
    }
}
