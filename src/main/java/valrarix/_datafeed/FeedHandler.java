package valrarix._datafeed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Contains generic functionality for communicating with a DataFeedService component
 * 
 */
public class FeedHandler extends Handler {
	
	/**
	 * Flush and buffer expiry run on the same looper as this handler, so both share its thread.
	 */
	protected final FlushTask flushTask = new FlushTask(this);
	protected final Handler flushHandler;
	protected final ArrayList<Subscription> pendingSubscriptions;
	protected final HashMap<String, SegmentBuffer> segmentBuffers;
	protected final ArrayList<FeedListener> listeners;
	
	private Messenger replyMessenger;
	
	public FeedHandler() {
		super();
		// The no-argument Handler constructor binds to the calling thread's looper, so this must
		// be built on a thread that has one.
		flushHandler = new Handler(getLooper());
		pendingSubscriptions = new ArrayList<Subscription>();
		segmentBuffers = new HashMap<String, SegmentBuffer>();
		listeners = new ArrayList<FeedListener>();
		// Every request carries this as replyTo, so service replies come back to handleMessage.
		replyMessenger = new Messenger(this);
	}
	
	public FeedHandler(Looper loop) {
		super(loop);
		flushHandler = new Handler(getLooper());
		pendingSubscriptions = new ArrayList<Subscription>();
		segmentBuffers = new HashMap<String, SegmentBuffer>();
		listeners = new ArrayList<FeedListener>();
		replyMessenger = new Messenger(this);
	}
	
	/**
	 * Send DATA_LOADED events to all listeners
	 * @param data A Bundle of arbitrary data (should not contain 'feed_id')
	 */
	private void dispatchLoaded(int feedId, Bundle data) {
		// Runs on whichever thread calls it; listeners are not synchronized against add or remove.
		for (FeedListener listener : listeners) { if(listener != null) { listener.onDataLoaded(feedId, data); } }
	}
	
	/**
	 * Adds a subscription to the internal list and schedules a flush task
	 * @param subscription Subscription object reference
	 */
	private synchronized void addSubscription(Subscription subscription) {
		pendingSubscriptions.add(subscription);
		// Schedules at most one pending flush at a time; repeated calls while one is queued do
		// nothing.
		flushTask.schedule();
	}
	
	/**
	 * Removes a pending subscription by its id
	 * @param subscriptionId
	 */
	private synchronized void removeSubscription(String subscriptionId) {
		Subscription remove = null;
		for (Subscription subscription : pendingSubscriptions) { 
			// A null id from a reply makes contentEquals throw; an id with no match leaves the
			// list unchanged.
			if(subscription.getSubscriptionId().contentEquals(subscriptionId)) {
				remove = subscription;
				break;
			} 
		}
		pendingSubscriptions.remove(remove);
		
	}
	
	/**
	 * Send DATA_FAILED events to all listeners
	 * @param data A Bundle of arbitrary data (should not contain 'feed_id')
	 */
	private void dispatchFailed(int feedId, Bundle data) {
		for (FeedListener listener : listeners) { if(listener != null) { listener.onDataFailed(feedId, data); } }
	}
	
	/**
	 * Send DATA_REMOVED events to all listeners
	 * @param data A Bundle of arbitrary data (should not contain 'feed_id')
	 */
	private void dispatchRemoved(int feedId, Bundle data) {
		for (FeedListener listener : listeners) { if(listener != null) { listener.onDataRemoved(feedId, data); } }
	}
	
	/**
	 * Send remove-failed events to all listeners
	 * @param data A Bundle of arbitrary data (should not contain 'feed_id')
	 */
	private void dispatchRemoveFailed(int feedId, Bundle data) {
		for (FeedListener listener : listeners) { if(listener != null) { listener.onRemoveFailed(feedId, data); } }
	}
	
	/**
	 * Add a feed listener 
	 * @param listener
	 */
	public void addListener(FeedListener listener) {
		if(listener != null) { 
			if(!listeners.contains(listener)) { listeners.add(listener); } 
		}
	}
	
	/**
	 * Flush pending subscription requests (register with data feed service provider)
	 * @return true if any subscriptions are still being processed, false otherwise 
	 */
	public synchronized boolean flushPending() {
		ArrayList<Subscription> failed = new ArrayList<Subscription>();
		for(Subscription subscription : pendingSubscriptions) {
			// A request is resent up to six times, once per flush, about every 500 ms, before
			// being reported as failed.
			if(subscription.attempts > 5) { failed.add(subscription); continue; }
			// Resends a copy until the service reply removes the subscription by its id, so the
			// service can receive the same request several times.
			try { subscription.messenger.send(Message.obtain(subscription.message)); } catch (RemoteException e) { }
			subscription.attempts++;
		}
		for(Subscription subscription : failed) {
			Bundle failedParams = subscription.message.getData();
			if (failedParams != null) {
				int id = failedParams.getInt("feed_id");
				if(subscription.unsubscribe) {
					dispatchRemoveFailed(id, failedParams);
				} else {
					dispatchFailed(id, failedParams);
				}
			}
			// Removed in a second loop because changing the list while iterating over it would
			// throw ConcurrentModificationException.
			pendingSubscriptions.remove(subscription);
		}
		// A true result makes FlushTask schedule itself again.
		return !pendingSubscriptions.isEmpty();
	}
		
