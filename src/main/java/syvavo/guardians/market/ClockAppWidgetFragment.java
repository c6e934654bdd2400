/*
 * Promo page for the clock widget: the base class inflates its layout and wires the optional close
 * button. This subclass then adds a listen button that ends the session and a pulsing purchase
 * button.
 */
package syvavo.guardians.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.guardians.R;

public class ClockAppWidgetFragment extends PromoFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.promo_clockappwidget_layout;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        // Both click listeners receive this reference, and the cast requires the hosting activity
        // to be a PromoActivity.
        final PromoActivity activity = (PromoActivity)getActivity();

        ImageView listenButton = (ImageView)v.findViewById(R.id.promo_clock_widget_listen);
        ImageView button = (ImageView)v.findViewById(R.id.purchase_clock_widget);

        final Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        listenButton.setOnClickListener(new ClockAppWidgetListenClickListener(this, activity));

        button.startAnimation(pulse);
        button.setOnClickListener(new ClockAppWidgetPurchaseClickListener(this, activity));
    }

}
