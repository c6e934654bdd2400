/*
 * Handles clicks on the tool-shortcuts preference. When the utilities purchase is owned, it calls
 * installToolShortcuts on the owner's settings activity.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;

import syvavo.guardians.market.PurchaseState;

class ToolShortcutsPrefListener implements Preference.OnPreferenceClickListener {
    final UpsellPreferenceInitializer owner;

    ToolShortcutsPrefListener(UpsellPreferenceInitializer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The listener is attached regardless of ownership, so this check decides whether the
        // click does anything.
        if (PurchaseState.isUtilitiesOwned()) {
            owner.settings.installToolShortcuts();
            owner.settings.tracker.a("SETTINGS_INTERACTION", "utilities", "tool shortcuts", 0L);
        }
        return true;
    }
}
