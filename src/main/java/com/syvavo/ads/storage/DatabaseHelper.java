/*
 * Defines the five-table SQLite schema and static insert helpers that turn model objects into rows
 * of the rules, scheduleList, schedule and event tables. The DAO classes pass in the shared
 * writable database, so these helpers never open or close it themselves. Each single insert
 * returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. The list
 * variants report only the outcome of their final insert.
 */
package com.syvavo.ads.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.syvavo.ads.data.Rule;
import com.syvavo.ads.data.Schedule;
import com.syvavo.ads.schedule.ScheduleEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "happ_ads_master.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
	 * onUpgrade rebuilds the schema only when the old version is 1, 2 or 3.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * Helper constructor
	 */
	public DatabaseHelper(Context context) {
		// The null factory selects default cursors. SQLiteOpenHelper opens or creates the file
		// only on the first getWritableDatabase call, and runs onCreate or onUpgrade at that
		// point.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Inserts the rule into database
	 */
	public static long insertRule(SQLiteDatabase db, Rule rule) {
		// -1 is the same value SQLiteDatabase.insert returns on failure, so a null rule looks like
		// a failed insert to every caller.
		long value = -1;
		if (rule != null) {
			ContentValues values = new ContentValues();
			values.put("campaign", rule.getCampaign());
			values.put("delayHour", rule.getDelayHour());
			values.put("delayDay", rule.getDelayDay());
			values.put("delayType", rule.getDelayType());
			values.put("zoneId", rule.getZoneId());
			values.put("adType", rule.getAdType());
			values.put("thresholdType", rule.getThresholdType());
			values.put("thresholdValue", rule.getThresholdValue());
			values.put("event", rule.getEventName());
			// Booleans are stored as 1 or 0; RuleDao reads any value above zero back as true.
			values.put("isExecuted", rule.isExecuted() ? 1 : 0);
			value = db.insert("rules", null, values);
		}
		return value;
	}

	public static long insertScheduleItem(SQLiteDatabase db, ScheduleEntry entry) {
		long value = -1;
		if(entry != null){
			ContentValues values = new ContentValues();
			values.put("campaign", entry.getCampaign());
			values.put("medium", entry.getMedium());
			values.put("zoneId", entry.getZoneId());
			values.put("adType", entry.getAdType());
			values.put("hours", entry.getHours());
			values.put("mins", entry.getMins());
			values.put("day", entry.getDay());
			values.put("randomOffset", entry.getRandomOffset());
			
			// A fixed locale keeps the text independent of the device locale, and the pattern
			// drops seconds and milliseconds from the stored time.
			final SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
			// The entry must carry a timestamp, because a null Calendar throws on getTime here.
			Calendar timeStamp = entry.getTimeStamp();
			String date =format.format(timeStamp.getTime());
			
			values.put("timeToShow", date);
			value = db.insert("scheduleList", null, values);
		}
		return value;
	}

	/**
	 * Inserts an event counter held in db
	 */
	public static long insertEvent(SQLiteDatabase db, String event) {
		ContentValues values = new ContentValues();
		values.put("name", event);
		// A new counter starts at 1. Because name is UNIQUE, inserting a name that already has a
		// row fails and returns -1 instead of resetting the count.
		values.put("count", 1);
		// The time is stored as epoch milliseconds from the current clock.
		values.put("time", Calendar.getInstance().getTimeInMillis());
		return db.insert("event", null, values);
	}


	/**
	 * Inserts every rule of the supplied list
	 * 
	 * @return true if the last insert succeeded
	 */
	public static boolean insertRules(SQLiteDatabase db, List<Rule> ruleList) {
		// An empty or null list returns false. So does a list whose last element is null, since
		// insertRule yields -1 for null.
		long value = -1;
		if (ruleList != null && ruleList.size() > 0) {
			for (Rule rule : ruleList) {
				value = insertRule(db, rule);
			}
		}
		return value != -1;
	}
	


	/**
	 * Add schedules into db
	 * 
	 * @return true if the last insert succeeded
	 */
	public static boolean insertSchedules(SQLiteDatabase db, List<Schedule> list) {
		boolean result = false;
		long value = -1;
		if (list != null && list.size() > 0) {
			// Elements are not null-checked here, unlike insertRule, so a null Schedule throws.
			for (Schedule schedule : list) {
				ContentValues values = new ContentValues();
				values.put("campaign", schedule.getCampaign());
				values.put("zoneId", schedule.getZoneId());
				values.put("adType", schedule.getAdType());
				values.put("type", schedule.getType());
				values.put("day", schedule.getDay());
				values.put("time", schedule.getTime());
				values.put("isActive", schedule.isActive() ? 1 : 0);
				value = db.insert("schedule", null, values);
			}
		}
		result = value != -1;
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// campaign, delayType and zoneId are NOT NULL, so a rule lacking any of them makes insert
		// return -1.
		db.execSQL("CREATE TABLE rules (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign TEXT NOT NULL, " +
				"delayHour INTEGER, delayDay INTEGER, delayType TEXT NOT NULL, adType TEXT, zoneId INTEGER NOT NULL, " +
				"thresholdType INTEGER, thresholdValue INTEGER, event TEXT, isExecuted INTEGER NOT NULL )");
		
		// The UNIQUE name column allows at most one counter row per exact event name.
		db.execSQL("CREATE TABLE event (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, count INTEGER, time INTEGER )");
		
		db.execSQL("CREATE TABLE schedule (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign TEXT NOT NULL, zoneId INTEGER NOT NULL, " +
				"adType TEXT NOT NULL, type TEXT NOT NULL, day INTEGER NOT NULL, time INTEGER, isActive INTEGER NOT NULL )");
		
		db.execSQL("CREATE TABLE scheduleList (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign TEXT NOT NULL, medium TEXT NOT NULL, " +
				"zoneId INTEGER NOT NULL, adType TEXT NOT NULL, hours INTEGER, mins INTEGER NOT NULL," +
				" day INTEGER NOT NULL, randomOffset INTEGER NOT NULL, timeToShow TEXT NOT NULL )");
		
		db.execSQL("CREATE TABLE timeTracking (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE NOT NULL, " +
				"trackCount INTEGER NOT NULL, totalTime INTEGER NOT NULL, timeLastStart INTEGER NOT NULL," +
				" tresholdTime INTEGER NOT NULL, timeLastSent INTEGER NOT NULL )");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Old versions 1 to 3 drop all five tables and recreate them, which discards every stored
		// rule, schedule, counter and tracking row; any other old version keeps its data
		// untouched.
		if(oldVersion == 1 || oldVersion == 2 || oldVersion == 3) {
			db.execSQL("drop table if exists rules;");
			db.execSQL("drop table if exists schedule;");
			db.execSQL("drop table if exists scheduleList;");
			db.execSQL("drop table if exists event;");
			db.execSQL("drop table if exists timeTracking;");
			
			onCreate(db);
		}
	}
}
