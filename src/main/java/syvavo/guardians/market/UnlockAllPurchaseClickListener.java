/*
 * Handles the unlock-all purchase button. It asks the activity to start a purchase for the
 * unlock-all product id, then records a purchase-button click event.
 */
package syvavo.guardians.market;

import android.view.View;

class UnlockAllPurchaseClickListener implements View.OnClickListener{

    final UnlockAllFragment fragment;

    private final PromoActivity activity;

    UnlockAllPurchaseClickListener(UnlockAllFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startPurchase("guardians_unlock_all");
        activity.trackEvent("Click Purchase Button", "click purchase unlock all");
    }
}
