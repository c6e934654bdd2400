package com.syvavo.ads.adtype;

/**
 * Common entry point for every ad type. The params are positional: context, medium, zoneId, ad
 * source and campaign.
 */
public interface AdHandler {
    public void launch(Object... params);
}
