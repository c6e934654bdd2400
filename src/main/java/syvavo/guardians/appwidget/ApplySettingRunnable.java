/*
 * Runnable that, when run, passes its stored flag to the configuration activity's
 * hideGetMorePreference, so that call can be posted and run later.
 */
package syvavo.guardians.appwidget;

class ApplySettingRunnable implements Runnable
{
  final ClockAppWidgetConfigurationActivity activity;
  private final boolean enabled;


  ApplySettingRunnable(ClockAppWidgetConfigurationActivity activity, boolean enabled)
  {
    this.activity = activity;
    this.enabled = enabled;
    return;
  }


  @Override
  public void run()
  {
    activity.hideGetMorePreference(enabled);
    return;
  }
}
