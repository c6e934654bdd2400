package com.syvavo.ads.data;

import android.content.Context;

import com.syvavo.ads.config.InvalidConfigException;

import java.util.List;

/**
 * Supplies the ads for a zone, filtered by type attribute and target.
 */
public interface AdSource {
    public List<Ad> getAds(Context context, String adTypeAttr, int zoneId, String adTarget) throws InvalidConfigException;
}
