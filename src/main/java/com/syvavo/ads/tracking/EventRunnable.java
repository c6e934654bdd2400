/*
 * Starts an EventTask on the thread it runs on, which is the main thread when posted by
 * EventTracker. Arguments go in the order context, event, value, which EventTask casts back.
 */
package com.syvavo.ads.tracking;

import android.content.Context;

class EventRunnable implements Runnable {
	final EventTracker tracker;
	private final Context context;
	private final String event;
	private final String value;
	
	EventRunnable(EventTracker eventTracker, Context context, String event, String value) {
		this.tracker = eventTracker;
		this.context = context;
		this.event = event;
		this.value = value;
	}

	@Override
	public void run() {
		new EventTask().execute(context, event, value); 
	}
}
