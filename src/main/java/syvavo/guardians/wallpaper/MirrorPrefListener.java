/*
 * Handles clicks on the mirror preference. It starts MirrorActivity from the owner's settings
 * activity only when the utilities purchase is owned.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PurchaseState;
import syvavo.guardians.toolbox.MirrorActivity;

class MirrorPrefListener implements Preference.OnPreferenceClickListener {
    final UpsellPreferenceInitializer owner;

    MirrorPrefListener(UpsellPreferenceInitializer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // This is the only ownership gate, because the initializer attaches this listener
        // unconditionally.
        if (PurchaseState.isUtilitiesOwned()) {
            Intent intent = new Intent(owner.settings, MirrorActivity.class);
            owner.settings.startActivity(intent);
            owner.settings.tracker.a("SETTINGS_INTERACTION", "utilities", "open mirror", 0L);
        }
        // The click counts as handled even when ownership is missing and nothing opens.
        return true;
    }
}
