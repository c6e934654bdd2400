/*
 * Holds one scheduled ad: its campaign, zone, ad type and medium, plus a day, hour and minute
 * offset used while computing a fire time. It also holds the absolute timestamp once computed, the
 * stored schedule id and a random offset. The static methods pass straight to ScheduleListDao,
 * which AdScheduler uses to store, find and delete entries by campaign and zone. The hour and
 * minute setters carry overflow upward, so the order in which day, hours and minutes are set
 * matters.
 */
package com.syvavo.ads.schedule;

import android.content.Context;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.storage.ScheduleListDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ScheduleEntry {
    private long scheduleId;
    private String campaign;
    private int zoneId;
    private String adType;
    private String medium;
    private int hours;
    private int mins;
    private int day;
    private Calendar timeStamp;
    private int randomOffset;

    /**
     * The random offset defaults to ApiConfig.maxOffsetMinutes; AdScheduler clears it for relative
     * rule delays.
     */
    public ScheduleEntry() {
        setRandomOffset(ApiConfig.maxOffsetMinutes);
    }

    public ScheduleEntry(String campaign, int zoneId, String adType, String medium, int hours, int mins, int day) {
        setCampaign(campaign);
        setZoneId(zoneId);
        setAdType(adType);
        setMedium(medium);
        // Day is set before hours and minutes so that their carries add to it instead of being
        // overwritten.
        setDay(day);
        setHours(hours);
        setMins(mins);
        setRandomOffset(ApiConfig.maxOffsetMinutes);
    }

    public static long insertSchedule(final Context context, ScheduleEntry entry) {
        return ScheduleListDao.insertSchedule(context, entry);
    }

    public static List<ScheduleEntry> loadAllSchedules(final Context context) {
        return ScheduleListDao.getAllSchedules(context);
    }

    public static List<ScheduleEntry> loadSchedules(final Context context, String campaign, int zoneId) {
        return ScheduleListDao.getSchedulesForCampaign(context, campaign, zoneId);
    }

    public static boolean deleteSchedule(final Context context, ScheduleEntry entry) {
        return ScheduleListDao.deleteSchedule(context, entry);
    }

    public long getScheduleId() {
        return scheduleId;
    }

    public void setTimeStamp(Calendar timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setCampaign(String campaign) {
        this.campaign = campaign;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getCampaign() {
        return campaign;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    /**
     * Whole days carry into the day: setHours(50) adds 2 to the day and keeps 2. Negative values
     * carry nothing and stay negative.
     */
    public void setHours(int hours) {
        int DayOffset = hours / 24;
        if (DayOffset > 0) {
            setDay(DayOffset + getDay());
        }
        this.hours = hours % 24;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    /**
     * Whole hours carry through setHours: with hours at 23, setMins(135) sets hours to 25, which
     * adds a day, leaving hours 1 and minutes 15.
     */
    public void setMins(int mins) {
        int hrOffset = mins / 60;
        if (hrOffset > 0) {
            setHours(hrOffset + getHours());
        }
        this.mins = mins % 60;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getAdType() {
        return adType;
    }

    /**
     * Parses text in "dd-MM-yyyy HH:mm" form with the US locale. On a parse failure the stack
     * trace is printed and the timestamp becomes the current time.
     */
    public void setTimeStampText(String timeStamp) {
        Calendar time = Calendar.getInstance(Locale.US);
        try {
            time.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US).parse(timeStamp));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.timeStamp = time;
    }

    public String getMedium() {
        return medium;
    }

    public void setRandomOffset(int randomOffset) {
        this.randomOffset = randomOffset;
    }

    public int getHours() {
        return hours;
    }

    public int getMins() {
        return mins;
    }

    public int getDay() {
        return day;
    }

    public Calendar getTimeStamp() {
        return timeStamp;
    }

    public int getRandomOffset() {
        return randomOffset;
    }

    public void setDay(int day) {
        this.day = day;
    }

    @Override
    public String toString() {
        return "ScheduleList [id=" + scheduleId + ", campaign=" + campaign + ", zoneId=" + zoneId + ", adType=" + adType + ", medium=" + medium
                + ", hours=" + hours + ", mins=" + mins + ", day=" + day + ", randomOffset=" + randomOffset + ", timeStamp=" + timeStamp + "]";
    }

}
