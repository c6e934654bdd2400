/*
 * Promo page with a single upsell button that pulses and, when clicked, opens the upsell link. The
 * close button is wired by the base class through super.bindViews.
 */
package syvavo.guardians.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.guardians.R;

public class Spiderman2UpsellFragment extends PromoFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.promo_spiderman2_upsell_layout;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        // The cast assumes the hosting activity is a PromoActivity, which the click listener needs
        // for event tracking.
        final PromoActivity activity = (PromoActivity)getActivity();

        ImageView upsellButton = (ImageView)v.findViewById(R.id.goto_spiderman2_url);
        Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        upsellButton.startAnimation(pulse);

        upsellButton.setOnClickListener(new Spiderman2UpsellClickListener(this, activity));
    }
}
