/*
 * Full-screen promo activity for an ad passed in "adBundle". It builds an AdImageView with a
 * cached bitmap and acts as that view's TrackingCallback. Start of tracking records code 1 at most
 * once per session, and not at all once a contact was saved for that campaign info. A click
 * dispatches the ad's target action, records code 2, saves the contact flag in "promoPrefs" and
 * finishes.
 */
package com.syvavo.ads.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.ImageCache;
import com.syvavo.ads.dispatch.ActionDispatcher;
import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.TrackingCallback;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoActivity extends Activity implements TrackingCallback {
	private RelativeLayout promoLayout;
	private ImageView closeButton;
	private Ad ad;
	/**
	 * Per-session flag. It is kept across recreation through instance state, so recreating the
	 * activity does not track the impression again.
	 */
	private boolean impressionRegistered;
	private Bitmap bitmap;
	private SharedPreferences prefs;
	/**
	 * Loaded from "promoPrefs" in onCreate, set in onTrackingEnd, and kept across launches.
	 */
	private boolean utmContactLogged = false;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	@Override
	public void onTrackingStart(CampaignInfo campaignInfo) {
		// Code 1 is recorded only on the first call in a session, and only if no contact was
		// logged earlier.
		if (!impressionRegistered) {
			impressionRegistered = true;
			if (!utmContactLogged) {
				CampaignTracker.getInstance().track(this, 1, campaignInfo);
				
			}
		}
	}

	@Override
	public void onTrackingEnd(CampaignInfo info) {
		if (ad != null) {
			try {
				JSONObject target = new JSONObject().put("adData",
						ad.getAdTargetAttr()).put("campaign", info.getCampaign()).put(
						"content", info.getContent()).put("medium", info
						.getMedium());
				// The dispatch JSON combines the ad's target attributes with the campaign, content
				// and medium from the clicked info.
				ActionDispatcher.dispatch(this, ad.getAdTarget(), target,
						ad.getTrackingType());
				CampaignTracker.getInstance().track(this, 2, info);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (prefs == null) {
				prefs = getSharedPreferences("promoPrefs", MODE_PRIVATE);
			}
			utmContactLogged = true;
			// The key is "isUtmContactLogged" followed by the info's query string. commit writes
			// it synchronously, before finish.
			prefs
					.edit()
					.putBoolean(
							"isUtmContactLogged"
									+ CampaignInfo.buildQueryString(info),
							utmContactLogged).commit();
		}
		// The activity finishes even when no ad is set.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ApiConfig.getResourceId(this, getPackageName(), "layout", "promo_layout"));
		Bundle adBundle = getIntent().getBundleExtra("adBundle");
		if (adBundle != null) {
			setAd(Ad.fromBundle(adBundle));
		}
		if (prefs == null) {
			prefs = getSharedPreferences("promoPrefs", MODE_PRIVATE);
		}
		if (ad != null) {
			utmContactLogged = prefs.getBoolean("isUtmContactLogged"
					+ CampaignInfo.buildQueryString(ad.getUtm()), false);
		}
		// The flag resets to false and is then restored when the activity is recreated from saved
		// state.
		impressionRegistered = false;
		if (savedInstanceState != null
				&& savedInstanceState
						.containsKey("isImpressionRegisteredForSession")) {
			impressionRegistered = savedInstanceState.getBoolean(
					"isImpressionRegisteredForSession", false);

		}
		if (adBundle != null) {
			Log.v("Bunble", adBundle.keySet().toString());
		}
		promoLayout = (RelativeLayout) findViewById(ApiConfig.getResourceId(this, getPackageName(), "id", "promoLayout"));
		if (getIntent().getExtras() != null && ad != null) {
			// getInt returns 0 when zoneId is missing, so no ad image is added in that case.
			int zoneId = getIntent().getExtras().getInt("zoneId");
			String campaign = getIntent().getStringExtra("campaign");
			String medium = getIntent().getStringExtra("medium");
			String key = getIntent().getStringExtra("cachedImageKey");
			setBitmap(ImageCache.getInstance(this).getBitmap(key));
			if (zoneId != 0) {
				AdImageView adImage = new AdImageView(this, campaign, zoneId,
						bitmap, ad, this);
				adImage.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
				adImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				adImage.setAdjustViewBounds(true);
				adImage.invalidate();
				adImage.requestLayout();
				// Index 0 puts the ad image first in drawing order, beneath the existing children
				// such as the close button.
				promoLayout.addView(adImage, 0);
				// Medium is applied after construction, so the constructor's onTrackingStart call
				// sees the ad's own campaign info without it.
				if(medium != null && !medium.equalsIgnoreCase("")){
					adImage.setMedium(medium);
				}
			}
		}
		closeButton = (ImageView) promoLayout.findViewById(ApiConfig.getResourceId(this, getPackageName(), "id", "btnPromoClose"));
		closeButton.setOnClickListener(new CloseClickListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isImpressionRegisteredForSession",
				impressionRegistered);
	}
	
}
