/*
 * Intent configurer used for the unlock action; it sets the boolean extra
 * appwidgetclockrequestunlock to true on the intent it receives.
 */
package syvavo.guardians.appwidget;

import android.content.Intent;

import valrarix._engine30.appwidget.IntentConfigurer;

class UnlockCallback implements IntentConfigurer
{
  final ClockAppWidget widget;


  UnlockCallback(ClockAppWidget widget)
  {
    this.widget = widget;
    return;
  }


  @Override
  public void configure(Intent intent)
  {
    intent.putExtra("appwidgetclockrequestunlock", true);
    return;
  }
}
