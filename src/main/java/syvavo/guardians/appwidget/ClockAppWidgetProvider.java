package syvavo.guardians.appwidget;

import valrarix._engine30.appwidget.AppWidgetProviderBase;
import valrarix._engine30.appwidget.AppWidgetService;

/**
 * The clock widget's provider; every callback goes on to ClockAppWidgetService.
 */
public class ClockAppWidgetProvider extends AppWidgetProviderBase
{
  @Override
  protected Class<? extends AppWidgetService> getWidgetClass()
  {
    // Pairs with ClockAppWidgetService.getProviderClass, which names this provider back.
    return ClockAppWidgetService.class;
  }
}
