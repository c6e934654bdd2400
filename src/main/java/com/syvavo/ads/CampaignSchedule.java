package com.syvavo.ads;

/**
 * A schedule as read from the campaign XML, all fields as text; CampaignParser builds a Schedule
 * from it.
 */
class CampaignSchedule {

    public String campaign;
    public String zoneId;
    public String adType;
    public String type;
    public String day;
    public String hour;
    public String min;
    public String isActive;

}
