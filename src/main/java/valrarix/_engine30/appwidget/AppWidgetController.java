/*
 * Per-widget logic owned by the service, which keys it by widget id. It builds intents aimed at
 * the widget's service and config activity. It also turns start actions from the service into
 * either an immediate action or a delayed end action, posting and cancelling the delayed one on
 * the service's handler. pause drops any posted action when the service stops updating, while
 * resume only sets the flag again. Subclasses draw in onUpdate and onTick and react in
 * onImmediateAction and onDelayedAction.
 */
package valrarix._engine30.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.text.TextUtils;
import valrarix._engine30.AppContext;

public abstract class AppWidgetController {
	final protected int widgetId;
	
	/**
	 * Toggled by pause and resume, which the service calls as it stops and starts updates with the
	 * screen.
	 */
	protected boolean active = true;
	/**
	 * The delayed task currently posted on the service's handler, or null when none is pending.
	 */
	protected Runnable pendingAction = null;
	/**
	 * Wall-clock millis of the previous handleAction call. Starting at zero sends the first call
	 * into the delayed branch.
	 */
	protected long lastActionTime = 0;
	
	/**
	 * Returns null for a null or empty action. The widget id is the request code, so each widget
	 * gets its own PendingIntent, and FLAG_UPDATE_CURRENT replaces the extras of one already made
	 * for the same widget and action.
	 */
	protected PendingIntent buildPendingIntent(String action, IntentConfigurer configurer) {
		PendingIntent result = null;
		
		if (!TextUtils.isEmpty(action)) {
			Intent intent = new Intent(AppContext.getContext(), getWidgetClass());
			intent.setAction(action);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);				
			if (configurer != null) {
				configurer.configure(intent);
			}
			result = PendingIntent.getService(AppContext.getContext(), widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		return result;			
	}
	
	protected PendingIntent createPendingIntent(String action) {
		return buildPendingIntent(action, null);
	}
	
	/**
	 * Starts the service with ACTION_APPWIDGET_UPDATE and this widget's id, which onStartCommand
	 * routes to this controller's onUpdate alone.
	 */
	protected void sendUpdateIntent(IntentConfigurer configurer) {
		Intent intent = new Intent(AppContext.getContext(), getWidgetClass());
		intent.setAction(AppWidgetService.ACTION_APPWIDGET_UPDATE);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		if (configurer != null) {
			configurer.configure(intent);
		}
		AppContext.getContext().startService(intent);
	}
	
	protected void startUpdate() {
		sendUpdateIntent(null);
	}
	
	protected void launchActivity(IntentConfigurer configurer) {
		Intent launchIntent = new Intent(AppContext.getContext(), getConfigActivityClass());
		// Required because the activity is started from the app context rather than from an
		// activity.
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);			
		launchIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);		
		// Tells the config activity that a controller opened it, so it calls onConfigureLaunch.
		launchIntent.putExtra("appWidgetLaunched", true);			
		// onActivityIntent runs before the configurer, so the configurer's extras win on a clash.
		onActivityIntent(launchIntent);
		
		if (configurer != null) {
			configurer.configure(launchIntent);
		}			
		AppContext.getContext().startActivity(launchIntent);		
	}

	public AppWidgetController(int id) {
		widgetId = id;
	}
	
	protected abstract Class<? extends AppWidgetService> getWidgetClass();
	protected abstract Class<? extends AppWidgetConfigActivity> getConfigActivityClass();	
	public abstract void onUpdate(AppWidgetService service, long currentTime); 
	public abstract void onTick(AppWidgetService service, long currentTime);
	protected abstract void onActivityIntent(Intent intent);	
	public int getWidgetId() { return widgetId; }
	
	public void pause(AppWidgetService widget) {
		if (active) {
			if (pendingAction != null) {
				widget.removeCallback(pendingAction);
				pendingAction = null;
			}
			active = false;
		}
	}
			
	public void resume(AppWidgetService widget) {
		if (!active) {
			active = true;			
		}
	}	
	
	protected void launch() {
		launchActivity(null);
	}	
	
	protected abstract void onImmediateAction(String action);
	protected abstract void onDelayedAction(String action);
	
	/**
	 * Milliseconds that separate a double action from a single one; also the delay of the posted
	 * end action.
	 */
	protected long getThrottleInterval() {
		return 500;
	}

	// A second action within the throttle interval is handled immediately;
	// a single one posts its resolved follow-up action after the interval.
	public void handleAction(AppWidgetService widget, String action) {
		long currentTime = System.currentTimeMillis();
		String actionEnd = widget.resolveAction(action);
		// An empty resolved action means there is no follow-up step, so any pending task is
		// cancelled and the end is handled at once.
		if (!TextUtils.isEmpty(actionEnd)) {
			// With the 500 ms default and taps at t=1000 and t=1300, the first tap posts the end
			// action for t=1500. The second finds 300 <= 500, cancels that task and calls
			// onImmediateAction.
			if (currentTime - lastActionTime <= getThrottleInterval()) {
				if (pendingAction != null) {
					widget.removeCallback(pendingAction);
					pendingAction = null;
				}
				onImmediateAction(action);
			} else {
				// A repeat outside the interval while a task is still pending posts nothing new.
				if (pendingAction == null) {					
					Intent intent = new Intent(actionEnd);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					// When it runs, the task feeds this intent back through the service's
					// onStartCommand, which reaches handleActionEnd if isActionEnd accepts the
					// action.
					pendingAction = new ControllerUpdateTask(this, widget, intent);
					widget.postCallback(pendingAction, getThrottleInterval());
				}
			}			
		} else {
			if (pendingAction != null) {
				widget.removeCallback(pendingAction);
				pendingAction = null;
			}
			handleActionEnd(widget, action);
		}
		// Updated on every call, so each action is measured against the one just before it.
		lastActionTime = currentTime;
	}
	
	public void handleActionEnd(AppWidgetService widget, String action) {	
		// Cleared because the posted task has already run or been removed.
		pendingAction = null;
		onDelayedAction(action);		
	}

}
