/*
 * Holds the banner campaign and zone id read from the campaign file.
 */
package com.syvavo.ads;

class BannerPrefs {

    public String campaign;
    public String zoneId;

}