	/**
	 * Subscribe to a specific registered data feed
	 * @param serviceMessenger A Messenger for the data service provider that maintains the particular data feed
	 * @param feedId The numeric identifier of the feed as registered w/ FeedRegistry
	 * @param params A Bundle of arbitrary parameters to pass to the service provider
	 * @return true if the request was processed without errors (request sent or scheduled)
	 */
	public boolean subscribe(Messenger serviceMessenger, int feedId, Bundle params) {
		return subscribeWithRefresh(serviceMessenger, feedId, params, false);
	}
	
	/**
	 * Subscribe to a specific registered data feed, w/ option to force a refresh where possible
	 * @param serviceMessenger A Messenger for the data service provider that maintains the particular data feed
	 * @param feedId The numeric identifier of the feed as registered w/ FeedRegistry
	 * @param params A Bundle of arbitrary parameters to pass to the service provider
	 * @param refresh If Possible, forces a data refresh in the respective feed 
	 * @return true if the request was processed without errors (request sent or scheduled)
	 */
	public boolean subscribeWithRefresh(Messenger serviceMessenger, int feedId, Bundle params, boolean refresh) {
		
		boolean result = false;
		
		Class<? extends DataFeed> dataFeed =  FeedRegistry.getFeedClass(feedId); 
		if (dataFeed != null) {
			if (serviceMessenger != null) {
				
				Subscription subscription = new Subscription(this, serviceMessenger);
				subscription.unsubscribe = false;
				
				// Initialize subscription request message
				Message message = Message.obtain(null, DataFeedService.MSG_SUBSCRIBE);
				// The caller's Bundle is changed in place: feed_id, class name, subscription_id
				// and feed_refresh are added to it.
				if(params == null) { params = new Bundle(); }
				params.putInt("feed_id", feedId);
				// The service reads this key as the DataFeed class name to instantiate by
				// reflection.
				params.putString("data_retriever_class_name", dataFeed.getName());
				params.putString("subscription_id", subscription.getSubscriptionId());
				params.putBoolean("feed_refresh", refresh);
				message.setData(params);
				message.replyTo = replyMessenger;
				subscription.message = message;
				
				// Send or schedule subscription request  
				try { serviceMessenger.send(Message.obtain(message)); } catch (RemoteException e) { }
				addSubscription(subscription);
				
				result = true;
				
			}
		}
		return result;
	}
	
	/**
	 * Remove a feed listener 
	 * @param listener
	 */
	public void removeListener(FeedListener listener) {
		if(listener != null) { 
			if(listeners.contains(listener)) { listeners.remove(listener); } 
		}
	}
	
	/**
	 * Removes segment buffers that have not been updated for more than one second
	 * @return true if any segment buffers remain active
	 */
	public synchronized boolean expireBuffers() {
		
		// Get milli-second uptime
		final long MILLI_UPTIME = SystemClock.elapsedRealtime();
		
		// Find expired buffers 
		ArrayList<String> remove = new ArrayList<String>();
		for(Map.Entry<String, SegmentBuffer> entry : segmentBuffers.entrySet()) {
			String key = entry.getKey();
			SegmentBuffer buffer = entry.getValue();
			// A buffer expires once no segment has arrived for more than 1000 ms, for example last
			// update at 5000 and now 6200.
			if((MILLI_UPTIME - buffer.lastUpdate) > 1000) { remove.add(key); }
		}
		
		// Expire them
		for(String key : remove) { segmentBuffers.remove(key); }
		
		// Do we still have active buffers?
		return !segmentBuffers.isEmpty();
	}
	
	/**
	 * Unsubscribe from a specific registered data feed
	 * @param serviceMessenger A Messenger for the data service provider that maintains the particular data feed
	 * @param feedId The numeric identifier of the feed as registered w/ FeedRegistry
	 * @param params A Bundle of arbitrary parameters to pass to the service provider
	 * @return true if the request was processed without errors (request sent or scheduled)
	 */
	public boolean unsubscribe(Messenger serviceMessenger, int feedId, Bundle params) {
		
		boolean result = false;
		
		Class<? extends DataFeed> dataFeed =  FeedRegistry.getFeedClass(feedId); 
		if (dataFeed != null) {
			if (serviceMessenger != null) {
				
				Subscription subscription = new Subscription(this, serviceMessenger);
				subscription.unsubscribe = true;
				
				// Initialize subscription request message
				Message message = Message.obtain(null, DataFeedService.MSG_UNSUBSCRIBE);
				if(params == null) { params = new Bundle(); }
				params.putInt("feed_id", feedId);
				params.putString("subscription_id", subscription.getSubscriptionId());
				message.setData(params);
				message.replyTo = replyMessenger;
				subscription.message = message;
				
				// Send or schedule un-subscription request
				try { serviceMessenger.send(Message.obtain(message)); } catch (RemoteException e) { }
				addSubscription(subscription);
				
				result = true;
				
			}
		}
		return result;
		
	}
	
