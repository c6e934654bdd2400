/*
 * Keeps individual scheduled showings in the scheduleList table; each has a campaign, zone, medium
 * and a timeToShow text timestamp. insertSchedule writes one entry through DatabaseHelper, and the
 * getters rebuild ScheduleEntry objects together with their row _id. deleteSchedule removes a
 * single row by that _id, so an entry needs the id of its stored row before it can be deleted.
 * Getters return null when no row matches.
 */
package com.syvavo.ads.storage;

import android.content.Context;
import android.database.Cursor;

import com.syvavo.ads.schedule.ScheduleEntry;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListDao extends DatabaseAccess{
	
	protected static String[] columns = { "_id", "campaign", "medium", "zoneId", "adType",
			"hours", "mins", "day", "randomOffset", "timeToShow" };
		
	/**
	 * Returns the new row id, or -1 for a null entry or a failed insert.
	 */
	public static synchronized long insertSchedule(Context context, ScheduleEntry entry){
		ensureOpen(context);
		long value = DatabaseHelper.insertScheduleItem(database, entry);
		endAccess();
		return value;
		
	}
	public static List<ScheduleEntry> getSchedulesForCampaign(Context context, String campaignName,int zoneId){
		List<ScheduleEntry> scheduleList = null;
		ensureOpen(context);
		// zoneId is passed as text, and the INTEGER column's affinity converts it before
		// comparing, so 12 matches "12".
		String[] selectionArgs = {campaignName, Integer.toString(zoneId)};
		Cursor cursor = database.query("scheduleList", columns,
				"campaign = ? AND zoneId = ?",selectionArgs, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ScheduleEntry entry = new ScheduleEntry();
			// The row id is copied onto the entry because deleteSchedule selects its row by this
			// value.
			entry.setScheduleId(cursor.getInt(cursor.getColumnIndex("_id")));
			entry.setCampaign(cursor.getString(cursor.getColumnIndex("campaign")));
			entry.setMedium(cursor.getString(cursor.getColumnIndex("medium")));
			entry.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
			entry.setAdType(cursor.getString(cursor.getColumnIndex("adType")));
			entry.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			entry.setHours(cursor.getInt(cursor.getColumnIndex("hours")));
			entry.setMins(cursor.getInt(cursor.getColumnIndex("mins")));
			entry.setRandomOffset(cursor.getInt(cursor.getColumnIndex("randomOffset")));
			// timeToShow comes back as the formatted text that insertScheduleItem wrote, not as a
			// Calendar.
			entry.setTimeStampText(cursor.getString(cursor.getColumnIndex("timeToShow")));
			if (scheduleList == null) {
				scheduleList = new ArrayList<ScheduleEntry>();
			}
			scheduleList.add(entry);
			cursor.moveToNext();
		}
		cursor.close();
		return scheduleList;
	}
	public static synchronized boolean deleteSchedule(Context context, ScheduleEntry entry) {
		boolean result = false; 
		ensureOpen(context);
		// An id that matches no row deletes nothing, and result stays false.
		String[] selectionArgs = {Long.toString(entry.getScheduleId())};
		int delete = database.delete("scheduleList", "_id = ?" , selectionArgs );
		if(delete > 0)
			result = true;
		return result;
	}
	/**
	 * Returns every row in whatever order SQLite yields them, since no ordering is requested, or
	 * null when the table is empty.
	 */
	public static List<ScheduleEntry> getAllSchedules(Context context){
		List<ScheduleEntry> scheduleList = null;
		ensureOpen(context);
		Cursor cursor = database.query("scheduleList", columns,null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ScheduleEntry entry = new ScheduleEntry();
			entry.setScheduleId(cursor.getInt(cursor.getColumnIndex("_id")));
			entry.setCampaign(cursor.getString(cursor.getColumnIndex("campaign")));
			entry.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
			entry.setMedium(cursor.getString(cursor.getColumnIndex("medium")));
			entry.setAdType(cursor.getString(cursor.getColumnIndex("adType")));
			entry.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			entry.setHours(cursor.getInt(cursor.getColumnIndex("hours")));
			entry.setMins(cursor.getInt(cursor.getColumnIndex("mins")));
			entry.setRandomOffset(cursor.getInt(cursor.getColumnIndex("randomOffset")));
			entry.setTimeStampText(cursor.getString(cursor.getColumnIndex("timeToShow")));
			if (scheduleList == null) {
				scheduleList = new ArrayList<ScheduleEntry>();
			}
			scheduleList.add(entry);
			
			cursor.moveToNext();
		}
		cursor.close();
		return scheduleList;
		
	}
	
}
