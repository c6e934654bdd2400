package valrarix._datafeed;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;

/**
 * Update timer task
 * 
 * Periodically refreshes data feeds for the DataFeedService 
 *
 */
class UpdateTask implements Runnable {
	
	final DataFeedService service;
	
	private long lastRun;
	private boolean paused;
	
	private Handler handler;
	
	UpdateTask(DataFeedService parent) {
		service = parent;
		lastRun = 0;
		paused = true;
		// Bound to the looper of the thread that builds the service, which is the main thread for
		// onCreate.
		handler = new Handler();
	}
	
	/**
	 * Schedule wrapper - immediately performs the update, or schedules
	 * an update according to the value of updateInterval 
	 */
	public void scheduleNow() {
		paused = false;
		long uptime = SystemClock.elapsedRealtime(); 
		long dif = uptime - lastRun; 
		// Runs now if a full interval has passed since lastRun; otherwise waits out the rest, for
		// example 5000 - 3200 = 1800 ms.
		if(dif >= service.updateInterval) {
			run();
		} else {
			handler.postDelayed(this, service.updateInterval - dif);	
		}
	}
	
	/**
	 * Halt the update timer 
	 */
	public void pause() {
		paused = true;
		// Drops every pending run on this handler, so the loop does not keep going after pause.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Refreshes all feeds, stops feeds without subscribers and schedules the next update
	 */
	@Override
	public void run() {
		
		// A run already posted when pause was called does nothing and does not reschedule.
		if(paused) { return; }
		
		ArrayList<DataFeed> dead = new ArrayList<DataFeed>();
		int s = DataFeedService.feeds.size();
		for(int i = 0; i < s; i++) {
			DataFeed feed = DataFeedService.feeds.get(i);
			if(feed != null) {
				feed.refresh(); // Refresh individual feed (load and send if data has not already been sent)
				if(feed.getSubscriberCount() <= 0) { dead.add(feed); } // Destroy unused feeds
			}
		}
		
		// Feeds are removed after the loop, so the indexed loop above never changes the list it
		// walks.
		for(DataFeed feed : dead) {
			DataFeedService.feeds.remove(feed);
			feed.stop();
		}
		
		
		// This repeats forever until pause; nothing here assigns lastRun, so it stays 0.
		handler.postDelayed(this, service.updateInterval);
	}
	
}
