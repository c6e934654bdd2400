/*
 * Handles the clock widget page's listen button. A click only calls markSessionEnd on the
 * activity, and the stored fragment is not read in onClick.
 */
package syvavo.guardians.market;

import android.view.View;

class ClockAppWidgetListenClickListener implements View.OnClickListener {

    final ClockAppWidgetFragment fragment;

    private final PromoActivity activity;

    ClockAppWidgetListenClickListener(ClockAppWidgetFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.markSessionEnd();
    }
}
