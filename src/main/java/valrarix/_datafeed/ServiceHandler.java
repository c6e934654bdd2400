/*
 * Serves subscribe and unsubscribe requests that arrive at the service messenger, working on the
 * static feed list it shares with UpdateTask. A subscribe reuses the first feed whose matches
 * accepts the id, or else creates one by class name, then registers msg.replyTo and refreshes the
 * feed. An unsubscribe drops that messenger and stops the feed once no subscribers remain. Each
 * request gets a success or failure reply that echoes the request bundle, including
 * subscription_id.
 */
package valrarix._datafeed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

/**
 * Handles messages for a Data Feed Service Instance
 */
class ServiceHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		
			case DataFeedService.MSG_SUBSCRIBE: {
				
				Messenger callback = msg.replyTo;
				Bundle params = msg.getData();
				
				int feedId = 0;
				String feedClassName = null;
				boolean refresh = false;
				if(params != null) { 
					feedId = params.getInt("feed_id"); 
					feedClassName = params.getString("data_retriever_class_name");
					refresh = params.getBoolean("feed_refresh", false);
				}
				
				try {
					
					// Instantiate the respective DataFeed class and initialize with parameters - if necessary
					DataFeed feed = null;
					// Reusing the first matching feed means every client of the same feed id
					// shares one fetch cycle and one cache.
					for(DataFeed existing : DataFeedService.feeds) {
						if(existing.matches(feedId, params)) { feed = existing; break; }
					}
					if(feed == null) {
						feed = DataFeedService.createFeed(feedClassName, DataFeedService.messenger, params);
						DataFeedService.feeds.add(feed);
					}
					feed.subscribe(callback, refresh);
					// For a newly created feed lastFetch is 0, so refresh starts a fetch; if
					// subscribe already started one, fetchTask is set and refresh only prunes
					// failing subscribers.
					feed.refresh();
					
					// Send subscription completed message 
					Message out = Message.obtain(null, DataFeedService.MSG_SUBSCRIBED);
					Bundle outParams = new Bundle();
					outParams.putInt("feed_id", feedId);
					// Echoing subscription_id lets FeedHandler drop the matching pending request;
					// without it the client keeps resending on every flush.
					if(params != null) { params.remove("feed_id"); outParams.putAll(params); }
					out.setData(outParams);
					out.replyTo = DataFeedService.messenger;
					callback.send(out);
				
				// Respond w/ subscription failed message if an exception occurs
				} catch (Exception e) { 
					e.printStackTrace();
					Message out = Message.obtain(null, DataFeedService.MSG_SUBSCRIPTION_FAILED);
					Bundle outParams = new Bundle();
					outParams.putInt("feed_id", feedId);
					if(params != null) { params.remove("feed_id"); outParams.putAll(params); }
					out.setData(outParams);
					out.replyTo = DataFeedService.messenger;
					// A lost reply is ignored here, because the client's flush retries the
					// request.
					try { callback.send(out); } catch (Exception ee) { }
				}
				
				break;
				
			}
		
			case DataFeedService.MSG_UNSUBSCRIBE: {
				
				Messenger callback = msg.replyTo;
				Bundle params = msg.getData();
				
				int feedId = 0;
				if(params != null) { feedId = params.getInt("feed_id"); }
				
				try {
					
					// Notify feed that the subscriber has un-subscribed
					DataFeed found = null;
					for(DataFeed feed : DataFeedService.feeds) {
						if(feed.matches(feedId, params)) { found = feed; break; }
					}
					if(found != null) { 
						found.unsubscribe(callback); 
						if(found.getSubscriberCount() <= 0) {
							// The feed leaves the list before stop, because a stopped feed ignores
							// subscribe and must not be matched again.
							DataFeedService.feeds.remove(found);
							found.stop();
						}
					}
					
					// Send subscription removed message
					Message out = Message.obtain(null, DataFeedService.MSG_UNSUBSCRIBED);
					Bundle outParams = new Bundle();
					outParams.putInt("feed_id", feedId);
					if(params != null) { params.remove("feed_id"); outParams.putAll(params); }
					out.setData(outParams);
					out.replyTo = DataFeedService.messenger;
					callback.send(out);
				
				// Respond w/ un-subscription failed message if an exception occurs 
				} catch(Exception e) {
					e.printStackTrace();
					Message out = Message.obtain(null, DataFeedService.MSG_UNSUBSCRIBE_FAILED);
					Bundle replyParams = new Bundle();
					replyParams.putInt("feed_id", feedId);
					if(params != null) { params.remove("feed_id"); replyParams.putAll(params); }
					out.setData(replyParams);
					out.replyTo = DataFeedService.messenger;
					try { callback.send(out); } catch (Exception ee) { }
				}
				
				
				break;
				
			}
				
			default:
				super.handleMessage(msg);
				break;
		}
		
	}
	
}
