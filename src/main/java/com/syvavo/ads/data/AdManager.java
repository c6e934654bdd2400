/*
 * Serves a zone's ads from the ads_cache preferences when they were saved within the last hour,
 * and otherwise from the AdSource chosen by createSource, caching the fetched list. The single
 * instance delegates to a static source that getInstance rebuilds on every call.
 */
package com.syvavo.ads.data;

import android.content.Context;

import com.syvavo.ads.config.InvalidConfigException;
import com.syvavo.ads.network.AdFetcher;

import java.util.List;

public class AdManager implements AdSource {
    private static AdManager instance;
    private static AdSource source;

    private AdManager() {

    }

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        source = createSource("happ_imageServer");
        return instance;
    }

    /**
     * Only the name happ_imageServer is recognised; any other name returns null.
     */
    public static AdSource createSource(String sourceName) {
        if (sourceName.equalsIgnoreCase("happ_imageServer")) {
            return new AdFetcher();
        } else {
            return null;
        }
    }

    @Override
    public List<Ad> getAds(Context context, String campaign, int zoneId,
                           String medium) throws InvalidConfigException {
        List<Ad> ads = Ad.loadFromCache(context, zoneId, "ads_cache", 1000 * 60 * 60);
        if (ads == null) {
            ads = source.getAds(context, campaign, zoneId, medium);
            Ad.saveToCache(context, ads, zoneId, "ads_cache");
        }
        return ads;
    }
}
