/*
 * Carries one campaign stat to the main thread, where it starts a CampaignTask. The argument order
 * context, code, info must match the casts in CampaignTask.
 */
package com.syvavo.ads.tracking;

import android.content.Context;

class CampaignRunnable implements Runnable {
	final CampaignTracker tracker;
	private final Context context;
	private final int trackCode;
	private final CampaignInfo campaignInfo;
	
	CampaignRunnable(CampaignTracker campaignTracker, Context context, int trackCode, CampaignInfo campaignInfo) {
		this.tracker = campaignTracker;
		this.context = context;
		this.trackCode = trackCode;
		this.campaignInfo = campaignInfo;
	}

	@Override
	public void run() {
		// trackCode is autoboxed to Integer for the task's Object varargs.
		new CampaignTask(tracker).execute(context, trackCode, campaignInfo);
	}
}
