package syvavo.guardians.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.android.vending.billing.InAppBilling;
import com.google.a.a.a.bh;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import syvavo.guardians.R;
import syvavo.guardians.market.PromoActivity;
import syvavo.guardians.market.PurchaseState;
import syvavo.guardians.market.StickerAppWidgetFragment;
import syvavo.guardians.toolbox.CalculatorActivity;
import syvavo.guardians.toolbox.FlashlightActivity;
import syvavo.guardians.toolbox.MirrorActivity;

/**
 * Each test opens its own settings screen; purchases are reset after every test so an unlock never
 * carries over into the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsTest {

	@Before
	public void wallpaperWasSet() {
		// Tools stay locked while this flag is false, even when owned (see
		// toolsAndShortcutsNeedTheUtilities), so every test starts with it set.
		prefs().edit().putBoolean("firsttimetracked", true).commit();
		// Cleared so the contains checks on bh.hits see only this test's entries.
		bh.hits.clear();
	}

	@After
	public void nothingOwned() {
		// Every product is reset, because a test that leaves one owned would unlock rows for later
		// tests.
		for (String sku : new String[] {PurchaseState.SKU_UNLOCK_ALL, PurchaseState.SKU_WALLPAPER, PurchaseState.SKU_UTILITIES}) {
			InAppBilling.setPurchased(sku, false);
		}
	}

	private static android.content.SharedPreferences prefs() {
		// This is the file the settings screen stores its rows in, so the assertions on pref_sms
		// read what a click wrote.
		return RuntimeEnvironment.getApplication().getSharedPreferences("WallpaperPrefs", Context.MODE_PRIVATE);
	}

	private static WallpaperSettings open() {
		// setup() runs the activity through create, start and resume, so the preference screen is
		// built before rows are clicked.
		return Robolectric.buildActivity(WallpaperSettings.class).setup().get();
	}

	/** Clicks a row as the list does. */
	private static void click(WallpaperSettings settings, String key) {
		PreferenceScreen screen = settings.getPreferenceScreen();
		ListAdapter rows = screen.getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// The match is by identity against the flattened root adapter, because a row's
			// position there is what onItemClick expects.
			if (rows.getItem(i) == screen.findPreference(key)) {
				// Clicking by position goes through the same handler as a tap, so click listeners
				// and checkbox toggling both run.
				screen.onItemClick(null, null, i, 0);
				return;
			}
		}
		// A key that is not in the visible list fails the test, with the key as the message.
		throw new AssertionError(key);
	}

	private static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void paidRowsAreLockedAndOpenTheStoreOnTheirProduct() {
		WallpaperSettings settings = open();
		CheckBoxPreference sms = (CheckBoxPreference) settings.findPreference("pref_sms");
		assertFalse(sms.isChecked());
		// The fallback is true, so reading false proves a stored false and not a missing entry.
		assertFalse(prefs().getBoolean("pref_sms", true));

		click(settings, "pref_sms");
		// A locked row must not toggle; it sends the user to the store instead.
		assertFalse(sms.isChecked());
		ShadowActivity.IntentForResult store = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(PromoActivity.class.getName(), store.intent.getComponent().getClassName());
		assertEquals(1, store.intent.getIntExtra("promoactivitylaunchmode", -1));
		// The result delivered in aWallpaperPurchaseUnlocksTheRowsWithTheirDefaults comes back
		// under this request code.
		assertEquals(4001, store.requestCode);

		click(settings, "pref_contact_avatar");
		Intent avatarStore = shadowOf(settings).getNextStartedActivityForResult().intent;
		PromoActivity promo = Robolectric.buildActivity(PromoActivity.class, avatarStore).setup().get();
		ViewPager pager = (ViewPager) promo.findViewById(R.id.promo_pager);
		// The avatar row opens the promo on page 3. FragmentPagerAdapter tags its pages
		// "android:switcher:<pager id>:<position>".
		assertEquals(3, pager.getCurrentItem());
		assertTrue(promo.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.promo_pager + ":3")
				instanceof StickerAppWidgetFragment);
	}

	@Test
	public void aWallpaperPurchaseUnlocksTheRowsWithTheirDefaults() {
		WallpaperSettings settings = open();
		click(settings, "pref_gmail");
		// Ownership is set before the result is delivered, so the screen sees the purchase when
		// the store returns.
		InAppBilling.setPurchased(PurchaseState.SKU_WALLPAPER, true);
		shadowOf(settings).receiveResult(nextStarted(settings), Activity.RESULT_OK, null);

		CheckBoxPreference sms = (CheckBoxPreference) settings.findPreference("pref_sms");
		// Once unlocked, the row takes its default of checked, even though it read false while
		// locked.
		assertTrue(sms.isChecked());
		click(settings, "pref_sms");
		assertFalse(sms.isChecked());
		assertFalse(prefs().getBoolean("pref_sms", true));
		// An unlocked row toggles in place and starts no store activity.
		assertNull(nextStarted(settings));
		assertTrue(bh.hits.toString().contains("sms notification+on/off: off"));
	}

	@Test
	public void toolsAndShortcutsNeedTheUtilities() {
		WallpaperSettings settings = open();
		click(settings, "pref_calculator");
		assertEquals(6, nextStarted(settings).getIntExtra("promoactivitylaunchmode", -1));
		click(settings, "pref_toolshortcuts");
		assertEquals(6, nextStarted(settings).getIntExtra("promoactivitylaunchmode", -1));
		// A locked shortcut row must not broadcast any shortcut.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());

		// Owned, but the wallpaper was never set: still locked.
		InAppBilling.setPurchased(PurchaseState.SKU_UTILITIES, true);
		prefs().edit().putBoolean("firsttimetracked", false).commit();
		// The screen is reopened after each flag change so that it is built with the new state.
		settings = open();
		click(settings, "pref_flashlight");
		assertEquals(6, nextStarted(settings).getIntExtra("promoactivitylaunchmode", -1));

		prefs().edit().putBoolean("firsttimetracked", true).commit();
		settings = open();
		click(settings, "pref_calculator");
		assertEquals(CalculatorActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		click(settings, "pref_flashlight");
		assertEquals(FlashlightActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		click(settings, "pref_mirror");
		assertEquals(MirrorActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
		click(settings, "pref_toolshortcuts");
		// The shortcuts row starts no activity. It sends one install broadcast per tool, 3 in all,
		// with the mirror last.
		assertNull(nextStarted(settings));
		List<Intent> shortcuts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(3, shortcuts.size());
		Intent mirror = shortcuts.get(2).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(MirrorActivity.class.getName(), mirror.getComponent().getClassName());
		assertEquals("Mirror", shortcuts.get(2).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	@Test
	public void shareOpensAChooser() {
		WallpaperSettings settings = open();
		click(settings, "pref_share");
		Intent chooser = nextStarted(settings);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(settings.getString(R.string.share_sharebody), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void rateOpensTheStorePageAndReportsTheChoice() {
		WallpaperSettings settings = open();
		click(settings, "pref_rate");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the button click posted to the main looper before the started intent is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("market://details?id=syvavo.guardians", nextStarted(settings).getDataString());
		assertTrue(bh.hits.toString().contains("Rate|rate"));
	}
}
