package com.syvavo.ads;

/**
 * A rule as read from the campaign XML, all fields as text; CampaignParser builds a Rule from it.
 */
class CampaignRule {

    public String campaign;
    public String delayMin;
    public String delayHour;
    public String delayDay;
    public String delayType;
    public String zoneId;
    public String adType;
    public String threshHoldType;
    public String threshHoldValue;
    public String eventName;
    public String isExecuted;

}
