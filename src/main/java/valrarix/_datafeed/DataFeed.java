package valrarix._datafeed;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Abstract Data Feed class 
 * 
 * Handles multiple consumer subscriptions and timer logic  
 * Performs data retrieval using FetchTask in a separate thread 
 * Sends data to interested parties in a single message or as a
 * segmented transmission depending on message size. 
 * 
 * Designed to run in an Android Service component as part of the DataFeedService
 * 
 * @see DataFeedService 
 * @see FeedRegistry 
 * @see FetchTask
 * @see Messenger 
 */
public abstract class DataFeed {
	
	/**
	 * Not read anywhere in this class.
	 */
	protected final int minAge = 0; 
	
	/**
	 * Not used here; the id comes from getFeedId().
	 */
	protected final int feedId = 1;
	
	/** Number of consecutive failed notifications after which a subscriber is dropped */
	protected final int maxFailures = 5;
	
	/** Listener Messengers that have subscribed to the Feed (Use Subscriber methods when to manipulate) */
	protected ArrayList<Messenger> subscribers = new ArrayList<Messenger>();
	
	/** Failed transmission counts for each subscriber, as ordered in subscribers list */
	protected ArrayList<Integer> failureCounts = new ArrayList<Integer>();
	
	/** Working instance of FetchTask that contains most recent results */
	protected FetchTask fetchTask;
	
	/** Bundle containing parameters passed from consumer */
	protected Bundle arguments;
	
	/** Reply-To messenger proxy */
	protected Messenger replyTo; 
	
	// State variables 
	private final String retrieverId; // Delivery component tag
	protected long lastFetch = 0; // Last execution time in milli-seconds uptime
	private boolean 
		stale = false, // Has data changed since recently
		cancelled = false, // Was the last task intentionally stopped without data delivery?
		stopped = false;
	/**
	 * Package-visible so FetchTask can set it when a fetch ends.
	 */
	boolean delivered = false; // Has request data already been delivered.. 
	
	// Cache 
	private String cachedData = null;
	

	/**
	 * Data Feed Constructor
	 */
	public DataFeed() {
		fetchTask = null;
		retrieverId = UUID.randomUUID().toString();
	}
	
	/**
	 * Retrieves the raw string data for the feed in a separate thread
	 * @return The raw string result, or null if data could not be retrieved
	 */
	public abstract String fetchData();
	
	/**
	 * Unsubscribe a messenger 
	 * @param sender The Messenger to remove from the feed
	 */
	public synchronized void unsubscribe(Messenger sender) {
		if(subscribers.contains(sender)) { 
			// Removes by index, not by value; the count goes first because indexOf needs the
			// sender still in the list.
			failureCounts.remove(subscribers.indexOf(sender));
			subscribers.remove(sender);
		}
	}
	
	/**
	 * Copies the service messenger and argument bundle from the service
	 * @param service Messenger running on the service for sending notifications (Service Messenger)
	 * @param args Argument Bundle
	 */
	public void attach(Messenger service, Bundle args) {
		replyTo = service;
		arguments = args;
	}
	
	/**
	 * Adds a messenger to the subscribers list, starts the feed if necessary, 
	 * and optionally delivers cached data to new subscribers
	 * @param sender The Messenger instance to add
	 * @param forceRefresh Whether to reload data (where possible) 
	 */
	public synchronized void subscribe(Messenger sender, boolean forceRefresh) {

		// A stopped feed ignores subscribers; this can happen if the service still holds it after
		// stop.
		if(stopped) { return; } // Cannot be re-started at this point
		
		// Add subscription
		if(!subscribers.contains(sender)) { 
			subscribers.add(sender); 
			failureCounts.add(0);
			
			// While a fetch runs, new subscribers get nothing now; they receive the result when
			// the fetch ends, since it is sent to all.
			if(fetchTask == null) {
				if(forceRefresh) {
					fetchTask = new FetchTask(this);
					fetchTask.execute();
					lastFetch = SystemClock.elapsedRealtime();
					stale = false;
					cancelled = false;
				} else {
					// With no refresh and no running fetch, only the new subscriber gets the
					// cached data.
					if(cachedData != null) { sendAll(cachedData, sender); } 
				}
				
			}
		} 
		
	}
	
