package syvavo.guardians.market;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import syvavo.guardians.R;

/**
 * Promo page for the wallpaper with a single pulsing purchase button.
 */
public class WallpaperPromoFragment extends PromoFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.promo_wallpaper_layout;
    }

    @Override
    protected void bindViews(View v) {
        super.bindViews(v);

        final PromoActivity activity = (PromoActivity)getActivity();
        ImageView button = (ImageView)v.findViewById(R.id.purchase_wallpaper);
        Animation pulse = AnimationUtils.loadAnimation(activity, R.anim.pulse);

        button.startAnimation(pulse);

        button.setOnClickListener(new WallpaperPurchaseListener(activity));
    }
}
