/*
 * Carries one ad's zone, name, type, target, tracking type, image and campaign fields, and
 * converts ads to and from a Bundle and a SharedPreferences cache. The cache file named by cacheId
 * holds each ad as JSON wrapped under an ad key, stored under the key zoneId_adName. The zone id
 * key holds the colon-joined list of those entry keys, and zoneId_time holds the save time.
 * loadFromCache uses that list only while it is younger than maxAge, measured with
 * SystemClock.elapsedRealtime; AdManager fetches again when it returns null.
 */
package com.syvavo.ads.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;

import com.syvavo.ads.tracking.CampaignInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Ad {
    private int zoneId;
    private String adName;
    private String zoneName;
    private String adType;
    private String adTypeAttr;
    private String adTarget;
    private String adTargetAttr;
    private String trackingType;
    private AdImage image;
    private CampaignInfo utm;

    /**
     * Returns null for a null ad or one that fails isValid. utm and image must be non-null because
     * their getters are dereferenced. The keys match those read by fromBundle.
     */
    public static Bundle toBundle(Ad ad) {
        if (ad != null && ad.isValid()) {
            Bundle bundle = new Bundle();
            bundle.putInt("zoneId", ad.getZoneId());
            bundle.putString("adName", ad.getAdName());
            bundle.putString("zoneName", ad.getZoneName());
            bundle.putString("adType", ad.getAdType());
            bundle.putString("adTypeAttr", ad.getAdTypeAttr());
            bundle.putString("adTarget", ad.getAdTarget());
            bundle.putString("adTargetAttr", ad.getAdTargetAttr());
            bundle.putString("trackingType", ad.getTrackingType());
            bundle.putString("utmCampaign", ad.getUtm().getCampaign());
            bundle.putString("utmCustom", ad.getUtm().getCustom());
            bundle.putString("utmContent", ad.getUtm().getContent());
            bundle.putString("utmMedium", ad.getUtm().getMedium());
            bundle.putString("utmSource", ad.getUtm().getSource());
            bundle.putString("imgUrl", ad.getImage().getUrl());
            bundle.putString("imgSize", ad.getImage().getSize());
            return bundle;
        }
        return null;
    }

    /**
     * Missing keys come back as null strings and a zoneId of 0. utm and image are always created,
     * so the result can pass through toBundle or saveToCache without a null image or utm.
     */
    public static Ad fromBundle(Bundle bundle) {
        if (bundle != null) {
            Ad ad = new Ad();
            ad.setZoneId(bundle.getInt("zoneId"));
            ad.setAdName(bundle.getString("adName"));
            ad.setZoneName(bundle.getString("zoneName"));
            ad.setAdType(bundle.getString("adType"));
            ad.setAdTypeAttr(bundle.getString("adTypeAttr"));
            ad.setAdTarget(bundle.getString("adTarget"));
            ad.setAdTargetAttr(bundle.getString("adTargetAttr"));
            ad.setTrackingType(bundle.getString("trackingType"));
            CampaignInfo utmInfo = new CampaignInfo();
            utmInfo.setCampaign(bundle.getString("utmCampaign"));
            utmInfo.setContent(bundle.getString("utmContent"));
            utmInfo.setSource(bundle.getString("utmSource"));
            utmInfo.setCustom(bundle.getString("utmCustom"));
            utmInfo.setMedium(bundle.getString("utmMedium"));
            ad.setUtm(utmInfo);
            AdImage image = new AdImage();
            image.setSize(bundle.getString("imgSize"));
            image.setUrl(bundle.getString("imgUrl"));
            ad.setImage(image);
            return ad;
        }
        return null;
    }

    /**
     * Returns null when the key list is too old, absent or empty, or when no listed ad parses;
     * otherwise it returns the ads in list order.
     */
    public static List<Ad> loadFromCache(Context context, int zoneId, String cacheId, long maxAge) {
        SharedPreferences adsCache = context.getSharedPreferences(cacheId,
                Context.MODE_PRIVATE);
        String zoneIdStr = "" + zoneId;
        // A missing timestamp reads as -1; if the age check still passes, the absent key list
        // below yields null.
        long lastCachedTime = adsCache.getLong(zoneIdStr + "_time", -1);
        long currentTime = SystemClock.elapsedRealtime();
        // Age is time since boot, in milliseconds like maxAge. Example: saved at 5,000,000 and
        // read at 8,000,000 with maxAge 3,600,000 gives an age of 3,000,000, which is still fresh.
        if ((currentTime - lastCachedTime) < maxAge) {
            String adNames = adsCache.getString(zoneIdStr, "");
            if (adNames != null && !adNames.equalsIgnoreCase("")) {
                // split drops the trailing empty piece left by the closing colon, so 3_a:3_b:
                // gives 3_a and 3_b.
                String[] adList = adNames.split(":");
                List<Ad> adsForThisZone = null;
                for (int i = 0; i < adList.length; i++) {
                    // A listed key with no stored entry is skipped.
                    String adStr = adsCache.getString(adList[i], "");
                    if (adStr != null && !adStr.equalsIgnoreCase("")) {
                        try {
                            JSONObject jsonObject = new JSONObject(adStr);
                            jsonObject = jsonObject.getJSONObject("ad");
                            Ad ad = new Ad();
                            // zoneId, adName and adType are required: if one is missing, getInt or
                            // getString throws and only this ad is skipped. The other fields are
                            // checked with has because saveToCache omits any field that was null,
                            // since JSONObject.put removes the key for a null value.
                            ad.setZoneId(jsonObject.getInt("zoneId"));
                            ad.setAdName(jsonObject.getString("adName"));
                            if (jsonObject.has("zoneName")) {
                                ad.setZoneName(jsonObject.getString("zoneName"));
                            }
                            ad.setAdType(jsonObject.getString("adType"));
                            if (jsonObject.has("adTypeAttr")) {
                                ad.setAdTypeAttr(jsonObject.getString("adTypeAttr"));
                            }
                            if (jsonObject.has("adTarget")) {
                                ad.setAdTarget(jsonObject.getString("adTarget"));
                            }
                            if (jsonObject.has("adTargetAttr")) {
                                ad.setAdTargetAttr(jsonObject.getString("adTargetAttr"));
                            }
                            if (jsonObject.has("trackingType")) {
                                ad.setTrackingType(jsonObject.getString("trackingType"));
                            }
                            CampaignInfo utmInfo = new CampaignInfo();
                            if (jsonObject.has("utmCampaign")) {
                                utmInfo.setCampaign(jsonObject.getString("utmCampaign"));
                            }
                            if (jsonObject.has("utmContent")) {
                                utmInfo.setContent(jsonObject.getString("utmContent"));
                            }
                            if (jsonObject.has("utmSource")) {
                                utmInfo.setSource(jsonObject.getString("utmSource"));
                            }
                            if (jsonObject.has("utmMedium")) {
                                utmInfo.setMedium(jsonObject.getString("utmMedium"));
                            }
                            if (jsonObject.has("utmCustom")) {
                                utmInfo.setCustom(jsonObject.getString("utmCustom"));
                            }
                            ad.setUtm(utmInfo);
                            AdImage image = new AdImage();
                            if (jsonObject.has("imgSize")) {
                                image.setSize(jsonObject.getString("imgSize"));
                            }
                            if (jsonObject.has("imgUrl")) {
                                image.setUrl(jsonObject.getString("imgUrl"));
                            }
                            ad.setImage(image);
                            // The list is created on the first parsed ad, so a zone whose entries
                            // all fail yields null rather than an empty list.
                            if (adsForThisZone == null) {
                                adsForThisZone = new ArrayList<Ad>();
                            }
                            adsForThisZone.add(ad);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return adsForThisZone;
            }
        }
        return null;
    }

    /**
     * A null or empty list writes nothing, leaving any earlier entries and timestamp for the zone
     * as they were. Each ad needs a non-null image and utm.
     */
    public static void saveToCache(Context context, List<Ad> ads, int zoneId, String cacheId) {
        if (ads != null && ads.size() > 0) {
            String adNames = "";
            SharedPreferences adsCache = context.getSharedPreferences(cacheId,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = adsCache.edit();
            for (int i = 0; i < ads.size(); i++) {
                Ad ad = ads.get(i);
                // adsJsonObject stays empty if building the fields throws, and such an ad is left
                // out of the key list.
                JSONObject adsJsonObject = new JSONObject();
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("zoneId", ad.getZoneId());
                    jsonObject.put("adName", ad.getAdName());
                    jsonObject.put("zoneName", ad.getZoneName());
                    jsonObject.put("imgSize", ad.getImage().getSize());
                    jsonObject.put("imgUrl", ad.getImage().getUrl());
                    jsonObject.put("adType", ad.getAdType());
                    jsonObject.put("adTypeAttr", ad.getAdTypeAttr());
                    jsonObject.put("adTarget", ad.getAdTarget());
                    jsonObject.put("adTargetAttr", ad.getAdTargetAttr());
                    jsonObject.put("trackingType", ad.getTrackingType());
                    jsonObject.put("utmCampaign", ad.getUtm().getCampaign());
                    jsonObject.put("utmSource", ad.getUtm().getSource());
                    jsonObject.put("utmContent", ad.getUtm().getContent());
                    jsonObject.put("utmMedium", ad.getUtm().getMedium());
                    jsonObject.put("utmCustom", ad.getUtm().getCustom());
                    adsJsonObject.put("ad", jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (adsJsonObject.length() > 0) {
                    // The entry key uses the ad's own zoneId, while the list goes under the zoneId
                    // argument; loading follows the listed keys, so both resolve. Two ads with the
                    // same zone and name share one entry, where the later one wins, though the key
                    // is listed twice.
                    String adName = ad.getZoneId() + "_" + ad.getAdName();
                    // Each commit writes everything the shared editor holds so far.
                    editor.putString(adName, adsJsonObject.toString()).commit();
                    adNames = adNames + adName + ":";
                }
            }
            String zoneIdStr = "" + zoneId;
            // The key list keeps its trailing colon, as in 3_a:3_b:, and the save time is
            // elapsedRealtime for the age check in loadFromCache.
            editor.putString(zoneIdStr, adNames)
                    .putLong(zoneIdStr + "_time", SystemClock.elapsedRealtime())
                    .commit();
        }
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setImage(AdImage image) {
        this.image = image;
    }

    public void setUtm(CampaignInfo utm) {
        this.utm = utm;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * Only adType and adTargetAttr must be non-empty; the image and the other fields are not
     * checked.
     */
    public boolean isValid() {
        boolean adTypeValid = true;
        boolean adTargetAttrValid = true;
        if (adType == null || adType.equalsIgnoreCase("")) {
            adTypeValid = false;
        }
        if (adTargetAttr == null || adTargetAttr.equalsIgnoreCase("")) {
            adTargetAttrValid = false;
        }
        return adTypeValid && adTargetAttrValid;
    }

    public AdImage getImage() {
        return image;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdType() {
        return adType;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public int getZoneId() {
        return zoneId;
    }

    public void setAdTarget(String adTarget) {
        this.adTarget = adTarget;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdTargetAttr(String adTargetAttr) {
        this.adTargetAttr = adTargetAttr;
    }

    public CampaignInfo getUtm() {
        return utm;
    }

    public void setAdTypeAttr(String adTypeAttr) {
        this.adTypeAttr = adTypeAttr;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setTrackingType(String trackingType) {
        this.trackingType = trackingType;
    }

    public String getAdTarget() {
        return adTarget;
    }

    public String getAdTargetAttr() {
        return adTargetAttr;
    }

    public String getAdTypeAttr() {
        return adTypeAttr;
    }

    public String getTrackingType() {
        return trackingType;
    }
}
