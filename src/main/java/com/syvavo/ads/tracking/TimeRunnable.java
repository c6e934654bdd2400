/*
 * Starts a TimeTask for one stored time tracker. It is posted to the main thread by TimeTracker,
 * and its argument order context, key, forceSend matches the task's casts.
 */
package com.syvavo.ads.tracking;

import android.content.Context;

class TimeRunnable implements Runnable {
	private final Context context;
	private final String key;
	private final boolean forceSend;
	
	TimeRunnable(Context context, String key, boolean forceSend) {
		this.context = context;
		this.key = key;
		this.forceSend = forceSend;
	}

	@Override
	public void run() {
		new TimeTask().execute(context, key, forceSend);
	}
		
}
