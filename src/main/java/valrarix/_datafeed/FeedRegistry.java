package valrarix._datafeed;

import android.util.SparseArray;

/**
 * Registry of feed ID values mapped to DataFeed implementations 
 * and their respective data delivery components
 *
 */
public class FeedRegistry {

	private final static SparseArray<Class<? extends FeedProcessor>> retrieverClasses = new SparseArray<Class<? extends FeedProcessor>>(); 
	private final static SparseArray<Class<? extends DataFeed>> feedClasses = new SparseArray<Class<? extends DataFeed>>(); 
	
	/**
	 * Get the DataFeed implementation class by feed id
	 * @param id
	 * @return
	 */
	protected static Class<? extends DataFeed> getFeedClass(int id) {
		return feedClasses.get(id);
	}
	
	
	/**
	 * Register a data feed and respective components with a numeric feed ID 
	 * @param id - ID that identifies the feed 
	 * @param feed - DataFeed implementation 
	 * @param retrieverClass - FeedProcessor component for processing received data
	 */
	public static void register(int id, Class<? extends DataFeed> feed, Class<? extends FeedProcessor> retrieverClass) {
		// A second register with the same id replaces both classes for that id.
		retrieverClasses.put(id, retrieverClass);
		feedClasses.put(id, feed);
	}
	
	/**
	 * Instantiate a FeedProcessor component given a feed ID 
	 * @param id
	 * @return 
	 */
	protected static FeedProcessor createRetriever(int id) {
		FeedProcessor retriever = null;
		// Returns null when the id is unregistered or the class cannot be instantiated; callers
		// that use the result directly will then throw.
		try { retriever = retrieverClasses.get(id).newInstance(); } catch(Exception e) { }
		return retriever;
	}

}
