/*
 * Singleton front for campaign stats. When the network is up, track posts work to the main thread,
 * which starts a background task that passes the stat to a delegate tracker. When offline, the
 * stat is saved to OfflineStore instead.
 */
package com.syvavo.ads.tracking;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;
import com.syvavo.ads.trackers.SyvavoCampaignTracker;

public class CampaignTracker implements CampaignTracking {
	private static CampaignTracker instance;
	protected static CampaignTracking tracker;
	// Add any new campaign trackers here too...
	protected static String trackerName = "syvavoCampaignTracker";
	
	private CampaignTracker() {
	}

	public static synchronized CampaignTracker getInstance() {
		if (instance == null) {
			instance = new CampaignTracker();
		}	
		// Rebuilt on every getInstance call, which replaces the delegate that CampaignTask reads
		// through this static field.
		tracker = createTracker(trackerName);
		return instance;
	}
	
	private static CampaignTracking createTracker(final String name) {
		CampaignTracking tracker = null;
		
		// Any other name yields null, and CampaignTask then skips reporting.
		if (name.equalsIgnoreCase("syvavoCampaignTracker")) {
			tracker = new SyvavoCampaignTracker();
		} 
		// Add any new trackers here too..
		
		return tracker;
	}
	
	@Override
	public void track(Context context, int trackCode, CampaignInfo campaignInfo) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			final Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new CampaignRunnable(CampaignTracker.this, context, trackCode, campaignInfo));
		} else {
			// We don't have a network...
			OfflineStore.saveCampaignStat(context, trackCode, campaignInfo);
		}
	}
}
