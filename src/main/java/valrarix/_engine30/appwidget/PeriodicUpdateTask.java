/*
 * Periodic refresh: each run posts itself again after the current update interval, then sends the
 * service's all-widgets update intent through onStartCommand.
 */
package valrarix._engine30.appwidget;

class PeriodicUpdateTask implements Runnable {			
	final AppWidgetService service;
	
	PeriodicUpdateTask(AppWidgetService service) {
		this.service = service;
	}
	
	@Override
	public void run() {		
		service.handler.postDelayed(this, service.getUpdateInterval());		
		service.onStartCommand(service.updateIntent, 0, 0);
	}
}
