/*
 * Reports one campaign stat off the main thread by handing it to the delegate stored in
 * CampaignTracker's static field.
 */
package com.syvavo.ads.tracking;

import android.content.Context;
import android.os.AsyncTask;

class CampaignTask extends AsyncTask<Object, Object, Void> {
	final CampaignTracker campaignTracker;

	CampaignTask(CampaignTracker tracker) {
		this.campaignTracker = tracker;
	}

	@Override
	protected Void doInBackground(Object... params) {
		return runInBackground(params);
	}

	protected Void runInBackground(Object... params) {
		final Context context = (Context) params[0];
		final int trackCode = (Integer) params[1];
		final CampaignInfo campaignInfo = (CampaignInfo) params[2];
		
		// The delegate is set only by CampaignTracker.getInstance; if it is still null, the stat
		// is dropped.
		if (CampaignTracker.tracker != null) {
			CampaignTracker.tracker.track(context, trackCode, campaignInfo);
		}
		return null;
	}

}
