/*
 * Decides in the background whether a stored visibility time tracker is due and, if so, posts its
 * count and total time to the marketing endpoint. The tracker is loaded by key from
 * TimeTrackerStore. Its last-sent time is saved back afterwards, so the next check measures from
 * this send.
 */
package com.syvavo.ads.tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.AuthManager;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.prefs.UserInfo;
import com.syvavo.ads.storage.TimeTrackerStore;

import java.util.Locale;

class TimeTask extends AsyncTask<Object, Object, Void> {

	@Override
	protected Void doInBackground(Object... params) {
		return runInBackground(params);
	}

	protected Void runInBackground(final Object... params) {
		final Context context = (Context) params[0];
		final String key = (String) params[1];
		boolean forceSend = (Boolean) params[2];
		
		// A key with no stored tracker means there is nothing to send.
		final TimeTracker tracker = TimeTrackerStore.loadTracker(context, key);
		if (tracker != null) {
			Log.d("Time Tracking", "On Send: " + tracker.toString());
			// Without a forced send, either of two rules makes the tracker due: the threshold (10
			// minutes by default) has passed since timeStarted, or a full day has passed since the
			// last send, or since the start if nothing was ever sent. For example, a tracker
			// started 700,000 ms ago with the default 600,000 ms threshold is sent.
			if (!forceSend) {
				// Check if we should force send based on time difference
				long diffSent = 0;
				long timeStart = tracker.getTimeStarted();
				// Times are compared on the elapsedRealtime clock, so the stored start and
				// last-sent values must be on that clock too.
				long elapsedSinceStart = (SystemClock.elapsedRealtime() - timeStart);
				long threshold = tracker.getTimeThreshold();
				
				if (elapsedSinceStart >= threshold) {
					// Threshold passed since we started, time to send
					forceSend = true;
				}
				long timeLastSent = tracker.getTimeLastSent();
				if (timeLastSent > 0) {
					diffSent = SystemClock.elapsedRealtime() - timeLastSent;
				} else {
					diffSent = SystemClock.elapsedRealtime() - tracker.getTimeStarted();
				}
				Log.d("Time Tracking", "On Send diff: " + diffSent);
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
				if (diffSent >= 24 * 60 * 60 * 1000) {
					forceSend = true;
				}
			}
			if (forceSend) {
				Log.d("Time Tracking", "time to send");
				final String api = AdInitializer.getApiKey(context);
				final String sign = AuthManager.getSignature(context);
				final String uuid = UserInfo.getUserKey(context);
				final String token = AuthManager.getToken(context, false);
				// Locale.US keeps the numbers in ASCII digits. visibility_time is sent in whole
				// seconds; for example, 125,900 ms of total time sends 125.
				final String data = String.format(Locale.US, "api_key=%s&sign=%s&token=%s&user_key=%s&event_name=%s&num_of_times=%d&visibility_time=%d", api, sign, token, uuid, key, tracker.getNumTimesTracked(), (tracker.getTotalTime() / 1000));
				final String result = NetworkUtils.postRequest(ApiConfig.getMarketingUrl(context) + "insert-user-visibility/", data);
				if (result != null) {
					// A token error in the reply leads to exactly one retry, using a token fetched
					// with the force flag set; a null reply skips the retry.
					if (result.contains("invalid_token") || result.contains("token_expired") || result.contains("invalid_credentials")) {
						final String forceToken = AuthManager.getToken(context, true);
						final String forceData = String.format(Locale.US, "api_key=%s&sign=%s&token=%s&user_key=%s&event_name=%s&num_of_times=%d&visibility_time=%d", api, sign, forceToken, uuid, key, tracker.getNumTimesTracked(), (tracker.getTotalTime() / 1000));
						NetworkUtils.postRequest(ApiConfig.getMarketingUrl(context) + "insert-user-visibility/", forceData);
					}
				}
				// We forced sending, so reset timeLastSent!
				tracker.setTimeLastSent(SystemClock.elapsedRealtime());
				// Persists the last-sent time set just above, whatever the server replied; without
				// this save, the next check would still measure from the old time.
				boolean reset = TimeTrackerStore.saveTracker(context, tracker);
				if (reset) Log.d("Time Tracker", "Stop tracking : Update time successful");
			}
		}
		return null;
	}

}
