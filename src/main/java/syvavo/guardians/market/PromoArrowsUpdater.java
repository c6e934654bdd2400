package syvavo.guardians.market;

import android.view.View;
import android.widget.ImageView;

import syvavo.guardians.R;

/**
 * Shows the right arrow on every promo page but the last and binds it to the page it was shown on.
 */
class PromoArrowsUpdater implements Runnable {
    final PromoActivity activity;

    PromoArrowsUpdater(PromoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final int count = activity.pagerAdapter.getCount();
        final int page = activity.promoPager.getCurrentItem();

        ImageView rightArrow = (ImageView)activity.findViewById(R.id.promo_arrow_right);
        if (page >= count - 1) {
            rightArrow.setVisibility(View.INVISIBLE);
            rightArrow.setOnClickListener(null);
            return;
        }
        rightArrow.setVisibility(View.VISIBLE);
        switch (count) {
        case 2:
            rightArrow.setOnClickListener(new NextItemClickListener(this, page));
            break;
        case 3:
            rightArrow.setOnClickListener(new NextItemOfThreeClickListener(this, page));
            break;
        case 4:
            rightArrow.setOnClickListener(new NextItemOfFourClickListener(this, page));
            break;
        default:
            rightArrow.setOnClickListener(new NextItemOfFiveClickListener(this, page));
            break;
        }
    }
}
