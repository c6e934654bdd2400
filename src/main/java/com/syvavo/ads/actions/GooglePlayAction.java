package com.syvavo.ads.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.syvavo.ads.dispatch.ActionHandler;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.TargetTracker;

import org.json.JSONObject;

/**
 * Opens the store page of the app named by "packageName" in the ad data, with the tracking
 * parameters of the ad's target added as UrlAction does.
 */
public class GooglePlayAction implements ActionHandler {

	@Override
	public void execute(final Context context, final JSONObject adData, final String target) {
		try {
			final JSONObject data = new JSONObject(adData.getString("adData"));
			String url = "market://details?id=" + data.getString("packageName");
			if (target != null && !target.equalsIgnoreCase("none")) {
				CampaignInfo info = new CampaignInfo();
				info.setSource(context.getPackageName());
				info.setContent(adData.getString("content"));
				info.setCampaign(adData.getString("campaign"));
				info.setMedium(adData.getString("medium"));
				String param = TargetTracker.getInstance().getParam(context, target, info);
				if (param != null) {
					// utmInfo comes without the leading '&' that the other tracking types carry
					url += (param.startsWith("&") ? "" : "&") + param;
				}
			}
			Log.v("Open Store", url);
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
