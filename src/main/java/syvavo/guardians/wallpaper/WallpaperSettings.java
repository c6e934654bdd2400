package syvavo.guardians.wallpaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.google.a.a.a.al;
import com.google.a.a.a.bh;

import syvavo.guardians.R;
import syvavo.guardians.market.PurchaseState;
import syvavo.guardians.toolbox.CalculatorActivity;
import syvavo.guardians.toolbox.FlashlightActivity;
import syvavo.guardians.toolbox.MirrorActivity;
import valrarix._engine30.AppContext;
import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._syvavo.preference.UpsellListPreference;
import valrarix._syvavo.preference.UpsellPreference;

/**
 * The wallpaper's settings, stored in "WallpaperPrefs" where the wallpaper reads them. Paid rows
 * stay locked until their product is owned and the wallpaper has been set once.
 */
public class WallpaperSettings extends PreferenceActivity {
	bh tracker;
	/** True until the wallpaper has been shown outside the preview once. */
	boolean firstVisit;
	/** The wallpaper's own product is owned. */
	boolean purchased;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.setContext(getApplicationContext());
		super.onCreate(savedInstanceState);
		tracker = al.a(getApplicationContext()).a("UA-00000000-0");

		getPreferenceManager().setSharedPreferencesName("WallpaperPrefs");
		addPreferencesFromResource(R.xml.wallpaper_settings);

		firstVisit = !getPreferenceManager().getSharedPreferences().getBoolean("firsttimetracked", false);
		purchased = PurchaseState.isWallpaperOwned();

		findPreference("pref_getmore").setOnPreferenceClickListener(new StorePromoPrefListener(this));
		findPreference("pref_share").setOnPreferenceClickListener(new ShareListener(this));
		findPreference("pref_rate").setOnPreferenceClickListener(new RatePreferenceListener(this, new RateDialogCallback(this)));
		findPreference("pref_moreapps").setOnPreferenceClickListener(new MoreAppsClickListener(this));
		findPreference("pref_whatshot").setOnPreferenceClickListener(new GetWhatsHotListener(this));

		((UpsellListPreference)findPreference("pref_scene")).setUpsellListener(new PromoListener(this));
		((UpsellPreference)findPreference("pref_contact_avatar")).setUpsellListener(new CharacterPromoListener(this));
		registerCheckBox("pref_sms", new SmsNotificationChangeListener(this), new PromoListener(this));
		registerCheckBox("pref_gmail", new GmailNotificationChangeListener(this), new PromoListener(this));
		registerCheckBox("pref_missedcall", new MissedCallNotificationChangeListener(this), new PromoListener(this));
		registerCheckBox("pref_sounds", new SoundsNotificationChangeListener(this), new NotificationsDisabledPromoPref(this));
		registerCheckBox("pref_autorotate", new CycleFocusChangeListener(this), new CharacterDependentPromoPref(this));
		UtilitiesPromoListener utilitiesPromo = new UtilitiesPromoListener(this);
		((UpsellPreference)findPreference("pref_calculator")).setUpsellListener(utilitiesPromo);
		((UpsellPreference)findPreference("pref_flashlight")).setUpsellListener(utilitiesPromo);
		((UpsellPreference)findPreference("pref_mirror")).setUpsellListener(utilitiesPromo);
		((UpsellPreference)findPreference("pref_toolshortcuts")).setUpsellListener(utilitiesPromo);

		new UpsellPreferenceInitializer(this, false).run();
		// Paid features stay off until the wallpaper is bought.
		if (!purchased) {
			new PaidCheckboxUpdater(this, false).run();
		}
	}

	private void registerCheckBox(String key, Preference.OnPreferenceChangeListener changeListener, PromoListener promo) {
		UpsellCheckBoxPreference pref = (UpsellCheckBoxPreference)findPreference(key);
		pref.setOnPreferenceChangeListener(changeListener);
		pref.setUpsellListener(promo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The promo screen answers OK once something was bought; a new wallpaper purchase turns
		// the paid options on at their defaults.
		if (requestCode == 4001 && resultCode == Activity.RESULT_OK) {
			boolean selectDefaults = !purchased && PurchaseState.isWallpaperOwned();
			purchased = PurchaseState.isWallpaperOwned();
			runOnUiThread(new UpsellPreferenceInitializer(this, selectDefaults));
		}
	}

	public static void setCheckBoxEnabled(UpsellCheckBoxPreference pref, boolean enabled) {
		pref.setChecked(enabled);
	}

	/** Puts launcher shortcuts to the calculator, flashlight and mirror on the home screen. */
	void installToolShortcuts() {
		installShortcut(CalculatorActivity.class, R.string.pref_calculator_title);
		installShortcut(FlashlightActivity.class, R.string.pref_flashlight_title);
		installShortcut(MirrorActivity.class, R.string.pref_mirror_title);
	}

	private void installShortcut(Class<? extends Activity> tool, int nameId) {
		Intent launch = new Intent(this, tool);
		launch.setAction(Intent.ACTION_MAIN);
		Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		install.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(nameId));
		install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
		sendBroadcast(install);
	}
}
