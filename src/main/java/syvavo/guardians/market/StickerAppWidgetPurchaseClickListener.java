/*
 * Handles the sticker widget purchase button. It asks the activity to start a purchase for the
 * sticker widget product id, then logs a purchase-button click event.
 */
package syvavo.guardians.market;

import android.view.View;

class StickerAppWidgetPurchaseClickListener implements View.OnClickListener{

    final StickerAppWidgetFragment fragment;

    private final PromoActivity activity;

    StickerAppWidgetPurchaseClickListener(StickerAppWidgetFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startPurchase("guardians_widget_sticker");
        activity.trackEvent("Click Purchase Button", "click purchase sticker widget");

    }
}
