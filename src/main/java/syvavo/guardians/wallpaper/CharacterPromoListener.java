package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PromoActivity;
import valrarix._syvavo.preference.UpsellListener;

/**
 * Opens the promo screen in launch mode 4, with result request code 4001.
 */
public class CharacterPromoListener implements UpsellListener {
    final WallpaperSettings settings;

    protected CharacterPromoListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onUpsellRequested(Preference preference) {
        // User wants to unlock this preference
        Intent intent = new Intent(settings, PromoActivity.class);
        intent.putExtra("promoactivitylaunchmode", 4);
        settings.startActivityForResult(intent, 4001);
    }
}
