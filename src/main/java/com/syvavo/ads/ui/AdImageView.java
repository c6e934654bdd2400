/*
 * Image view for one ad. It holds the ad, zone, campaign, medium and tracking callback that
 * AdClickListener reads when the view is clicked. Building the view shows the bitmap, reports the
 * start of tracking to the callback at once, and attaches the click handler.
 */
package com.syvavo.ads.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.AdManager;
import com.syvavo.ads.data.TrackingCallback;

public class AdImageView extends ImageView {

	protected static String lastLoadedAdKey = "last_loaded_ad";
	protected static String lastImageUrlKey = "image_ad_last_url";
	protected Ad ad;
	protected int zoneId;
	protected String campaign;
	protected String medium;
	protected TrackingCallback adListener;
	protected AdManager adManager;

	protected AdImageView(Context context, String campaign, int zoneId,
			Bitmap bitmap, Ad lastLoadedAd, TrackingCallback listener) {

		super(context);
		
		this.zoneId = zoneId;
		this.campaign = campaign;
		// The listener must be set before onTrackingStart is called below, and both it and
		// lastLoadedAd must be non-null.
		setAdListener(listener);
		adManager = AdManager.getInstance();
		setImageBitmap(bitmap);
		setAd(lastLoadedAd);
		adListener.onTrackingStart(lastLoadedAd.getUtm());

		// Medium is not set here. Callers must use setMedium afterwards, or clicks report a null
		// medium.
		setAdClickListener(context);
	}

	public Ad getAd() {
		return ad;
	}

	public TrackingCallback getAdListener() {
		return adListener;
	}

	public String getMedium() {
		return medium;
	}

	public void setAd(Ad ad) {
		this.ad = ad;
	}

	protected void setAdClickListener(Context cntxt) {
		setOnClickListener(new AdClickListener(this));
	}

	public void setAdListener(TrackingCallback adListener) {
		this.adListener = adListener;
	}

	public void setMedium(String medium) {
		this.medium = medium;
	}
}
