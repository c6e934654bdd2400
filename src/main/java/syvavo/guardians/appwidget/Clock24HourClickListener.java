/*
 * Upsell handler for the 24-hour preference: when the configuration activity reports a purchase,
 * it only shows a centered long toast and returns; otherwise it forwards the preference to the
 * wrapped promo listener.
 */
package syvavo.guardians.appwidget;

import android.preference.Preference;
import android.view.Gravity;
import android.widget.Toast;

import syvavo.guardians.R;
import valrarix._syvavo.preference.UpsellListener;

class Clock24HourClickListener implements UpsellListener
{
  final ClockAppWidgetConfigurationActivity activity;
  private final PromoPreferenceClickListener listener;


  Clock24HourClickListener(ClockAppWidgetConfigurationActivity activity, PromoPreferenceClickListener listener)
  {
    this.activity = activity;
    this.listener = listener;
    return;
  }


  @Override
  public void onUpsellRequested(Preference preference)
  {
    if (activity.isPurchased() == true)
    {
      final Toast toast = Toast.makeText(activity, R.string.pref_appwidget_clock_digital_disable_message, Toast.LENGTH_LONG);
      // The toast sits at half its default x offset and 200 pixels below the center.
      toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, toast.getXOffset() / 2, 200);
      toast.show();
      return;
    }
    listener.onUpsellRequested(preference);
    return;
  }
}
