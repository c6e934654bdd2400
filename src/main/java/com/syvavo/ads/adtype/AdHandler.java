package com.syvavo.ads.adtype;

/**
 * Common entry point for every ad type. The params are positional: context, campaign, zoneId, ad
 * source and medium.
 */
public interface AdHandler {
    public void launch(Object... params);
}
