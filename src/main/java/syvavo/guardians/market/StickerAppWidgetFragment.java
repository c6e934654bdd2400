/*
 * Promo page for the sticker widget with one pulsing purchase button whose click starts the
 * sticker widget purchase. The optional close button is wired by the base class.
 */
package syvavo.guardians.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.guardians.R;

public class StickerAppWidgetFragment extends PromoFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.promo_stickerappwidget_layout;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);
        // bindViews runs from onCreateView, after the fragment is attached, so getActivity returns
        // the host here. The cast requires the host to be a PromoActivity.
        final PromoActivity activity = (PromoActivity)getActivity();

        ImageView button = (ImageView)v.findViewById(R.id.purchase_sticker_widget);
        Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        button.startAnimation(pulse);

        button.setOnClickListener(new StickerAppWidgetPurchaseClickListener(this, activity));
    }
}
