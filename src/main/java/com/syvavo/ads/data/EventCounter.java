/*
 * Keeps a per-name event count through EventDao. increment looks the event up, then either bumps
 * the stored count and last time and writes the record back, or inserts a new record.
 */
package com.syvavo.ads.data;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.storage.EventDao;

import java.util.Calendar;

public class EventCounter {
    private String eventName;
    private int count;
    private long lastTime;

    /**
     * Returns the new count: 1 when the event is inserted, otherwise the stored count plus 1, which
     * is stored with the last time through updateEvent.
     */
    public static int increment(Context context, String event) {
        // A null lookup is treated as a new event and goes to insertEvent.
        EventCounter eventCounter = findEvent(context, event);
        int count = 0;
        if (eventCounter != null) {
            count = eventCounter.getCount() + 1;
            eventCounter.setCount(count);
            // The last time is wall-clock epoch milliseconds; the insert path sets no time here.
            eventCounter.setLastTime(Calendar.getInstance().getTimeInMillis());
            EventDao.updateEvent(context, eventCounter);
            Log.v("Increment Count", event);
        } else {
            insertEvent(context, event);
            Log.v("Insert Event", event);
            count = 1;
        }
        return count;
    }

    /**
     * The stored fields are left to EventDao.recordEvent, while increment reports 1 for the
     * inserted event.
     */
    public static void insertEvent(Context context, String eventName) {
        EventDao.recordEvent(context, eventName);
    }

    public static EventCounter findEvent(Context context, String eventName) {
        return EventDao.getEvent(context, eventName);
    }

    public String getEventName() {
        return eventName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public int getCount() {
        return count;
    }

    public long getLastTime() {
        return lastTime;
    }
}
