package syvavo.guardians.appwidget;

import android.content.Intent;
import android.preference.Preference;

import syvavo.guardians.market.PromoActivity;
import syvavo.guardians.market.PromoType;
import valrarix._syvavo.preference.UpsellListener;

/**
 * Opens the promo pages on the clock widget's page, with result request code 4001.
 */
class PromoPreferenceClickListener implements UpsellListener
{
  final ClockAppWidgetConfigurationActivity activity;


  PromoPreferenceClickListener(ClockAppWidgetConfigurationActivity activity)
  {
    this.activity = activity;
    return;
  }


  @Override
  public void onUpsellRequested(Preference preference)
  {
    final Intent intent = new Intent(activity, PromoActivity.class);
    intent.putExtra("promoactivitylaunchmode", PromoType.ClockAppWidget.ordinal());
    activity.startActivityForResult(intent, 4001);
    return;
  }
}
