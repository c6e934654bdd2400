package syvavo.guardians.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.vending.billing.InAppBilling;
import com.google.a.a.a.bh;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvavo.guardians.R;

@RunWith(RobolectricTestRunner.class)
public class PromoActivityTest {

	@After
	public void nothingOwned() {
		InAppBilling.setPurchased(PurchaseState.SKU_CLOCK, false);
	}

	private static PromoActivity open(PromoType type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromoActivity.class);
		intent.putExtra("promoactivitylaunchmode", type.ordinal());
		return Robolectric.buildActivity(PromoActivity.class, intent).setup().get();
	}

	private static View currentPage(PromoActivity promo) {
		// The pager position is mapped to an entry index because pages of owned products are left
		// out. The tag is FragmentPagerAdapter's "android:switcher:<pager id>:<item id>" form,
		// keyed by that entry index.
		int entry = promo.pagerAdapter.getEntryIndex(promo.promoPager.getCurrentItem());
		return promo.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.promo_pager + ":" + entry).getView();
	}

	@Test
	public void aPurchaseAttemptStaysUnpaidAndThePageStays() {
		// Cleared so the final contains-check sees only entries added by this test.
		bh.hits.clear();
		PromoActivity promo = open(PromoType.Utilities);
		// Utilities opens on the last of five pages, index 4.
		assertEquals(4, promo.promoPager.getCurrentItem());

		currentPage(promo).findViewById(R.id.purchase_utilities).performClick();

		assertFalse(PurchaseState.isUtilitiesOwned());
		assertEquals(5, promo.pagerAdapter.getCount());
		assertEquals(4, promo.promoPager.getCurrentItem());
		assertFalse(promo.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(promo).getResultCode());
		// The attempt is still recorded even though nothing was bought.
		assertTrue(bh.hits.toString().contains("click purchase utilities"));
	}

	@Test
	public void ownedProductsHaveNoPageAndTheArrowWalksTheRest() {
		InAppBilling.setPurchased(PurchaseState.SKU_CLOCK, true);
		PromoActivity promo = open(PromoType.UnlockAll);
		// With the clock owned, its page is dropped: 5 pages become 4.
		assertEquals(4, promo.pagerAdapter.getCount());
		assertTrue(currentPage(promo).findViewById(R.id.purchase_unlock_all) != null);

		View arrow = promo.findViewById(R.id.promo_arrow_right);
		arrow.performClick();
		// Two steps from Unlock All reach the sticker widget, a third reaches utilities.
		arrow.performClick();
		assertTrue(currentPage(promo).findViewById(R.id.purchase_sticker_widget) != null);
		arrow.performClick();
		assertTrue(currentPage(promo).findViewById(R.id.purchase_utilities) != null);
		// On the last page the right arrow is hidden.
		assertEquals(View.INVISIBLE, arrow.getVisibility());
	}
}
