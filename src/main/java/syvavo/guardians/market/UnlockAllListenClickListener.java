/*
 * Handles the unlock-all page's listen button. A click only calls markSessionEnd on the activity;
 * the stored fragment is not read in onClick.
 */
package syvavo.guardians.market;

import android.view.View;

class UnlockAllListenClickListener implements View.OnClickListener {

    final UnlockAllFragment fragment;

    private final PromoActivity activity;

    UnlockAllListenClickListener(UnlockAllFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.markSessionEnd();
    }
}
