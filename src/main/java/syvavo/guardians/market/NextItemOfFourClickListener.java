/*
 * Handles a right-arrow click. It tracks the event, flags arrow navigation on the activity, then
 * moves the pager to index + 1.
 */
package syvavo.guardians.market;

import android.view.View;

class NextItemOfFourClickListener implements View.OnClickListener {

    final PromoArrowsUpdater owner;

    private final int index;

    NextItemOfFourClickListener(PromoArrowsUpdater owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        owner.activity.trackEvent("Click Right Arrow", "goto right item");
        owner.activity.arrowNavigated = true;
        // The flag is set before setCurrentItem, so code reacting to the page change can already
        // read it. For example, index 1 selects page 2.
        owner.activity.promoPager.setCurrentItem(index + 1);
    }
}
