/*
 * The delayed end action posted by a controller's handleAction. When run, it passes its intent to
 * the service's onStartCommand on the handler's thread, just as a delivered intent would be
 * handled.
 */
package valrarix._engine30.appwidget;

import android.content.Intent;

class ControllerUpdateTask implements Runnable {
	final AppWidgetController controller;
	private final AppWidgetService service;
	private final Intent intent;
	
	ControllerUpdateTask(AppWidgetController controller, AppWidgetService service, Intent intent) {
		this.controller = controller;
		this.service = service;
		this.intent = intent;
	}

	@Override
	public void run() {
		service.onStartCommand(intent, 0, 0);
	}
}
