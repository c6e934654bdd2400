/*
 * Callbacks that receive the campaign info when tracking starts and when it ends.
 */
package com.syvavo.ads.data;

import com.syvavo.ads.tracking.CampaignInfo;

public interface TrackingCallback {
    void onTrackingStart(CampaignInfo campaignInfo);

    void onTrackingEnd(CampaignInfo campaignInfo);
}
