package valrarix._datafeed;

import android.util.SparseArray;

/**
 * Registry of feed ID values mapped to DataFeed implementations 
 * and their respective data delivery components
 *
 */
public class FeedRegistry {

	private final static SparseArray<Class<? extends FeedProcessor>> processorClasses = new SparseArray<Class<? extends FeedProcessor>>(); 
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
	 * @param processorClass - FeedProcessor component for processing received data
	 */
	public static void register(int id, Class<? extends DataFeed> feed, Class<? extends FeedProcessor> processorClass) {
		// A second register with the same id replaces both classes for that id.
		processorClasses.put(id, processorClass);
		feedClasses.put(id, feed);
	}
	
	/**
	 * Instantiate a FeedProcessor component given a feed ID 
	 * @param id
	 * @return 
	 */
	protected static FeedProcessor createProcessor(int id) {
		FeedProcessor processor = null;
		// Returns null when the id is unregistered or the class cannot be instantiated; callers
		// that use the result directly will then throw.
		try { processor = processorClasses.get(id).newInstance(); } catch(Exception e) { }
		return processor;
	}

}
