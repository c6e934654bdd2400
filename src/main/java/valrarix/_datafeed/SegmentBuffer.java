package valrarix._datafeed;

import android.util.SparseArray;

public class SegmentBuffer {

	/**
	 * Not read by any method in this class.
	 */
	final FeedHandler owner;
	
	/**
	 * The batch id (data_segments_id); a segment with another id replaces the buffer.
	 */
	public String batchId;
	public String retrieverId;
	public long lastUpdate;
	/**
	 * Segment index to text; ascending key order gives the reassembly order.
	 */
	public SparseArray<String> segments;
	
	protected SegmentBuffer(FeedHandler handler) {
		owner = handler;
		batchId = "";
		retrieverId = "";
		lastUpdate = 0;
		segments = new SparseArray<String>();
		
	}
	
}
