/*
 * Receives the screen-off and screen-on broadcasts the service registers for and stops or starts
 * its periodic updates to match. Other actions are ignored.
 */
package valrarix._engine30.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ScreenStateReceiver extends BroadcastReceiver {
	final AppWidgetService owner;
	protected final AppWidgetService service;
	
	public ScreenStateReceiver(AppWidgetService owner, AppWidgetService service) {
		this.owner = owner;
		this.service = service;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {	
		// Repeated broadcasts are harmless, because the service's updating flag makes both calls
		// no-ops when already in that state.
		if (TextUtils.equals(Intent.ACTION_SCREEN_OFF, intent.getAction())) {
			service.stopUpdates();
		} else 
		if (TextUtils.equals(Intent.ACTION_SCREEN_ON,  intent.getAction())) {
			service.startUpdates();
		} 
	}
}
