/*
 * Forwards the widget provider's broadcasts to the widget's service. Enabling starts the service
 * and disabling stops it. Update and delete send ACTION_APPWIDGET_UPDATE or
 * ACTION_REMOVE_APPWIDGETS with the affected ids, and the service then refreshes or drops the
 * matching controllers.
 */
package valrarix._engine30.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public abstract class AppWidgetProviderBase extends AppWidgetProvider {
	protected abstract Class<? extends AppWidgetService> getWidgetClass();
			
	@Override
	public void onDeleted(Context context, int[] appWidgetIDs) {
		Intent intent = new Intent(context.getApplicationContext(), getWidgetClass());
		intent.setAction(AppWidgetService.ACTION_REMOVE_APPWIDGETS);
		// The service reads the ids from this key, not from the platform's EXTRA_APPWIDGET_IDS.
		intent.putExtra("appWidgetIDs", appWidgetIDs);						
		context.startService(intent);						
		super.onDeleted(context, appWidgetIDs);			
	}
		
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		context.stopService(new Intent(context.getApplicationContext(), getWidgetClass()));
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		context.startService(new Intent(context.getApplicationContext(), getWidgetClass()));
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		Intent intent = new Intent(context.getApplicationContext(), getWidgetClass());
		intent.setAction(AppWidgetService.ACTION_APPWIDGET_UPDATE);
		intent.putExtra("appWidgetIDs", appWidgetIds);
		context.startService(intent);		
	}
}
