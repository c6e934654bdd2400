/*
 * Long-running service that owns one controller per placed widget and drives its drawing. onCreate
 * makes controllers for the provider's existing widgets, registers for screen on and off, and
 * starts periodic updates only while the screen is on. Each start command, whether it comes from
 * the provider, a controller, a PendingIntent or the periodic task, first matches updating to the
 * screen state and ticks every controller. It then dispatches on the action: update, remove, start
 * or end of a controller action, or any other intent with a widget id, which creates or
 * reconfigures that widget's controller.
 */
package valrarix._engine30.appwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.SparseArray;
import android.widget.RemoteViews;
import valrarix._engine30.AppContext;

public abstract class AppWidgetService extends Service {

	public static final String ACTION_APPWIDGET_UPDATE = "valrarix._engine30.appwidget.ACTION_APPWIDGET_UPDATE";
	public static final String ACTION_REMOVE_APPWIDGETS = "valrarix._engine30.appwidget.ACTION_REMOVE_APPWIDGETS";
	
	protected ScreenStateReceiver receiver = null;
	/**
	 * Keyed by widget id. It is filled in onCreate and by onStartCommand and shrunk by remove
	 * requests.
	 */
	protected final SparseArray<AppWidgetController> controllers = new SparseArray<AppWidgetController>();
	/**
	 * A single reusable task, so removeCallbacks on it cancels the whole periodic chain.
	 */
	protected final PeriodicUpdateTask updateTask = new PeriodicUpdateTask(this);
	/**
	 * True between startUpdates and stopUpdates; it guards both methods against running twice.
	 */
	protected boolean updating = false;		
	protected Handler handler = null;
	protected PowerManager powerManager = null;
	/**
	 * Carries no widget id, which makes onStartCommand refresh every widget of the provider.
	 */
	protected Intent updateIntent = null;
	protected AppWidgetManager appWidgetManager = null;
	
	protected abstract Class<? extends AppWidgetProviderBase> getProviderClass();
	protected abstract AppWidgetController createController(int widgetId);
	protected abstract AppWidgetController createControllerFromIntent(int widgetId, Intent intent);
	protected abstract void onWidgetRemoved(AppWidgetController controller);
	protected abstract void onWidgetIntent(AppWidgetController controller, Intent intent);
	protected abstract boolean isActionStart(String action);	
	protected abstract boolean isActionEnd(String action);
	
	/**
	 * Ids without a controller are skipped.
	 */
	protected void updateWidgets(int[] appWidgetIds, long timestamp) {
		for (int i = 0; i < appWidgetIds.length; ++i) {
			AppWidgetController controller = controllers.get(appWidgetIds[i]);
			if (controller != null) {
				controller.onUpdate(this, timestamp);
			}
		}
	}
	
	/**
	 * Runs on every start command, before the intent is dispatched.
	 */
	protected void tick(long currentTime) {				
		for (int i = 0; i < controllers.size(); ++i) {
			AppWidgetController controller = controllers.valueAt(i);
			if (controller != null) {
				controller.onTick(this, currentTime);
			}
		}
	}
	
	/**
	 * Maps a start action to its end action. An empty result tells handleAction there is no
	 * delayed step.
	 */
	public abstract String resolveAction(String action);
	
	/**
	 * This helper and postCallback do nothing until onCreate has made the handler.
	 */
	public void removeCallback(Runnable r) {
		if (handler != null) {					
			handler.removeCallbacks(r);
		}
	}
	
	public void postCallback(Runnable r, long delay) {
		if (handler != null) {
			handler.postDelayed(r, delay);	
		}
	}
	
	public void updateWidgetViews(int widgetId, RemoteViews widgetViews) {
		// An id of zero means no widget and is ignored.
		if (appWidgetManager != null && widgetId != 0) {
			appWidgetManager.updateAppWidget(widgetId, widgetViews);
		}
	}
	
	protected long getUpdateInterval() {
		return 5000;
	}
	
	public synchronized void startUpdates() {
		if (updating == false) {
			long interval = getUpdateInterval();
			// A negative interval skips the periodic task, but controllers are still resumed.
			if (interval >= 0) {				
				// Align the first periodic update to the interval within the current minute
				Time currentTime = new Time();
				currentTime.setToNow();
				// Only the seconds field is used. With the 5000 ms default at 12:00:37, millis is
				// 37000, the remainder 2000, and the first run comes 3000 ms later, at second 40.
				long millis = currentTime.second * 1000;
				long remainder = millis % interval;
				
				if (handler != null) {
					handler.postDelayed(updateTask, interval - remainder);
				}
			}
			
			for (int i = 0; i < controllers.size(); ++i) {
				AppWidgetController controller = controllers.valueAt(i);
				if (controller != null) {
					controller.resume(this);
				}
			}
			updating = true;	
		}
	}
	
