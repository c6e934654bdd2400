package com.syvavo.ads.trackers;

import android.content.Context;

import com.syvavo.ads.prefs.TagSender;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracking;

import java.net.URLEncoder;

/**
 * Sends a campaign stat (1 shown, 2 opened, 4 arrival) to the backend as a user tag: the code,
 * then the campaign's query string, encoded as one form value.
 */
public class SyvavoCampaignTracker implements CampaignTracking {

	@Override
	public void track(Context context, int trackCode, CampaignInfo info) {
		TagSender.send(context, URLEncoder.encode(trackCode + "?" + CampaignInfo.buildQueryString(info)));
	}
}
