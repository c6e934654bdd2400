/*
 * Reads and writes per-event counters in the event table, one row per event name. recordEvent
 * creates a row with count 1, getEvent finds a row by a case-insensitive scan, and updateEvent
 * overwrites count and time for the exact name. Callers compute the new count themselves before
 * updating.
 */
package com.syvavo.ads.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syvavo.ads.data.EventCounter;

public class EventDao extends DatabaseAccess{

	protected static String[] columns = { "_id", "name", "count", "time" };

	/**
	 * Update counter on event
	 */
	public static int updateEvent(Context context, EventCounter event) {
		boolean updated = false;
		int count = -1;
		ensureOpen(context);
		ContentValues values = new ContentValues();
		values.put("count", event.getCount());
		values.put("time", event.getLastTime());
		// SQL equality here is case-sensitive, so a name that differs only in case is found by
		// getEvent but not updated here.
		String[] clause = { "" + event.getEventName() };
		// Rows are matched by exact name; an update touching zero rows is a failure.
		updated = database.update("event", values, "name=?", clause) > 0;
		endAccess();
		if (updated) {
			// Returns the caller's count on success and -1 when no row matched.
			count = event.getCount();
		}
		endAccess();
		return count;
	}

	public static EventCounter getEvent(Context context, String event) {
		EventCounter counter = null;
		ensureOpen(context);
		// Every row is fetched and compared in Java; the first case-insensitive match wins, and
		// null is returned when none matches.
		Cursor cursor = database.query("event", columns, null, null, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String name = cursor.getString(cursor.getColumnIndex("name"));
			if (name.equalsIgnoreCase(event)) {
				counter = new EventCounter();
				counter.setEventName(event);
				counter.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				counter.setLastTime(cursor.getLong(cursor
						.getColumnIndex("time")));
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		endAccess();
		return counter;
	}

	/**
	 * Record an event
	 */
	public static boolean recordEvent(Context context, String eventName) {
		ensureOpen(context);
		long id = DatabaseHelper.insertEvent(database, eventName);
		endAccess();
		return id != -1;
	}

}
