package com.syvavo.ads.network;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.config.InvalidConfigException;
import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.AdImage;
import com.syvavo.ads.data.AdSource;
import com.syvavo.ads.tracking.CampaignInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default ad source that requests the ads of a zone from the configured
 * feed URL and parses the response.
 */
public class AdFetcher implements AdSource {

	/**
	 * Helper method for picking the correct Image from the growing list
	 * of images
	 * @param context the context
	 * @param images the candidate images
	 * @param dpi the screen density
	 * @return the picked image, or null if there are no images
	 */
	private static AdImage pickImage(Context context, List<AdImage> images, int dpi) {
		AdImage image = null;
		if (images != null && images.size() > 0) {
			String imgSizeCat = "small";
			// Density buckets: up to 120 is small, up to 160 medium, up to 240 large, above 240
			// extra_large; e.g. 320 dpi gives extra_large.
			if (dpi <= DisplayMetrics.DENSITY_LOW) {
			    imgSizeCat = "small";
		    } else if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
		    	imgSizeCat = "medium";
		    } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
		    	imgSizeCat = "large";
		    } else if (dpi > DisplayMetrics.DENSITY_HIGH) {
		    	imgSizeCat = "extra_large";
		    } 
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// A device with no phone radio uses the tablet category whatever its density.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				imgSizeCat = "tablet";
			}
		    Log.v("Size", imgSizeCat + " " + dpi);
		    image = findImageBySize(images, imgSizeCat);
		}
		return image;
	}

	/**
	 * Helper method the finds the image by size category, or default one if no match
	 * @param images the candidate images
	 * @param imgSizeCat the size category
	 * @return the matching image, or the first one
	 */
	private static AdImage findImageBySize(List<AdImage> images, String imgSizeCat) {
		AdImage image = null;
		for (AdImage img : images) {
			if (img.getSize() != null && img.getSize().equalsIgnoreCase(imgSizeCat)) {
				image = img;
				break;
			}
		}
		// When no image matches the category, the first image in server order is used, so an ad
		// with any images always gets one.
		if (image == null && images.size() > 0) {
			image = images.get(0);
		}
		return image;
	}
	
	/**
	 * Send the request to server.
	 * 
	 * @param context the context
	 * @return the response data
	 * @throws InvalidConfigException
	 */
	private static String requestAds(final Context context, int zoneId) throws InvalidConfigException{
		// The zone id is formatted with %s and the values are not URL-encoded.
		String data = String.format("packageName=%s&zoneid=%s", context.getPackageName(), zoneId);
		String response = NetworkUtils.postRequest(ApiConfig.getFeedUrl(context), data);
		if(response != null && !response.equalsIgnoreCase("")){
			if(response.equalsIgnoreCase("invalid_credential")){
				throw new InvalidConfigException("Invalid Credentials, please check your configuration keys.");
			}else if(response.equalsIgnoreCase("invalid_request")){
				throw new InvalidConfigException("Invalid request, please check your request keys.");
			}else if(response.contains("invalid_token") || response.contains("token_expired")){
				response = NetworkUtils.postRequest(ApiConfig.getFeedUrl(context), data);
			}
		}
		return response;
	}

	private List<Ad> parseAds(Context context, String json, int zoneId, String eventName, String zoneName) {
		List<Ad> ads = null;
		Ad ad;
		try {
			// Any JSON error drops the whole response and returns the ads parsed so far, or null
			// if none were parsed.
			JSONObject jsonObj = new JSONObject(json);
			
			//get the array of ads from the json object
			JSONArray jsonArrayObj = jsonObj.getJSONArray("ads");
			for (int i = 0; i < jsonArrayObj.length(); i++) {
				JSONObject jsonAdObj = jsonArrayObj.getJSONObject(i);
				
				//adType element
				JSONObject jsonAdTypeObj = null;
				if(jsonAdObj.has("adType")){
					jsonAdTypeObj = jsonAdObj.getJSONObject("adType");
				}
				
				//adTarget element
				JSONObject jsonadTargetObj = null;
				if(jsonAdObj.has("adTarget")){
					jsonadTargetObj = jsonAdObj.getJSONObject("adTarget"); 
				}
				
				//img element
				JSONArray jsonImageAdObj = null;
				if(jsonAdObj.has("img")){
					jsonImageAdObj = jsonAdObj.getJSONArray("img");
				}
				
				//construct ad model
				ad = new Ad();
				String adName = null;
				if(jsonAdObj != null && jsonAdObj.length() > 0){
					if(jsonAdObj.has("adName")){
						adName = jsonAdObj.getString("adName");
						ad.setAdName(adName);
					}
				}
				
				if(jsonAdTypeObj != null && jsonAdTypeObj.length() > 0){
					if(jsonAdTypeObj.has("name")){
						ad.setAdType(jsonAdTypeObj.getString("name"));
					}
					if(jsonAdTypeObj.has("attr")){
						// Only the first object of the attr array is kept, as a JSON string; an
						// empty array throws and ends parsing as above.
						ad.setAdTypeAttr(jsonAdTypeObj.getJSONArray("attr").getJSONObject(0).toString());
					}
				}
				
				if(jsonadTargetObj != null && jsonadTargetObj.length() > 0){
					if(jsonadTargetObj.has("name")){
						ad.setAdTarget(jsonadTargetObj.getString("name"));
					}
					if(jsonadTargetObj.has("trackingType")){
						ad.setTrackingType(jsonadTargetObj.getString("trackingType"));
					}
					if(jsonadTargetObj.has("attr")){
						ad.setAdTargetAttr(jsonadTargetObj.getJSONArray("attr").getJSONObject(0).toString());
					}
				}
				
				ad.setZoneId(zoneId);
				CampaignInfo campaignDto = buildCampaignInfo(context, eventName, adName, zoneName);
				ad.setUtm(campaignDto);
				
				//construct imageAd model
				List<AdImage> imgAdList = new ArrayList<AdImage>();
				AdImage imageAd;
			    // An ad without an img array gets an empty list, so its image is null.
			    for (int j=0; jsonImageAdObj != null && j<jsonImageAdObj.length(); j++) {
			    	imageAd = new AdImage();
			    	JSONObject imgAdObj = jsonImageAdObj.getJSONObject(j);
			    	if(imgAdObj.has("imgSizeCat")){
			    		imageAd.setSize(imgAdObj.getString("imgSizeCat"));
			    	}
			    	if(imgAdObj.has("imgUrl")){
			    		imageAd.setUrl(imgAdObj.getString("imgUrl"));
			    	}
			    	imgAdList.add(imageAd);
			    }
			    // The image is chosen per ad from the device density when parsing, so only one
			    // image is stored on each ad.
			    AdImage image = pickImage(context, imgAdList, context.getResources().getDisplayMetrics().densityDpi);
			    ad.setImage(image);
			    if(ads == null){
			    	ads = new ArrayList<Ad>();
				}
			    ads.add(ad);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return ads;
	}
	
	@Override
	public List<Ad> getAds(Context context, String eventName, int zoneId, String zoneName) throws InvalidConfigException {
		String json = requestAds(context, zoneId);
        List<Ad> ads;
        // A null or empty response gives null, not an empty list.
        if (json != null && !json.equalsIgnoreCase("")) {
        	ads = parseAds(context, json, zoneId, eventName, zoneName);
		}else{
			ads = null;
		}
		return ads;
	}

	/**
	 * Builds the campaign tracking information for an ad.
	 * @param context the context
	 * @param eventName the event name
	 * @param adName the ad name
	 * @param zoneName the zone name
	 * @return the campaign information
	 */
	public CampaignInfo buildCampaignInfo(Context context, String eventName, String adName, String zoneName) {
		CampaignInfo ret = new CampaignInfo();
		// The event name is stored as the campaign and the zone name as the medium in the tracking
		// data.
		ret.setCampaign(eventName);
		ret.setContent(adName);
		ret.setSource(context.getPackageName());
		ret.setMedium(zoneName);
		return ret;
	}

}
