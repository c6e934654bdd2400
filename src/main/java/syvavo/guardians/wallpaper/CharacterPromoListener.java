package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PromoActivity;
import syvavo.guardians.market.PromoType;
import valrarix._syvavo.preference.UpsellListener;

/**
 * Opens the promo screen on the sticker widget's page, with result request code 4001.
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
        intent.putExtra("promoactivitylaunchmode", PromoType.StickerAppWidget.ordinal());
        settings.startActivityForResult(intent, 4001);
    }
}
