/*
 * Opens the mirror screen from the settings activity when a preference is clicked, but only if the
 * utilities purchase is owned; it then passes strings naming the interaction to the settings'
 * tracker.a.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PurchaseState;
import syvavo.guardians.toolbox.MirrorActivity;

class MirrorPreferenceListener implements Preference.OnPreferenceClickListener {

    final WallpaperSettings settings;

    MirrorPreferenceListener(final WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        if (PurchaseState.isUtilitiesOwned()) {
            final Intent intent = new Intent(this.settings, MirrorActivity.class);
            this.settings.startActivity(intent);
            this.settings.tracker.a("SETTINGS_INTERACTION", "utilities", "open mirror", Long.valueOf(0L));
        }
        // True marks the click as handled even when utilities are not owned and nothing opens.
        return true;
    }
}
