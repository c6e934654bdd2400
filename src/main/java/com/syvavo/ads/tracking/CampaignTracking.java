package com.syvavo.ads.tracking;

import android.content.Context;

/**
 * Back end that reports one campaign stat, implemented by CampaignTracker and the concrete
 * trackers.
 */
public interface CampaignTracking {
	/**
	 * Tracks a campaign stat.
	 * 
	 * @param context Any context
	 * @param trackCode The stat code to report
	 * @param info The campaign details
	 */
	void track(Context context, int trackCode, CampaignInfo info);
}
