/*
 * Change listener for the cycle-character-focus checkbox. It passes the new on/off state to
 * tracker.a and always accepts the change.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;

class CycleFocusChangeListener implements Preference.OnPreferenceChangeListener {
    final WallpaperSettings settings;

    CycleFocusChangeListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is cast to Boolean, so a non-Boolean value throws ClassCastException and a null
        // throws NullPointerException on unboxing.
        settings.tracker.a("SETTINGS_INTERACTION", "Wallpaper settings", "Cycle character focus+on/off: " + ((Boolean)newValue ? "on" : "off"), 0L);
        return true;    // update the state to the new value
    }
}
