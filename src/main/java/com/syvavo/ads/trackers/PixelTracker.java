package com.syvavo.ads.trackers;

import android.content.Context;

import com.syvavo.ads.auth.AuthManager;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;
import com.syvavo.ads.prefs.TagSender;
import com.syvavo.ads.prefs.UserInfo;
import com.syvavo.ads.tracking.CampaignInfo;

import java.security.NoSuchAlgorithmException;

/**
 * A pixel fire marks a click on an ad whose target tracks by pixel. The key ties the click to the
 * user and the campaign; the fire is sent as the user tag "pixel_" + key.
 */
public class PixelTracker {

	public static String computeKey(Context context, CampaignInfo info) {
		try {
			return AuthManager.sha1Hex(UserInfo.getUserKey(context) + "_" + info.getCampaign() + "_"
					+ info.getMedium() + "_" + info.getContent());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static void send(Context context, CampaignInfo info) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			TagSender.send(context, "pixel_" + computeKey(context, info));
		} else {
			OfflineStore.savePixelFire(context, info);
		}
	}
}
