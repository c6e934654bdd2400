package com.syvavo.ads.data;

import android.content.Context;

import com.syvavo.ads.config.InvalidConfigException;

import java.util.List;

/**
 * Supplies the ads of a zone for a campaign and medium.
 */
public interface AdSource {
    public List<Ad> getAds(Context context, String campaign, int zoneId, String medium) throws InvalidConfigException;
}
