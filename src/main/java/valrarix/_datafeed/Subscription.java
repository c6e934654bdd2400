/*
 * Holds one subscribe or unsubscribe request that FeedHandler resends to the service messenger
 * until a reply with this random subscriptionId arrives or attempts pass five.
 */
package valrarix._datafeed;

import android.os.Message;
import android.os.Messenger;

import java.util.UUID;

public class Subscription {
	
	final FeedHandler owner;
	private final String subscriptionId; 
	
	public Message message;
	public boolean unsubscribe;
	public Messenger messenger;
	public int attempts;
	
	
	public Subscription(FeedHandler handler, Messenger serviceProvider) {
		owner = handler;
		messenger = null;
		attempts = 0;
		messenger = serviceProvider;
		subscriptionId = UUID.randomUUID().toString();
	}
	
	public String getSubscriptionId() {
		return subscriptionId;
	}

}