	/**
	 * Set the stale data flag to mark the feed as 'needing to be refreshed' next time
	 * the service runs. Has no effect unless the feed scheduler agrees w/ the
	 * stale and age values
	 * @param value
	 */
	protected final void setStale(boolean value) {
		stale = value;
	}
	
	/**
	 * Whether the data feed's data, identified by a numeric
	 * identifier can be obtained using this feed 
	 * 
	 * @param feedId
	 * @param params Bundle of arguments passed by caller 
	 * @return True if the feed can provide data matching the specected feedId  
	 */
	public boolean matches(int feedId, Bundle params) {
		// The Bundle is ignored here; subclasses can override to tell instances apart by their
		// parameters.
		return feedId == getFeedId();
	}
	
	/**
	 * Single-pass data delivery 
	 */
	protected synchronized boolean sendData(String result) {
		return sendAll(result, null);
	}
	
	/**
	 * Builds and delivers a message segment to a specific messenger, or
	 * all subscribed messengers managed by this feed listener
	 * @param msgData - The string data to transmit using a Message Bundle
	 * @param thisPart - The index of the segment being sent
	 * @param totalParts - The total expected number of segments for the complete content
	 * @param batchId - Random string that identifies all of the segments as a common bundle  
	 * @param singleMessenger - Optional 
	 * @return true if the segment was sent successfully
	 */
	protected synchronized boolean sendSegment(String msgData, int thisPart,  int totalParts, String batchId, Messenger singleMessenger) {
			
		boolean result = false;
		
		// Build Data Message 
		Message dataMessage = Message.obtain(null, DataFeedService.MSG_RETRIEVED);
		dataMessage.replyTo = replyTo;
		Bundle messageData = new Bundle();
		// Argument keys go first so the feed's own keys overwrite any clash.
		messageData.putAll(arguments);
		messageData.putInt("feed_id", getFeedId());
		messageData.putString("data", msgData);
		messageData.putInt("data_segment_index", thisPart); 
		messageData.putInt("data_segment_count", totalParts); 
		messageData.putString("data_retriever_id", retrieverId);
		messageData.putString("data_segments_id", batchId);
		dataMessage.setData(messageData);
		
		// Send to single messenger, use default sending logic if the messenger is null
		if(singleMessenger != null) {
			// A messenger not in the list still gets the message; no failure count is kept for it.
			int indexOfSingle = subscribers.indexOf(singleMessenger);
			try {  
				singleMessenger.send(dataMessage);
				result = true;
				if(indexOfSingle > -1) { failureCounts.set(indexOfSingle, 0); }
			} catch(Exception e) { 
				// A failure here does not mark the whole sendAll call failed unless result is
				// used.
				if(indexOfSingle > -1) { this.failureCounts.set(indexOfSingle, failureCounts.get(indexOfSingle) + 1); }; 
			}
			
		} else {
			
			// Send to all subscribers - result is false if any delivery fails
			result = true;
			
			// Process subscriptions
			int listeners = subscribers.size();
			// Each subscriber gets its own copy, since a Message can be queued only once.
			for(int i = 0; i < listeners; i++) {
				Messenger outboundMessenger = subscribers.get(i);
				try { 
					outboundMessenger.send(Message.obtain(dataMessage));
					failureCounts.set(i, 0); // Reset the number consecutive of failures 
				} 
				catch(Exception e) {
					failureCounts.set(i, failureCounts.get(i) + 1); // Increase count of consecutive failures
					result = false;
				}
			}
			
		}
		
		return result;
		
	}
	
