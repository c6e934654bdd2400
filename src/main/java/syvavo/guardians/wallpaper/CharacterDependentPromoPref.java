/*
 * Upsell handler for character-dependent preferences. When settings.purchased is true it shows a
 * toast instead of the store; otherwise it falls back to PromoListener's promo launch.
 */
package syvavo.guardians.wallpaper;

import android.preference.Preference;
import android.widget.Toast;

import syvavo.guardians.R;
import valrarix._engine30.AppContext;

public class CharacterDependentPromoPref extends PromoListener {
    final WallpaperSettings settings;

    protected CharacterDependentPromoPref(WallpaperSettings settings) {
        super(settings);
        this.settings = settings;
    }

    @Override
    public void onUpsellRequested(Preference preference) {
        if (settings.purchased) {
            // Explain why the character-dependent preference is disabled instead of opening the store
            Toast.makeText(AppContext.getContext(), R.string.pref_char_dependent_disable_message, Toast.LENGTH_SHORT).show();
        } else {
            // When not purchased, the inherited handler opens the promo screen on the unlock-all
            // page with request code 4001.
            super.onUpsellRequested(preference);
        }
    }
}
