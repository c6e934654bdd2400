package valrarix._datafeed;

import android.os.AsyncTask;

/**
 * Data retrieval thread object 
 * <br/><br/>
 * Fetches data in a Data Feed subscription using a separate concurrent thread, and  
 * notifies the owner that content is ready to be processed when the operation completes (or fails)
 * 
 * @see DataFeed
 *
 */
public class FetchTask extends AsyncTask<Void, Void, Integer> {
	
	final DataFeed feed; // Parent Data Feed 
	private String result; // Result Data 
	
	protected FetchTask(DataFeed parent) {
		super();
		feed = parent; 
	}
	
	/**
	 * Asynchronous data retrieval method - Just calls the fetchData method of its DataFeed 
	 */
	@Override
	protected Integer doInBackground(Void... arg0) {
		result = feed.fetchData();
		return 0;
	}
	
	/** Notify the parent DataFeed when the data retrieval thread has finished (failed or succeeded) */
	@Override
	protected void onPostExecute(Integer code) {
		// Locks the same monitor as the synchronized feed methods, so refresh never sees a result
		// half-delivered.
		synchronized(feed) {
			// doInBackground always returns 0, so the else branch never runs; a null fetch result
			// is still sent as null data.
			if(code == 0) { feed.delivered = feed.sendData(result); } 
			else { feed.delivered = feed.sendData(null); }
			// Cleared last, so refresh and subscribe start no new fetch until delivery is done.
			feed.fetchTask = null; // Nullify retrieval task
		}
		
	}


}
