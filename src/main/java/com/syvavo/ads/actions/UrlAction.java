/*
 * Opens the ad's destination in whatever app handles viewing the URL. When a target name is given,
 * tracking parameters built by TargetTracker for that target are appended.
 */
package com.syvavo.ads.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import com.syvavo.ads.dispatch.ActionHandler;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.TargetTracker;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlAction implements ActionHandler {

	@Override
	public void execute(final Context context, final JSONObject adData, final String target) {
		try {
			final JSONObject data = new JSONObject(adData.getString("adData"));
			final String urlString = (String) data.get("destination");
			// The destination arrives URL-encoded and may also contain HTML entities such as
			// &amp;, so it is URL-decoded first and then unescaped by Html.fromHtml.
			final String decodedUrl = URLDecoder.decode(urlString);

			String url = Html.fromHtml(decodedUrl).toString();
			if(!url.contains("http")){
				url = "http://" + url;
			}
			String urlParams = "";
			// A null target or the name none adds no parameters. Any other name goes to
			// TargetTracker, which returns text starting with &, or a bare utm_ pair for utmInfo.
			if (target != null && !target.equalsIgnoreCase("none")) {
				CampaignInfo info = new CampaignInfo();
				info.setSource(context.getPackageName());
				info.setContent(adData.getString("content"));
				info.setCampaign(adData.getString("campaign"));
				info.setMedium(adData.getString("medium"));
				
				final TargetTracker trackers = TargetTracker.getInstance();
				urlParams = trackers.getParam(context, target, info);
			}
			Log.v("Open URL", url + urlParams);
			// A ? is added only when the URL has no query yet, so the appended parameters land in
			// the query string.
			if(!url.contains("?")){
				url = url + "?";
			}
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url + urlParams)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
