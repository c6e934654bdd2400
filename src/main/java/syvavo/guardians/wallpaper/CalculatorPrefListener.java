/*
 * Handles clicks on the calculator preference. It reaches the settings activity through the
 * UpsellPreferenceInitializer that registers it.
 */
package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PurchaseState;
import syvavo.guardians.toolbox.CalculatorActivity;

class CalculatorPrefListener implements Preference.OnPreferenceClickListener {
    final UpsellPreferenceInitializer owner;

    CalculatorPrefListener(UpsellPreferenceInitializer owner) {
        this.owner = owner;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Ownership is checked again at click time. Without the utilities purchase the click does
        // nothing.
        if (PurchaseState.isUtilitiesOwned()) {
            Intent intent = new Intent(owner.settings, CalculatorActivity.class);
            owner.settings.startActivity(intent);
            owner.settings.tracker.a("SETTINGS_INTERACTION", "utilities", "open calculator", 0L);
        }
        // Returns true even when nothing opened, so the preference's default click handling never
        // runs.
        return true;
    }
}