	/**
	 * Receive and handle messages 
	 */
	@Override
	public void handleMessage(Message serviceMessage) {
		// The base Handler does nothing here; the switch below does all the work.
		super.handleMessage(serviceMessage);
		
		int msgId = serviceMessage.what;
		Bundle msgData = serviceMessage.getData();
		
		switch(msgId) {
			
			// Feed has published data
			case DataFeedService.MSG_RETRIEVED:
				
				if(msgData != null) {
					
					int feedId = msgData.getInt("feed_id");
					
					// Feed ids of 0 or below are ignored, so registered feeds must use positive
					// ids.
					if(feedId > 0) {
						
						int totalParts = msgData.getInt("data_segment_count");
						
						// A missing segment count reads as 0 and is handled as a single message.
						if(totalParts <= 1 ) {
							
							FeedProcessor processor = FeedRegistry.createProcessor(feedId);
							// createProcessor returns null for an unregistered id, and this call
							// would then throw on the handler thread.
							processor.deliver(msgData.getString("data"), listeners);
							
						} else {
							
							// Process incoming message segment (synchronized since segments are accumulated in memory)
							String segmentsKey = msgData.getString("data_segments_id"); 
							String retrieverKey = msgData.getString("data_retriever_id"); 
							int partNumber = msgData.getInt("data_segment_index");
							String partContent = msgData.getString("data");
							long currentTime = SystemClock.elapsedRealtime();
							synchronized(this) {
								// Buffers are keyed by the sending feed instance, so each feed
								// assembles at most one batch at a time.
								if(segmentBuffers.containsKey(retrieverKey)) {
									
									SegmentBuffer buffer = segmentBuffers.get(retrieverKey);
									// A segment from a different batch drops the half-filled
									// buffer and starts a new one.
									if(buffer.batchId.contentEquals(segmentsKey)) {
										
										buffer.lastUpdate = currentTime;
										buffer.segments.put(partNumber, partContent);
										// The count is of distinct indices, so a repeated segment
										// overwrites its slot and does not move toward completion.
										if(buffer.segments.size() >= totalParts) {
											
											String fullContent = "";
											// SparseArray iterates in ascending key order, so the
											// parts are joined in index order whatever order they
											// arrived in.
											for(int i = 0; i < buffer.segments.size(); i++) { fullContent += buffer.segments.valueAt(i); }
											
											FeedProcessor processor = FeedRegistry.createProcessor(feedId);
											processor.deliver(fullContent, listeners);
											
											segmentBuffers.remove(retrieverKey); // Remove buffer
											
										} else {
											// Need more parts.. moving on. 
										}
									
									} else { // Outdated buffer for current processor
										segmentBuffers.remove(retrieverKey);
										SegmentBuffer newBuffer = new SegmentBuffer(this);
										newBuffer.batchId = segmentsKey;
										newBuffer.retrieverId = retrieverKey;
										newBuffer.lastUpdate = currentTime;
										newBuffer.segments.put(partNumber, partContent);
										segmentBuffers.put(retrieverKey, newBuffer);
									}
								
								} else {
									SegmentBuffer buffer = new SegmentBuffer(this);
									buffer.batchId = segmentsKey;
									buffer.retrieverId = retrieverKey;
									buffer.lastUpdate = currentTime;
									buffer.segments.put(partNumber, partContent);
									segmentBuffers.put(retrieverKey, buffer);
								}
							}
							
						} // End retrieve processing
						
					} // Has feed ID in data
					
					
					
				} // Has data
				 
				break;
				
			// Feed subscription has been processed
			case DataFeedService.MSG_SUBSCRIBED:
				if (msgData != null) { 
					// Replies from ServiceHandler always include feed_id; the 0 default only
					// covers other senders.
					int feedId = msgData.getInt("feed_id",0);
					removeSubscription(msgData.getString("subscription_id"));
					dispatchLoaded(feedId, msgData);
				} else { dispatchLoaded(0, null); }
				break;
				
			// Feed subscription failed 
			case DataFeedService.MSG_SUBSCRIPTION_FAILED:
				if (msgData != null) {
					int feedId = msgData.getInt("feed_id",0);
					removeSubscription(msgData.getString("subscription_id"));
					dispatchFailed(feedId, msgData);
				} else { dispatchFailed(0, null); }
				
				
				
				
				break;
				
			// Subscription to specified feed was cancelled 
			case DataFeedService.MSG_UNSUBSCRIBED:
				if (msgData != null) {
					int feedId = msgData.getInt("feed_id",0);
					removeSubscription(msgData.getString("subscription_id"));
					dispatchRemoved(feedId, msgData);
				} else { dispatchRemoved(0, null); }
				break;
			
			// Feed unsubscribe request has failed 
			case DataFeedService.MSG_UNSUBSCRIBE_FAILED:
				if (msgData != null) { 
					int feedId = msgData.getInt("feed_id",0);
					removeSubscription(msgData.getString("subscription_id"));
					dispatchRemoveFailed(feedId, msgData);
				} else { dispatchRemoveFailed(0, null); }
				break;
				
		}
		
	}

}
