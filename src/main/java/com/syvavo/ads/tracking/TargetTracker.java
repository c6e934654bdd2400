/*
 * Builds the extra URL query text that UrlAction appends for a given target name: a kko code, a
 * pixel key, an encoded referrer or plain utm parameters. The singleton holds no state and only
 * dispatches on the target name. The pixel target also sends a pixel event each time its parameter
 * is built.
 */
package com.syvavo.ads.tracking;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.AdInitializer;
import com.syvavo.ads.trackers.PixelTracker;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TargetTracker {
	private static TargetTracker instance;
	
	private TargetTracker() {
	}

	public static synchronized TargetTracker getInstance() {
		if (instance == null) {
			instance = new TargetTracker();
		}
		return instance;
	}
	
	private String buildKkoParam(final Context context, final CampaignInfo info) {
		String param = null;
		if (info != null) {
            String prefix = null;
			try {
				prefix = AdInitializer.getKkoPrefix(context);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty or failed prefix lookup falls back to the default prefix.
			if (prefix == null || prefix.equalsIgnoreCase("")) {
				prefix = "Gc_syvavo_";
			}
			// Spaces in content become underscores before URL encoding, and dots in the package
			// name become underscores. For example, content Big Sale and source com.x.app with the
			// default prefix give &mc=Gc_syvavo_Big_Sale_com_x_app.
			param = "&mc=" + prefix + URLEncoder.encode(info.getContent().replace(" ", "_")) + "_" + info.getSource().replace(".", "_");
		}
		return param;
	}
	
	private String buildReferrerParam(final CampaignInfo info) {
		String param = null;
		if (info != null) {
			String referrer = CampaignInfo.buildQueryString(info);
			String encodedReferer = "";
			try {
				// Encoding the whole query string again turns its = and & into %3D and %26, so it
				// travels as one referrer value. For example, utm_campaign=a&utm_source=b becomes
				// utm_campaign%3Da%26utm_source%3Db.
				encodedReferer = URLEncoder.encode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			param = "&referrer=" + encodedReferer;
		}
		return param;
	}
	
	private String buildPixelParam(Context context, final CampaignInfo info) {
		String param = null;
		if (info != null) {
			param = "&pixel=" + PixelTracker.computeKey(context, info);
		}
		return param;
	}
	
	private String buildParam(final Context context, final String target, final CampaignInfo info){
		
		String param = null;
		// Targets match without regard to case; an unknown name returns null.
		if (target.equalsIgnoreCase("kko")) {
			param = buildKkoParam(context, info);
		} else if (target.equalsIgnoreCase("pixel")) {
			param = buildPixelParam(context, info);
			// Side effect: each request for pixel parameters also sends the pixel.
			PixelTracker.send(context, info);
		} else if (target.equalsIgnoreCase("referrer")) {
			param = buildReferrerParam(info);
		} else if (target.equalsIgnoreCase("utmInfo")) {
			param = buildUtmParam(info);
		}
		
		Log.v("Traget Tracker", target + ": " + param);
		return param;
	}
	
	/**
	 * Unlike the other builders, this result has no leading & when a campaign is set.
	 */
	private String buildUtmParam(CampaignInfo info) {
		return CampaignInfo.buildQueryString(info);
	}

	public String getParam(final Context context, final String target, final CampaignInfo info) {
		return buildParam(context, target, info);
	}
	
}
