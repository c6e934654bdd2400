package com.syvavo.ads.ui;

import android.view.View;

import com.syvavo.ads.tracking.CampaignInfo;

/**
 * Click handler shared with an AdImageView. It stamps the view's campaign and medium onto the ad's
 * CampaignInfo and passes it to onTrackingEnd.
 */
class AdClickListener implements View.OnClickListener {
	final AdImageView adView;

	AdClickListener(AdImageView view) {
		adView = view;
	}

	@Override
	public void onClick(View view) {

		// Clicks do nothing until both a listener and an ad are set.
		if (adView.adListener != null && adView.ad != null) {
			CampaignInfo info = adView.ad.getUtm();
			info.setCampaign(adView.campaign);
			info.setMedium(adView.medium);
			adView.adListener.onTrackingEnd(info);

		}
	}

}
