/*
 * Base class for the promo pages. createFragment maps a PromoType to a concrete subclass through
 * getFragmentClass and instantiates it reflectively, and onCreateView inflates the subclass's
 * layout and passes it to bindViews. Subclasses supply getLayoutId and extend bindViews, calling
 * super first so the optional close button is wired.
 */
package syvavo.guardians.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import syvavo.guardians.R;

public abstract class PromoFragment extends Fragment {

    protected PromoType pageType = PromoType.None;

    protected abstract int getLayoutId();

    public static PromoFragment createFragment(PromoActivity activity, PromoType type) {
        Class<? extends PromoFragment> c = getFragmentClass(type);
        PromoFragment fragment = null;
        try {
            // newInstance needs a public no-argument constructor. If it throws, the exception is
            // dropped and null is returned.
            fragment = c.newInstance();
        } catch (Exception e) {

        }

        return fragment;
    }


    public static Class<? extends PromoFragment> getFragmentClass(PromoType type) {
        Class<? extends PromoFragment> c;

        switch (type) {
            case Wallpaper:
                c = WallpaperPromoFragment.class;
                break;
            case ClockAppWidget:
                c = ClockAppWidgetFragment.class;
                break;
            case StickerAppWidget:
                c = StickerAppWidgetFragment.class;
                break;
            case Utilities:
                c = UtilitiesFragment.class;
                break;
            case Spiderman2Upsell:
                c = Spiderman2UpsellFragment.class;
                break;
            // Any type without its own case, such as None, UnlockAll or Keyboard, falls back to
            // UnlockAllFragment.
            default:
                c = UnlockAllFragment.class;
        }
        return c;
    }

    protected void bindViews(View v) {
        ImageView closeButton = (ImageView)v.findViewById(R.id.promo_settings);
        // Layouts without the close view simply skip this step.
        if(closeButton != null) {
            closeButton.setOnClickListener(new CloseClickListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        bindViews(v);

        return v;
    }
}
