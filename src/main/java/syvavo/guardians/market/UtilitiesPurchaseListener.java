/*
 * Handles the utilities purchase button. It starts a purchase for the utilities product id through
 * the activity, then logs the purchase-button click.
 */
package syvavo.guardians.market;

import android.view.View;

class UtilitiesPurchaseListener implements View.OnClickListener{

    final UtilitiesFragment fragment;

    private final PromoActivity activity;

    UtilitiesPurchaseListener(UtilitiesFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startPurchase("guardians_utilities");
        activity.trackEvent("Click Purchase Button", "click purchase utilities");
    }

}
