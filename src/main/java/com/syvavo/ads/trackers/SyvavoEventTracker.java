package com.syvavo.ads.trackers;

import android.content.Context;

import com.syvavo.ads.prefs.TagSender;
import com.syvavo.ads.tracking.EventTracking;

/**
 * Sends an event to the backend as a user tag: the event name, then ":" and the value if any.
 */
public class SyvavoEventTracker implements EventTracking {

	@Override
	public void track(Context context, String event, String value) {
		TagSender.send(context, value == null || value.equalsIgnoreCase("") ? event : event + ":" + value);
	}
}
