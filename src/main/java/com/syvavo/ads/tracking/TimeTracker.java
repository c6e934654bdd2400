/*
 * Holds the per-key visibility statistics (count, total time, start, threshold and last send) and
 * offers static entry points that ask for them to be reported. The report reads the copy saved in
 * TimeTrackerStore under the key, not any in-memory instance. sendTime lets TimeTask apply its due
 * rules, while forceSendTime skips them.
 */
package com.syvavo.ads.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;

public class TimeTracker {
	
	private String key;
	private int numTimesTracked;
	/**
	 * TimeTask reports this value divided by 1000.
	 */
	private long totalTime;
	private long timeStarted;
	private long timeThreshold;
	/**
	 * TimeTask reads this against SystemClock.elapsedRealtime; 0 means no send has happened yet.
	 */
	private long timeLastSent;
	
	public TimeTracker(final String key) {
		setKey(key);
		setNumTimesTracked(0);
		setTotalTime(0);
		setTimeStarted(0);
		// The default threshold is 600,000 ms. A zero timeLastSent makes TimeTask measure the
		// one-day rule from timeStarted instead.
		setTimeThreshold(10 * 60 * 1000); // 10 min in milli seconds
		setTimeLastSent(0);
	}
	
	public static void sendTime(final Context context, final String key) {
		sendTimeTracking(context, key, false);
	}

	private static void sendTimeTracking(final Context context, final String key, final boolean forceSend) {
		// Online, a TimeRunnable is posted to the main thread to start the task; offline, only the
		// key and the force flag are saved to OfflineStore.
		if (NetworkUtils.isNetworkAvailable(context)) {
			final Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new TimeRunnable(context, key, forceSend));
		} else {
			// We don't have a network...
			// Save to offline Store, to send later..
			OfflineStore.saveTimeTracker(context, key, forceSend);
		}
		
	}

	public static void forceSendTime(final Context context, final String key) {
		sendTimeTracking(context, key, true);
	}

	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	public int getNumTimesTracked() {
		return numTimesTracked;
	}
	public void setNumTimesTracked(int numTimesTracked) {
		this.numTimesTracked = numTimesTracked;
	}
	public long getTotalTime() {
		return totalTime;
	}
	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}
	public long getTimeStarted() {
		return timeStarted;
	}
	public void setTimeStarted(long timeStarted) {
		this.timeStarted = timeStarted;
	}
	public long getTimeThreshold() {
		return timeThreshold;
	}
	public void setTimeThreshold(long timeThreshold) {
		this.timeThreshold = timeThreshold;
	}

	public long getTimeLastSent() {
		return timeLastSent;
	}

	public void setTimeLastSent(long timeLastSent) {
		this.timeLastSent = timeLastSent;
	}

	@Override
	public String toString() {
		return "TimeTracker [key=" + key + ", numTimesTracked=" + numTimesTracked + ", totalTimeTracked=" + totalTime + ", timeStarted=" + timeStarted + ", timeThreshold=" + timeThreshold
				+ ", timeLastSent=" + timeLastSent + "]";
	}



}
