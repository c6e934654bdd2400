/*
 * Holds one set of UTM campaign fields and moves them between an Intent, a JSON string, saved
 * Bundle state and CampaignTracker. extractPayload turns an Intent into JSON, parseJson fills the
 * fields once, and report sends the fields and then clears them. The parsed flag gates both
 * parsing and reporting, and saveState and restoreState carry it and the fields across recreation.
 */
package valrarix._syvavo.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;

import org.json.JSONObject;

public class CampaignData {
	/**
	 * Fields start empty, but restoreState can make them null when a Bundle key is missing, hence
	 * the null checks in report.
	 */
	protected String campaign = "";
	protected String content = "";
	protected String custom = "";
	protected String medium = "";
	protected String source = "";

	/**
	 * Set once parseJson sees a non-empty payload; after that further parsing is skipped and
	 * report needs no force.
	 */
	protected boolean parsed = false;

	/**
	 * Prefers the raw "payload" extra if it yields any non-empty field; otherwise builds JSON from
	 * the five utm_ extras with nulls as empty strings, so utm_source=x alone gives utm_source x
	 * plus four empty keys. With no usable extra, the original payload, possibly null, is
	 * returned.
	 */
	public static String extractPayload(Intent intent) {
		String payload = intent.getStringExtra("payload");
		if (!TextUtils.isEmpty(payload)) {
			// A fresh instance, so its parsed flag is false and the non-empty payload is always
			// parsed here.
			CampaignData data = new CampaignData();
			data.parseJson(payload);
			if (!TextUtils.isEmpty(data.campaign)
					|| !TextUtils.isEmpty(data.content)
					|| !TextUtils.isEmpty(data.custom)
					|| !TextUtils.isEmpty(data.medium)
					|| !TextUtils.isEmpty(data.source)) {
				return payload;
			}
		}

		String campaign = intent.getStringExtra("utm_campaign");
		String content = intent.getStringExtra("utm_content");
		String custom = intent.getStringExtra("utm_custom");
		String medium = intent.getStringExtra("utm_medium");
		String source = intent.getStringExtra("utm_source");

		if (!TextUtils.isEmpty(campaign)
				|| !TextUtils.isEmpty(content)
				|| !TextUtils.isEmpty(custom)
				|| !TextUtils.isEmpty(medium)
				|| !TextUtils.isEmpty(source)) {
			try {
				JSONObject campaignJson = new JSONObject();
				campaignJson.put("utm_campaign", (campaign != null ? campaign : ""));
				campaignJson.put("utm_content", (content != null ? content : ""));
				campaignJson.put("utm_custom", (custom != null ? custom : ""));
				campaignJson.put("utm_medium", (medium != null ? medium : ""));
				campaignJson.put("utm_source", (source != null ? source : ""));
				payload = campaignJson.toString();
			} catch(Exception e) {
			}
		}

		return payload;
	}

	/**
	 * Needs parsed or force, and at least one non-empty field; after tracking the fields are
	 * cleared, so a repeat call sends nothing.
	 */
	public void report(Context context, String label, boolean force) {
		/* Return if there is nothing to report */
		if ((!force && !parsed) || (
				TextUtils.isEmpty(campaign)
				&& TextUtils.isEmpty(content)
				&& TextUtils.isEmpty(custom)
				&& TextUtils.isEmpty(medium)
				&& TextUtils.isEmpty(source))) {
			return;
		}

		CampaignInfo info = new CampaignInfo();
		info.setCampaign(campaign != null ? campaign : "");
		info.setContent(content != null ? content : "");
		info.setCustom(custom != null ? custom : "");
		info.setMedium(medium != null ? medium : "");
		info.setSource(source != null ? source : "");
		CampaignTracker.getInstance().track(context, 4, info);

		// parsed stays true, so a later parseJson call is ignored and the same campaign is not
		// refilled and reported again.
		campaign = "";
		content = "";
		custom = "";
		medium = "";
		source = "";
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			parsed = savedInstanceState.getBoolean("save_cf_ad_data", false);
			campaign = savedInstanceState.getString("save_cf_ad_campaign");
			content = savedInstanceState.getString("save_cf_ad_content");
			custom = savedInstanceState.getString("save_cf_ad_custom");
			medium = savedInstanceState.getString("save_cf_ad_medium");
			source = savedInstanceState.getString("save_cf_ad_source");
		}
	}

	public void parseJson(String payload) {
		// An empty payload leaves parsed false, so a later call with real data still parses.
		if (parsed || TextUtils.isEmpty(payload)) return;

		campaign = "";
		content = "";
		custom = "";
		medium = "";
		source = "";

		// Unparseable JSON leaves every field empty yet still sets parsed, so that payload is
		// consumed once.
		JSONObject json = null;
		try {
			json = new JSONObject(payload);
		} catch (Exception e) {}

		if (json != null) {
			/* Parse the payload into fields */
			try {
				// Keys are read one by one; a missing key empties only its own field.
				campaign = json.getString("utm_campaign");
			} catch (Exception e) {}
			try {
				content = json.getString("utm_content");
			} catch (Exception e) {}
			try {
				custom = json.getString("utm_custom");
			} catch (Exception e) {}
			try {
				medium = json.getString("utm_medium");
			} catch (Exception e) {}
			try {
				source = json.getString("utm_source");
			} catch (Exception e) {}
		}

		parsed = true;
	}

	public void saveState(Bundle outState) {
		outState.putString("save_cf_ad_campaign", campaign);
		outState.putString("save_cf_ad_content", content);
		outState.putString("save_cf_ad_custom", custom);
		outState.putString("save_cf_ad_medium", medium);
		outState.putString("save_cf_ad_source", source);
		outState.putBoolean("save_cf_ad_data", parsed);
	}
}
