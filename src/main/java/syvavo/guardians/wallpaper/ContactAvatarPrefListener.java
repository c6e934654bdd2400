/*
 * Opens ContactPictureActivity when the contact-avatar preference is clicked, using the settings
 * activity held by the owning UpsellPreferenceInitializer.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.ContactPictureActivity;

class ContactAvatarPrefListener implements Preference.OnPreferenceClickListener {
    final UpsellPreferenceInitializer owner;

    ContactAvatarPrefListener(UpsellPreferenceInitializer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // There is no purchase check here because the initializer attaches this listener only when
        // isStickerOwned() is true.
        Intent intent = new Intent(owner.settings, ContactPictureActivity.class);
        owner.settings.startActivity(intent);
        owner.settings.tracker.a("STORE_INTERACTION", "Avatar Click", "store", 0L);

        return true;    // Don't fall back to default behavior
    }
}
