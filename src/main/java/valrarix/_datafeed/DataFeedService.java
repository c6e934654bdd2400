package valrarix._datafeed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Messenger;

import java.util.ArrayList;

/**
 * Data Feed Service - periodic data refresh and aggregation facility
 * 
 * Uses a DataFeed model to implement a Messenger Service that periodically
 * updates requested feeds on behalf of clients and broadcasts notifications
 * to subscribers.
 * 
 * @see DataFeed
 * @see FeedRegistry
 * @see FeedHandler
 *
 */
public class DataFeedService extends Service {
	
	/** Client request: subscribe to a feed */
	public static final int MSG_SUBSCRIBE = 0;
	/** Client request: unsubscribe from a feed */
	public static final int MSG_UNSUBSCRIBE = 1;
	/** Service reply: subscription processed */
	public static final int MSG_SUBSCRIBED = 2;
	/** Service reply: subscription failed */
	public static final int MSG_SUBSCRIPTION_FAILED = 3;
	/** Service reply: subscription removed */
	public static final int MSG_UNSUBSCRIBED = 4;
	/** Service reply: unsubscribe request failed */
	public static final int MSG_UNSUBSCRIBE_FAILED = 5;
	/** Feed data (or a segment of it) published to subscribers */
	public static final int MSG_RETRIEVED = 6;
	
	/**
	 * Shared by every binding; only the update timer and ServiceHandler touch it, both on the main
	 * looper, so the list has no locking of its own.
	 */
	static final ArrayList<DataFeed> feeds = new ArrayList<DataFeed>();
	
	/**
	 * Static so the handler exists before onCreate; feeds also use it as the replyTo of data
	 * messages they send.
	 */
	static final Messenger messenger = new Messenger(new ServiceHandler());
	
	private static Context appContext = null;
	private final UpdateTask updater = new UpdateTask(this);
	long updateInterval = 5000;

	/**
	 * Create a new data DataFeed object given a class name, result Messenger, and 
	 * params Bundle. Allows creating feed instances by class name only.
	 * @param className
	 * @param resultMessenger
	 * @param params
	 * @return the new feed, or null if it could not be created
	 */
	protected static DataFeed createFeed(String className, Messenger resultMessenger, Bundle params) {
		DataFeed feed = null;
		try {
			// Loads without initialising the class; asSubclass throws ClassCastException if the
			// name is not a DataFeed, which the catch below turns into null.
			Class<? extends DataFeed> feedClass = Class.forName(className, false, DataFeedService.class.getClassLoader()).asSubclass(DataFeed.class);
			// Needs a public no-argument constructor; otherwise creation fails and null is
			// returned.
			feed = feedClass.newInstance();
			feed.attach(resultMessenger, params);
		} 
		catch (Exception e) { feed = null; }
		return feed;
	}
	
	public static Context getAppContext() {
		return appContext;
	}
	
	/**
	 * Stops the periodic update timer
	 */
	public void stopUpdates() {
		updater.pause();
	}
	
	/**
	 * Schedules updates for all registered data feeds
	 */
	public void startUpdates() {
		updater.scheduleNow();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the first update so feeds that call getAppContext during refresh get a
		// non-null context.
		appContext = getApplicationContext();
		// Runs the first refresh straight away, because lastRun starts at 0 and the elapsed time
		// exceeds updateInterval.
		startUpdates();
	}
	
	@Override
	public void onDestroy() {
		// Stops the timer before the base teardown so no update runs on a destroyed service.
		stopUpdates();
		super.onDestroy();
	}
	
}
