/*
 * Opens ContactPictureActivity from the settings activity it holds when the contact-avatar
 * preference is clicked.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.ContactPictureActivity;

class SettingsContactAvatarListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;

    SettingsContactAvatarListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // No purchase check is made here, unlike the initializer's avatar listener, which is
        // attached only for sticker owners.
        Intent intent = new Intent(settings, ContactPictureActivity.class);
        settings.startActivity(intent);
        settings.tracker.a("STORE_INTERACTION", "Avatar Click", "store", 0L);

        return true;    // Don't fall back to default behavior
    }
}
