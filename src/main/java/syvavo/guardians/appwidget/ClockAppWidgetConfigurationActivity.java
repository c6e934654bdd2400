package syvavo.guardians.appwidget;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import syvavo.guardians.R;
import syvavo.guardians.market.PurchaseState;
import valrarix._engine30.appwidget.AppWidgetConfigActivity;
import valrarix._engine30.appwidget.AppWidgetService;
import valrarix._syvavo.preference.UpsellCheckBoxPreference;
import valrarix._syvavo.preference.UpsellListPreference;
import valrarix._syvavo.preference.UpsellPreference;

/**
 * Settings of one clock widget: type, 24 hours, Celsius, sound and the hourly announcement, all
 * locked until the clock is owned, where a tap opens the clock's promo page. Opened from the
 * widget, it shows the widget's settings, and with the unlock request it opens the promo page.
 */
public class ClockAppWidgetConfigurationActivity extends AppWidgetConfigActivity
{
  protected boolean newWidget = true;
  protected boolean requestUnlock = false;


  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must come before the findPreference calls below. The casts there need these keys declared in
    // the XML with the matching Upsell preference types.
    addPreferencesFromResource(R.xml.appwidget_clock_preferences);

    ((UpsellListPreference)findPreference("pref_appwidget_clock_type")).setUpsellListener(new ClockTypeClickListener(this, new PromoPreferenceClickListener(this)));
    ((UpsellCheckBoxPreference)findPreference("pref_appwidget_clock_24hour")).setUpsellListener(new Clock24HourClickListener(this, new PromoPreferenceClickListener(this)));
    ((UpsellCheckBoxPreference)findPreference("pref_appwidget_clock_usecelsius")).setUpsellListener(new ClockCelsiusClickListener(this, new PromoPreferenceClickListener(this)));
    ((UpsellCheckBoxPreference)findPreference("pref_appwidget_clock_usesound")).setUpsellListener(new ClockSoundClickListener(this, new PromoPreferenceClickListener(this)));
    ((UpsellCheckBoxPreference)findPreference("pref_appwidget_clock_announcehour")).setUpsellListener(new ClockAnnounceHourClickListener(this, new PromoPreferenceClickListener(this)));
    ((UpsellPreference)findPreference("pref_appwidget_clock_getmore")).setUpsellListener(new PromoPreferenceClickListener(this));

    // In this class only onConfigureLaunch sets requestUnlock. When it is set, the promo page
    // opens straight away.
    if (requestUnlock == true)
    {
      new PromoPreferenceClickListener(this).onUpsellRequested(findPreference("pref_appwidget_clock_getmore"));
    }
    return;
  }


  /**
   * Locks or unlocks the options on each return, since a purchase may have been made meanwhile.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onResume()
  {
    super.onResume();
    // Read once, so every option and the deferred apply step see the same state.
    final boolean purchased = isPurchased();
    ((UpsellListPreference)findPreference("pref_appwidget_clock_type")).setLocked(!purchased);
    ((UpsellCheckBoxPreference)findPreference("pref_appwidget_clock_24hour")).setLocked(!purchased);
    ((UpsellCheckBoxPreference)findPreference("pref_appwidget_clock_usecelsius")).setLocked(!purchased);
    ((UpsellCheckBoxPreference)findPreference("pref_appwidget_clock_usesound")).setLocked(!purchased);
    ((UpsellCheckBoxPreference)findPreference("pref_appwidget_clock_announcehour")).setLocked(!purchased);
    // Posted to the list view's queue, so it runs after onResume has returned.
    getListView().post(new ApplySettingRunnable(this, purchased));
    return;
  }


  /**
   * The options list above the OK and Cancel buttons.
   */
  @Override
  protected int getLayoutId()
  {
    return R.layout.appwidget_clock_configuration;
  }


  public boolean isPurchased()
  {
    // The locks, the toasts and the purchased extra all go by clock ownership alone.
    return PurchaseState.isClockOwned();
  }


  /**
   * Takes the "get more" entry off the screen once the clock is owned.
   */
  @SuppressWarnings("deprecation")
  public void hideGetMorePreference(boolean hide)
  {
    final Preference getMore = findPreference("pref_appwidget_clock_getmore");
    // A false hide leaves the entry in place. After removal the entry is no longer found, so a
    // second call does nothing.
    if ((hide == true) && (getMore != null)) getPreferenceScreen().removePreference(getMore);
    return;
  }


  @Override
  protected Class<? extends AppWidgetService> getWidgetClass()
  {
    return ClockAppWidgetService.class;
  }


  /**
   * Opened from the widget: its settings, from the extras ClockAppWidget puts, become the shown
   * ones.
   */
  @Override
  protected void onConfigureLaunch(Intent intent)
  {
    // An existing widget is being edited, so the update intent reports it as not new.
    newWidget = false;
    requestUnlock = intent.getBooleanExtra("appwidgetclockrequestunlock", false);
    // These are the shared default preferences the option screen shows. The launching widget's
    // values replace whatever another widget left there.
    final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
    // A missing type extra passes null, which removes the stored type.
    editor.putString("pref_appwidget_clock_type", intent.getStringExtra("appwidgetclocktype"));
    editor.putBoolean("pref_appwidget_clock_24hour", intent.getBooleanExtra("appwidgetclock24hour", false));
    editor.putBoolean("pref_appwidget_clock_usecelsius", intent.getBooleanExtra("appwidgetclockusecelsius", false));
    editor.putBoolean("pref_appwidget_clock_usesound", intent.getBooleanExtra("appwidgetclockusesound", false));
    editor.putBoolean("pref_appwidget_clock_announcehour", intent.getBooleanExtra("appwidgetclockannouncehour", false));
    // commit writes synchronously, so the values are stored when this returns.
    editor.commit();
    return;
  }


  /**
   * The shown settings go to the widget under the extras ClockAppWidget.loadFromIntent reads.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareUpdate(Intent intent)
  {
    // These extra names must match the ones onConfigureLaunch reads, so a widget's settings go out
    // and come back unchanged.
    intent.putExtra("appwidgetclocktype", ((ListPreference)findPreference("pref_appwidget_clock_type")).getValue());
    intent.putExtra("appwidgetclock24hour", ((CheckBoxPreference)findPreference("pref_appwidget_clock_24hour")).isChecked());
    intent.putExtra("appwidgetclockusecelsius", ((CheckBoxPreference)findPreference("pref_appwidget_clock_usecelsius")).isChecked());
    intent.putExtra("appwidgetclockusesound", ((CheckBoxPreference)findPreference("pref_appwidget_clock_usesound")).isChecked());
    intent.putExtra("appwidgetclockannouncehour", ((CheckBoxPreference)findPreference("pref_appwidget_clock_announcehour")).isChecked());
    // True unless the screen was opened from an existing widget.
    intent.putExtra("appwidgetclocknewwidget", newWidget);
    intent.putExtra("appwidgetclockpurchased", isPurchased());
    return;
  }
}
