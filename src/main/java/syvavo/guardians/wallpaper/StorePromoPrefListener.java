package syvavo.guardians.wallpaper;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PromoActivity;
import syvavo.guardians.market.PromoType;

/**
 * Opens the promo screen on the unlock-all page. Request code 4001 is shared with the promo
 * listeners, so their results arrive together.
 */
class StorePromoPrefListener implements Preference.OnPreferenceClickListener {
    final WallpaperSettings settings;

    StorePromoPrefListener(WallpaperSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(settings, PromoActivity.class);
        intent.putExtra("promoactivitylaunchmode", PromoType.UnlockAll.ordinal());
        settings.startActivityForResult(intent, 4001);
        settings.tracker.a("STORE_INTERACTION", "Store Click", "store", 0L);

        return true;    // Don't fall back to default behavior
    }
}
