package valrarix._datafeed;

import android.os.Bundle;

public interface FeedListener {
	
	/**
	 * Notifies the receiver that a subscription request succeeded
	 * @param feedId The numeric ID of the feed
	 * @param data A Bundle of arbitrary data
	 */
	public void onDataLoaded(int feedId, Bundle data);
	
	/**
	 * Notifies the receiver that a subscription request failed
	 * @param feedId The numeric ID of the feed (0 if no data was available)
	 * @param data A Bundle of arbitrary data
	 */
	public void onDataFailed(int feedId, Bundle data);
	
	/**
	 * Notifies the receiver that a subscription has been cancelled
	 * @param feedId The numeric ID of the feed that was removed
	 * @param data A Bundle of arbitrary data
	 */
	public void onDataRemoved(int feedId, Bundle data);
	
	/**
	 * Notifies the receiver that an unsubscribe request has failed
	 * @param data A Bundle of arbitrary data
	 */
	public void onRemoveFailed(int feedId, Bundle data);	

}
