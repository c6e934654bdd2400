/*
 * Handles the clock widget purchase button. It asks the activity to start a purchase for the clock
 * widget product id, then records a purchase-button click event with the same activity.
 */
package syvavo.guardians.market;

import android.view.View;

class ClockAppWidgetPurchaseClickListener implements View.OnClickListener{

    final ClockAppWidgetFragment fragment;

    private final PromoActivity activity;

    ClockAppWidgetPurchaseClickListener(ClockAppWidgetFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startPurchase("guardians_widget_clock");
        activity.trackEvent("Click Purchase Button", "click purchase clock widget");
    }
}
