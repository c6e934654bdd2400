package valrarix._datafeed;

import java.util.ArrayList;

public abstract class FeedProcessor {
	
	/**
	 * Delivers data to the client given ordered text pieces
	 * 
	 * @param data
	 */
	public abstract void deliver(String data, ArrayList<FeedListener> listeners);
	
	

}
