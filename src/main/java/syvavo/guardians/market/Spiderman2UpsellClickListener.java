/*
 * Handles the upsell button. It opens the link held in a string resource with an ACTION_VIEW
 * intent through the fragment's activity, then records the click.
 */
package syvavo.guardians.market;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import syvavo.guardians.R;

class Spiderman2UpsellClickListener implements View.OnClickListener{

    final Spiderman2UpsellFragment fragment;

    private final PromoActivity activity;

    Spiderman2UpsellClickListener(Spiderman2UpsellFragment fragment, PromoActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // If no installed app can handle the intent, startActivity throws and the tracking call on
        // the next lines is not reached.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getResources().getString(R.string.promo_upsell_spiderman2_url)));
        fragment.getActivity().startActivity(intent);
        activity.trackEvent("Click Spiderman 2 Upsell Button", "click spiderman2 upsell button");
    }
}
