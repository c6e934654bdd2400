package valrarix._datafeed;

/**
 * Flush timer task
 * 
 * Periodically flushes pending subscription requests and 
 * expires incoming data segment buffers 
 *
 */
class FlushTask implements Runnable {
	
	final FeedHandler owner;
	
	private boolean scheduled;
	
	FlushTask(FeedHandler parent) {
		owner = parent;
		scheduled = false;
	}
	
	/**
	 * Schedule a flush operation
	 */
	public void schedule() {
		// Only one flush is queued at a time; without this flag, every new request would add
		// another callback.
		if(!scheduled) { 
			scheduled = true;
			owner.flushHandler.postDelayed(this, 500);
		}
		
	}

	/**
	 * If there are still pending operations, schedule another delayed flush to occur
	 */
	@Override
	public void run() {
		// If requests are still pending, re-schedule the task to run and try again later 
		boolean needsUpdates = false;
		// Both checks always run; "|=" does not stop after the first true result.
		needsUpdates |= owner.flushPending();
		needsUpdates |= owner.expireBuffers();
		// Cleared before rescheduling so that schedule() can post again.
		scheduled = false;
		if(needsUpdates) { schedule(); }
	}

}
