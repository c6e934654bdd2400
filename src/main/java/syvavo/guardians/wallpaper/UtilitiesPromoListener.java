package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PromoActivity;
import syvavo.guardians.market.PromoType;
import valrarix._syvavo.preference.UpsellListener;

/**
 * Opens the promo screen on the utilities page, with result request code 4001.
 */
public class UtilitiesPromoListener implements UpsellListener {
    final WallpaperSettings settings;

    protected UtilitiesPromoListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public void onUpsellRequested(Preference preference) {
        // User wants to unlock this preference
        Intent intent = new Intent(settings, PromoActivity.class);
        intent.putExtra("promoactivitylaunchmode", PromoType.Utilities.ordinal());
        settings.startActivityForResult(intent, 4001);
    }
}
