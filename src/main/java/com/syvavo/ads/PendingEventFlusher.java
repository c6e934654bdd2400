/*
 * Re-dispatches the events EventDispatcher queued, once it is notified that the config was
 * updated.
 */
package com.syvavo.ads;

import android.content.Context;

import com.syvavo.ads.config2.ConfigListener;

class PendingEventFlusher implements ConfigListener {

	@Override
	public void onConfigUpdated(Context context) {
		EventDispatcher.flushPendingEvents(context);
	}

}
