/*
 * Runs one event report in the background by passing context, name and value to the delegate that
 * EventTracker.getInstance last stored.
 */
package com.syvavo.ads.tracking;

import android.content.Context;
import android.os.AsyncTask;

class EventTask extends AsyncTask<Object, Object, Void> {

	@Override
	protected Void doInBackground(Object... params) {
		return runInBackground(params);
	}

	protected Void runInBackground(Object... params) {
		// Parameter positions are fixed by EventRunnable.
		final Context context = (Context) params[0];
		final String event = (String) params[1];
		final String value = (String) params[2];
		
		EventTracker.tracking.track(context, event, value);
		return null;
	}

}
