/*
 * Stores and reads campaign schedules in the schedule table. saveSchedules appends a list through
 * DatabaseHelper, and getSchedulesForCampaign filters by exact campaign in SQL. getActiveSchedules
 * returns the rows whose isActive is 1, and deleteAllSchedules clears the table. Both getters
 * return null instead of an empty list when no row matches.
 */
package com.syvavo.ads.storage;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.data.Schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDao extends DatabaseAccess {
	
	protected static String[] columns = { "_id", "campaign", "zoneId", "adType",
			"type", "day", "time", "isActive" };
	
	public static List<Schedule> getSchedulesForCampaign(Context context,String campaignName){
		List<Schedule> scheduleList = null;
		// A null or empty name returns null without opening the database.
		if (campaignName != null && !campaignName.equalsIgnoreCase("")) {
			ensureOpen(context);
			String[] selectionArgs = {campaignName };
			Cursor cursor = database.query("schedule", columns,
					"campaign=?",selectionArgs, null, null, null);
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Schedule schedule = new Schedule();
				schedule.setCampaign(cursor.getString(cursor.getColumnIndex("campaign")));
				schedule.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
				schedule.setAdType(cursor.getString(cursor.getColumnIndex("adType")));
				schedule.setType(cursor.getString(cursor.getColumnIndex("type")));
				schedule.setDay(cursor.getInt(cursor.getColumnIndex("day")));
				schedule.setTime(cursor.getInt(cursor.getColumnIndex("time")));
				// Any positive stored value reads as active.
				schedule.setActive(cursor.getInt(cursor.getColumnIndex("isActive")) > 0);
				if (scheduleList == null) {
					scheduleList = new ArrayList<Schedule>();
				}
				scheduleList.add(schedule);
				cursor.moveToNext();
			}
			cursor.close();
		}
		return scheduleList;
	}
	public static void saveSchedules(Context context,List<Schedule> list){
		// A null or empty list writes nothing and never opens the database.
		if (list != null && list.size() > 0) {
			ensureOpen(context);
			DatabaseHelper.insertSchedules(database, list);
			endAccess();
		}
	}
	public static List<Schedule> getActiveSchedules(Context context) {
		List<Schedule> scheduleList = null;
		ensureOpen(context);
		Cursor cursor = database.query("schedule", columns,
				"isActive = 1",null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Schedule schedule = new Schedule();
			schedule.setCampaign(cursor.getString(cursor.getColumnIndex("campaign")));
			schedule.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
			schedule.setAdType(cursor.getString(cursor.getColumnIndex("adType")));
			schedule.setType(cursor.getString(cursor.getColumnIndex("type")));
			schedule.setDay(cursor.getInt(cursor.getColumnIndex("day")));
			schedule.setTime(cursor.getInt(cursor.getColumnIndex("time")));
			schedule.setActive(cursor.getInt(cursor.getColumnIndex("isActive")) >0);
			if (scheduleList == null) {
				scheduleList = new ArrayList<Schedule>();
			}
			scheduleList.add(schedule);
			cursor.moveToNext();
		}
		cursor.close();
		return scheduleList;
	}
	
	public static void deleteAllSchedules(Context context){
		ensureOpen(context);
		// The where clause "1" is always true, so every row is deleted and rows holds the count
		// removed.
		int rows = database.delete("schedule", "1", null);
		Log.v("All Schedules deleted", ""+rows);
	}
	

}
