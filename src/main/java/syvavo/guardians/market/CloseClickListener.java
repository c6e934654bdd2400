/*
 * Handles the close button. A click goes through the host activity's onBackPressed, so closing a
 * promo page behaves like pressing back.
 */
package syvavo.guardians.market;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    final PromoFragment fragment;

    CloseClickListener(PromoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        ((PromoActivity)fragment.getActivity()).onBackPressed();
    }
}
