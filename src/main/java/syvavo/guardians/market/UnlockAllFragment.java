/*
 * Promo page for unlocking everything, and the fallback page for any type without its own
 * fragment. It wires a listen button that ends the session and a pulsing purchase button.
 */
package syvavo.guardians.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.guardians.R;

public class UnlockAllFragment extends PromoFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.promo_unlockall_layout;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        final PromoActivity activity = (PromoActivity)getActivity();

        ImageView listenButton = (ImageView)v.findViewById(R.id.promo_unlock_all_listen);
        ImageView button = (ImageView)v.findViewById(R.id.purchase_unlock_all);

        // One animation is loaded each time the view is created, and it is started only on the
        // purchase button; the listen button stays still.
        final Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        listenButton.setOnClickListener(new UnlockAllListenClickListener(this, activity));

        button.startAnimation(pulse);
        button.setOnClickListener(new UnlockAllPurchaseClickListener(this, activity));
    }

}