	/**
	 * Delivers data to subscribing listeners.
	 * 
	 * If the string size is over the threshold, it must be broken into pieces and sent as blocks
	 * of chunked Message Bundles. Smaller strings are sent as single-packet Message Bundles. 
	 *  
	 * @param data Data to deliver to listeners
	 * @param singleMessenger Single messenger to deliver the data to, or all messengers if null
	 * @return true if data was delivered or send-scheduled successfully, false otherwise
	 */
	protected synchronized boolean sendAll(String data, Messenger singleMessenger) {
		boolean result = false;
		
		// Parse data checking if it needs to be broken down
		String batchId = "";
		// Text over 10000 characters is sent in pieces, for example 25000 characters as 10000,
		// 10000 and 5000.
		if(data != null && data.length() > 10000) { // 10000 character limit per message 
			
			batchId = UUID.randomUUID().toString(); // Generate batch identifier 
			
			// Partition content into segments
			boolean dataComplete = false;
			int currentIndex = 0;
			int currentPart = 0;
			ArrayList<String> dataParts = new ArrayList<String>();
			while(!dataComplete) {
				currentIndex += 10000;
				// For exactly 20000 characters the last part is the empty substring from 20000,
				// giving 3 parts.
				if(currentIndex > data.length()) {
					dataParts.add(data.substring(currentPart * 10000)); // Load remainder of data into final segment
					currentPart++;
					dataComplete = true;
				} else {
					dataParts.add(data.substring(currentPart * 10000, currentIndex)); // Load next 10k characters into segment list
					currentPart++;
				}
			}
			
			// Build and segment and send it
			result = true;
			int totalParts = currentPart;
			for(int i = 0; i < totalParts; i++) {
				// Stops at the first failed segment, so the receiver's partial buffer later
				// expires.
				if(!sendSegment(dataParts.get(i), i, totalParts, batchId, singleMessenger)) { result = false; break; }
			}
			
		} else { // Data is smaller than limit
			result = sendSegment(data, 0, 1, batchId, singleMessenger);
		}
		
		// Cache data for future consumers
		cachedData = data;
		
		return result;
	}
	
	/**
	 * Fetch interval (mandatory) - Determines whether fetchData will be executed when 
	 * subscribe or refresh methods are called and marking the feed dirty is not sufficient 
	 * justification to re-fetch the data 
	 * @return The amount of time (in milliseconds) that must pass since the last fetch operation
	 * before the data should be loaded again
	 */
	protected abstract long getRefreshInterval();
	
	/**
	 * @return The int value that this DataFeed will be identified with
	 */
	protected abstract int getFeedId();

	/** Wrapper for retrieving Context object from Data Feed Service */
	public final Context getAppContext() { return DataFeedService.getAppContext(); }

	/**
	 * Specifies the amount of time data must be stale for before a consumer initiated refresh can 
	 * be initiated.
	 * @return The minimum amount of time, in milliseconds, to be considered stale data
	 */
	protected long getStaleThreshold() { return 60000; }
		
	/**
	 * Initiates a refresh, executed automatically by the 
	 * DataFeedService's timer task
	 */
	public synchronized void refresh() {
		
		if(stopped) { return; } // Cannot be re-started at this point
		
		long currentTime = SystemClock.elapsedRealtime();
		
		// Process data if necessary 
		if(fetchTask == null) {
			// Fetches when the interval has passed, on the first run (lastFetch 0), or when marked
			// stale and older than the stale threshold of 60000 ms by default.
			if( (currentTime - lastFetch > getRefreshInterval()) || (lastFetch == 0) || (stale && (currentTime - lastFetch > getStaleThreshold())) ) {
				fetchTask = new FetchTask(this);
				fetchTask.execute();
				lastFetch = currentTime;
				stale = false;
				cancelled = false;
				
			} else {
				// Sends the cached data to everyone again until a send fully succeeds.
				if((fetchTask == null) && (!delivered) && (cachedData != null)) { delivered = sendData(cachedData); }
			}
			
		}
		
		// Clear dead listeners
		ArrayList<Messenger> dead = new ArrayList<Messenger>();
		int s = subscribers.size();
		// A subscriber is dropped after more than maxFailures, so at 6 consecutive failed sends.
		for(int i = 0; i < s; i++) { if(failureCounts.get(i) > maxFailures) {  dead.add(subscribers.get(i)); } }
		for(Messenger messenger : dead) { unsubscribe(messenger); }	
		
	}
	
	/**
	 * Permanently stops the data feed
	 */
	public synchronized void stop() {
		// A running fetch still finishes and sends its result; stopped only blocks new fetches and
		// subscribers.
		if(fetchTask != null) { 
			cancelled = true; 
			delivered = false;
		} 
		stopped = true;
	}
	
	/**
	 * @return The number of active data feed subscribers
	 */
	public synchronized int getSubscriberCount() { return subscribers.size(); }
	
}
