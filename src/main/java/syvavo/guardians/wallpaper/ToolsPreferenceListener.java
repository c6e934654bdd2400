/*
 * On a preference click, asks the settings activity to install tool shortcuts if the utilities
 * purchase is owned, then passes strings naming the interaction to tracker.a.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;

import syvavo.guardians.market.PurchaseState;

class ToolsPreferenceListener implements Preference.OnPreferenceClickListener {

    final WallpaperSettings settings;

    ToolsPreferenceListener(final WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        boolean result = false;
        if (PurchaseState.isUtilitiesOwned()) {
            this.settings.installToolShortcuts();
            this.settings.tracker.a("SETTINGS_INTERACTION", "utilities", "tool shortcuts", Long.valueOf(0L));
        }
        // The click counts as handled in every case, even when nothing was installed.
        result = true;
        return result;
    }
}
