package syvavo.guardians.market;

import android.view.View;

/**
 * Starts the purchase for the wallpaper product id, then logs the click.
 */
class WallpaperPurchaseListener implements View.OnClickListener {

    private final PromoActivity activity;

    WallpaperPurchaseListener(PromoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startPurchase(PurchaseState.SKU_WALLPAPER);
        activity.trackEvent("Click Purchase Button", "click purchase wallpaper");
    }
}
