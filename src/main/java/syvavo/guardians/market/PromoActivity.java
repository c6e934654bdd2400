package syvavo.guardians.market;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.android.vending.billing.InAppBilling;
import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import syvavo.guardians.R;
import valrarix._engine30.AppContext;

/**
 * The store: one page for each product still locked, opened on the page given by the int extra
 * "promoactivitylaunchmode" (a PromoType ordinal). The result is OK once something was bought.
 */
public class PromoActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    protected ViewPager promoPager;
    protected PromoPagerAdapter pagerAdapter;
    /** The last page change came from an arrow rather than a swipe. */
    protected boolean arrowNavigated = false;
    private bh tracker;
    private long sessionStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set first, so AppContext lookups made during setup have a context.
        AppContext.setContext(getApplicationContext());
        // Must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        tracker = al.a(getApplicationContext()).a("UA-00000000-0");
        sessionStart = System.currentTimeMillis();

        setContentView(R.layout.promo_pager_layout);
        promoPager = (ViewPager) findViewById(R.id.promo_pager);
        pagerAdapter = new PromoPagerAdapter(this, getSupportFragmentManager());
        // Pages are added before setAdapter, so the pager starts with the full list.
        addPages();
        promoPager.setAdapter(pagerAdapter);
        promoPager.setOnPageChangeListener(this);

        // A missing extra opens on ordinal 0, the first PromoType. An ordinal out of range throws.
        PromoType launchType = PromoType.values()[getIntent().getIntExtra("promoactivitylaunchmode", 0)];
        for (int ii = 0; ii < pagerAdapter.entries.size(); ii++) {
            // There is no break, so with repeated entries the last match wins. With no match the
            // pager stays on its first page.
            if (pagerAdapter.entries.get(ii).page == launchType) {
                promoPager.setCurrentItem(pagerAdapter.getVisiblePosition(ii, 0));
            }
        }
        trackEvent("Open Store", launchType.name());
        // Already on the UI thread, so the arrows are updated immediately.
        runOnUiThread(new PromoArrowsUpdater(this));
    }

    protected void addPages() {
        pagerAdapter.addPage(PromoType.UnlockAll);
        pagerAdapter.addPage(PromoType.Wallpaper);
        pagerAdapter.addPage(PromoType.ClockAppWidget);
        pagerAdapter.addPage(PromoType.StickerAppWidget);
        pagerAdapter.addPage(PromoType.Utilities);
    }

    /** A product's page shows only while it is not owned; the upsell page is always offered. */
    public boolean isLocked(PromoType type) {
        switch (type) {
            case UnlockAll:
                return !PurchaseState.allUnlocked();
            case Wallpaper:
                return !PurchaseState.isWallpaperOwned();
            case ClockAppWidget:
                return !PurchaseState.isClockOwned();
            case StickerAppWidget:
                return !PurchaseState.isStickerOwned();
            case Utilities:
                return !PurchaseState.isUtilitiesOwned();
            case Spiderman2Upsell:
                return true;
            default:
                return false;
        }
    }

    /** Asks the store for sku; once it is paid, the owned pages drop out. */
    public void startPurchase(String sku) {
        // Only a completed purchase changes the result and the pages.
        if (InAppBilling.purchase(sku)) {
            setResult(RESULT_OK);
            pagerAdapter.updateVisibility();
            // With every product owned no page is left, so the store closes.
            if (pagerAdapter.getCount() == 0) {
                finish();
            } else {
                runOnUiThread(new PromoArrowsUpdater(this));
            }
        }
    }

    public void trackEvent(String action, String label) {
        tracker.a("STORE_INTERACTION", action, label, 0L);
    }

    /** Records how long the store was open, once a session. */
    public void markSessionEnd() {
        // A sessionStart of 0 marks the session as already recorded, so a second call does
        // nothing.
        if (sessionStart != 0) {
            tracker.a("STORE_INTERACTION", System.currentTimeMillis() - sessionStart, "Store Session", "store");
            sessionStart = 0;
        }
    }

    @Override
    public void onBackPressed() {
        markSessionEnd();
        super.onBackPressed();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onPageScrolled(int index, float percent, int offset) {}

    @Override
    public void onPageSelected(int index) {
        // Arrow moves are tracked by the arrow listeners, so only swipes are counted here. The
        // flag is cleared for the next change.
        if (!arrowNavigated) {
            trackEvent("Swipe", "goto item " + index);
        }
        arrowNavigated = false;
        runOnUiThread(new PromoArrowsUpdater(this));
    }
}
