package com.syvavo.ads.data;

import android.content.Context;

import com.syvavo.ads.storage.ScheduleDao;

import java.io.Serializable;
import java.util.List;

/**
 * Schedule model class to store the scheduling information of a given ad.
 */
public class Schedule implements Serializable {

	protected String campaign;
	protected int zoneId;
	protected String adType;
	protected String type;
	protected int day;
	protected int time;
	protected boolean isActive;

	/**
	 * Empty constructor.
	 */
	public Schedule() {
	}

	/**
	 * Constructor
	 * 
	 * @param campaign the campaign identifier
	 * @param zoneId the target zone identifier
	 * @param adType the ad type to fetch
	 * @param type the schedule type
	 * @param day the day to schedule the ad
	 * @param time the time to schedule the ad
	 * @param isActive true if set to active false otherwise
	 */
	public Schedule(String campaign, int zoneId, String adType, String type, int day, int time, boolean isActive) {
		setCampaign(campaign);
		setZoneId(zoneId);
		setAdType(adType);
		setType(type);
		setDay(day);
		setTime(time);
		setActive(isActive);
	}
	
	/**
	 * Get the schedule entries for the given campaign from peristence store.
	 * 
	 * @param context the context
	 * @param campaign the campaign
	 * @return the list of schedules
	 */
	public static List<Schedule> loadSchedules(Context context, String campaign){
		return ScheduleDao.getSchedulesForCampaign(context, campaign);
	}
	
	/**
	 * Clears all the schedule entries from persistence store.
	 * 
	 * @param context the context
	 */
	public static void clearSchedules(Context context){
		ScheduleDao.deleteAllSchedules(context);
	}
	
	/**
	 * Saves the given list of schedules to the persistence store.
	 * 
	 * @param context the context
	 * @param schedules the list of schedules to be saved
	 */
	public static void saveSchedules(Context context, List<Schedule> schedules){
		ScheduleDao.saveSchedules(context, schedules);
	}
	
	
	/**
	 * Gets the campaign name.
	 * 
	 * @return the campaign name
	 */
	public String getCampaign() {
		return campaign;
	}
	
	/**
	 * Set the zone id for the ad.
	 * 
	 * @param zoneId the zone id
	 */
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * Set the campaign for the ad.
	 * @param campaign the campaign
	 */
	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	/**
	 * Set the flag if the ad is active.
	 * 
	 * @param isActive true if active false otherwise
	 */
	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	/**
	 * Gets the zone id for the ad.
	 * 
	 * @return the zone id
	 */
	public int getZoneId() {
		return zoneId;
	}

	/**
	 * Sets the day from 1 to 7; any other value is stored as 7.
	 * 
	 * @param day the day of the week
	 */
	public void setDay(int day) {
		// Values outside 1 to 7, including 0 and negatives, are stored as 7, so a stored day is
		// always in that range.
		if(day > 0 && day <= 7){
			this.day = day;
		}else{
			this.day = 7;
		}
	}

	/**
	 * Set the ad type to be fetched.
	 * 
	 * @param adType the ad type
	 */
	public void setAdType(String adType) {
		this.adType = adType;
	}

	/**
	 * Get the type of the ads.
	 * 
	 * @return the ad type
	 */
	public String getAdType() {
		return adType;
	}

	/**
	 * Sets the time of the ad.
	 * 
	 * @param time the time of the ad
	 */
	public void setTime(int time) {
		this.time = time;
	}
	
	/**
	 * Sets the schedule type.
	 * 
	 * @param type the schedule type
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Gets the schedule type for this schedule entry.
	 * 
	 * @return the type of the schedule
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the day of the schedule.
	 * 
	 * @return the day
	 */
	public int getDay() {
		return day;
	}

	/**
	 * Gets the time for the schedule.
	 * 
	 * @return the time
	 */
	public int getTime() {
		return time;
	}

	/**
	 * Checks whether the entry is active.
	 * 
	 * @return true if active false otherwise
	 */
	public boolean isActive() {
		return isActive;
	}

	@Override
	public String toString() {
		return "Schedule [campaign=" + campaign + ", zoneId=" + zoneId
				+ ", adType=" + adType + ", type=" + type + ", day=" + day
				+ ", time=" + time + ", isActive=" + isActive + "]";
	}
	
}
