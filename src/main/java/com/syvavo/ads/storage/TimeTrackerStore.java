/*
 * Reads and updates TimeTracker rows in the timeTracking table, matched by the tracker's key. Each
 * method calls ensureOpen, runs one query or update on the shared database, and calls endAccess
 * before returning.
 */
package com.syvavo.ads.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.tracking.TimeTracker;

public class TimeTrackerStore extends DatabaseAccess {
    /**
     * Reads look up each value by name with getColumnIndex, so the order of this array does not
     * affect them.
     */
    protected static String[] columns = {"_id", "key",
            "trackCount", "totalTime",
            "timeLastStart", "tresholdTime",
            "timeLastSent"};

    /**
     * Returns null when no row has the key; if several rows match, only the first is read.
     */
    public static TimeTracker loadTracker(Context context, String key) {
        TimeTracker timeTracker = null;
        ensureOpen(context);
        String selection = "key = ?";
        String[] selectionArgs = new String[]{key};
        Cursor cursor = database.query("timeTracking", columns, selection, selectionArgs, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            timeTracker = new TimeTracker(key);
            timeTracker.setNumTimesTracked(cursor.getInt(cursor.getColumnIndex("trackCount")));
            timeTracker.setTotalTime(cursor.getLong(cursor.getColumnIndex("totalTime")));
            timeTracker.setTimeStarted(cursor.getLong(cursor.getColumnIndex("timeLastStart")));
            timeTracker.setTimeThreshold(cursor.getLong(cursor.getColumnIndex("tresholdTime")));
            timeTracker.setTimeLastSent(cursor.getLong(cursor.getColumnIndex("timeLastSent")));
        }
        cursor.close();
        endAccess();

        return timeTracker;
    }

    /**
     * Only updates an existing row and never inserts one. It returns true only when exactly one
     * row had the key, so a tracker not yet stored gives false and is not saved.
     */
    public static boolean saveTracker(Context context, TimeTracker timeTracker) {
        ensureOpen(context);
        ContentValues values = new ContentValues();
        values.put("key", timeTracker.getKey());
        values.put("trackCount", timeTracker.getNumTimesTracked());
        values.put("totalTime", timeTracker.getTotalTime());
        values.put("timeLastStart", timeTracker.getTimeStarted());
        values.put("tresholdTime", timeTracker.getTimeThreshold());
        values.put("timeLastSent", timeTracker.getTimeLastSent());

        String whereArgs = "key = ?";
        String[] whereValues = new String[]{timeTracker.getKey()};
        Log.d("Time Tracker DB", "Update tracker" + timeTracker.getTotalTime());
        int rowsAffected = database.update("timeTracking", values, whereArgs, whereValues);
        endAccess();
        if (rowsAffected != 1) {
            return false;
        } else {
            return true;
        }
    }

}
