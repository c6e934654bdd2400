package com.syvavo.ads.tracking;

import android.content.Context;

/**
 * Back end that reports one named event with a string value. The value is "" for the active and
 * start events.
 */
public interface EventTracking {
	/***
	 * Tracks an event with a name and value
	 * 
	 * @param context
	 * @param event The event name
	 * @param value
	 */
	public void track(Context context, String event, String value);
	
}