	public synchronized void stopUpdates() {
		if (updating == true) {
			
			if (handler != null) {
				// Cancels the next periodic run, since the task reposts itself only when it runs.
				handler.removeCallbacks(updateTask);
			}
			
			for (int i = 0; i < controllers.size(); ++i) {
				AppWidgetController controller = controllers.valueAt(i);
				if (controller != null) {
					controller.pause(this);
				}
			}
			
			updating = false;
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {				
		super.onCreate();
		// Set first so that the getContext calls below resolve to this service.
		AppContext.setContext(this);
		handler = new Handler(getMainLooper());
		powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);				
		
		updateIntent = new Intent(AppContext.getContext(), getClass());
		updateIntent.setAction(AppWidgetService.ACTION_APPWIDGET_UPDATE);
		appWidgetManager = AppWidgetManager.getInstance(this);
		int[] allWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(AppContext.getContext(), this.getProviderClass()));
		for (int i = 0; i < allWidgetIds.length; ++i) {
			AppWidgetController controller = createController(allWidgetIds[i]); 
			controllers.put(allWidgetIds[i], controller);
		}
		
		receiver = new ScreenStateReceiver(this, this);	
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		// Broadcasts cover later screen changes; the check below sets the starting state, for
		// which no broadcast arrives.
		registerReceiver(receiver, filter);
		if (powerManager != null) {
			if (powerManager.isScreenOn()) {
				startUpdates();
			}
		} else {
			// Without a power manager the screen is treated as on.
			startUpdates();
		}
	}
	
	@Override
	public void onDestroy() {								
		super.onDestroy();
		stopUpdates();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(receiver);
	}
	
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {	
		long timestamp = System.currentTimeMillis();        
        // Matches updating to the current screen state on every command, before dispatch.
        if (powerManager != null) {    			
			if (updating) {
				if (!powerManager.isScreenOn()) {
					stopUpdates();
				}					
			} else {
				if (powerManager.isScreenOn()) {
					startUpdates();
				}
			}
        }
        tick(timestamp);
        if (intent != null) {
	        String action = intent.getAction();
	        // Zero marks an intent without a single widget id.
	        int widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,  0);
	        int[] widgetIds = intent.getIntArrayExtra("appWidgetIDs");
	        if (TextUtils.equals(action, ACTION_APPWIDGET_UPDATE)) {
	        	// A single id wins over an id array. With neither, every widget of the provider is
	        	// updated, as happens for the periodic task's intent.
	        	if (widgetId != 0) {
		        	updateWidgets(new int[]{ widgetId }, timestamp);
		        } else if (widgetIds != null) {
		        	updateWidgets(widgetIds, timestamp);
		        } else {
		        	updateWidgets(appWidgetManager.getAppWidgetIds(new ComponentName(AppContext.getContext(), getProviderClass())), timestamp);		        
		        }        
	        } else if (TextUtils.equals(action, ACTION_REMOVE_APPWIDGETS)) {        	
	        	int[] appWidgetIDs = intent.getIntArrayExtra("appWidgetIDs");
	        	if (appWidgetIDs != null) {        		
		        	for (int i = 0; i < appWidgetIDs.length; ++i) {
		        		AppWidgetController controller = controllers.get(appWidgetIDs[i]);
		        		if (controller != null) {
		        			// The controller is taken out of the map before onWidgetRemoved runs.
		        			controllers.remove(appWidgetIDs[i]);
		        			onWidgetRemoved(controller);
		        		}
		        	}
	        	}
	        } else if (isActionStart(action)) {
	        	AppWidgetController controller = controllers.get(widgetId);
	        	if (controller != null) {
	        		controller.handleAction(this, action);
	        	}
	        } else if (isActionEnd(action)) {
	        	AppWidgetController controller = controllers.get(widgetId);
	        	if (controller != null) {
	        		controller.handleActionEnd(this, action);
	        	}
	        } else if (widgetId != 0) {
	        	int[] affectedWidgets = new int[] { widgetId };
	        	
	        	AppWidgetController controller = controllers.get(widgetId);
	        	if (controller == null) {
	        		controller = createControllerFromIntent(widgetId, intent);	        		
	        	} else {
	        		onWidgetIntent(controller, intent);
	        	}
	        	
	        	// Runs for an existing controller too, putting it back under the same id.
	        	controllers.put(widgetId,  controller);
	        	updateWidgets(affectedWidgets, timestamp);
	        }	        
        }
        
        return super.onStartCommand(intent, flags, startId);		
	}
}
