package syvavo.guardians.market;

/**
 * The one-time upsell the wallpaper opens: the store showing the upsell page alone.
 */
public class UpsellActivity extends PromoActivity {

    @Override
    protected void addPages() {
        pagerAdapter.addPage(PromoType.Spiderman2Upsell);
    }
}
