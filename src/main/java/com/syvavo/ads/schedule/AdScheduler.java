/*
 * Turns stored campaign schedules and event-driven rules into one-shot alarms that broadcast a
 * trigger intent back to this app's package, and dispatches ads whose stored time has already
 * passed. initSchedules and rescheduleAll feed entries into scheduleEntry. scheduleEntry either
 * computes a fire time from a rule's delay and the last matching event, or reuses the entry
 * already stored for the same campaign and zone. scheduleOnDate stores new entries and setAlarm
 * arms them. Stored entries, read and written through ScheduleEntry, are the shared state, and
 * each alarm's request code is the entry's stored schedule id. The synchronized methods all lock
 * the AdScheduler class, so they run one at a time.
 */
package com.syvavo.ads.schedule;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.data.EventCounter;
import com.syvavo.ads.data.Rule;
import com.syvavo.ads.data.Schedule;
import com.syvavo.ads.storage.DelayMode;
import com.syvavo.ads.storage.ScheduleDao;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class AdScheduler {
    /**
     * Builds the broadcast that each alarm fires; isScheduled is always true here, and setPackage
     * limits delivery to this app. cancelAllAlarms builds the same action and package, which is
     * what lets its pending intents match these.
     */
    private static Intent buildTriggerIntent(Context context, String campaign, String medium, int zoneId, String adType, boolean isWeekly) {
        String targetPackage = context.getPackageName();
        return new Intent("com.syvavo.ads.event.Trigger")
                .setPackage(targetPackage)
                .putExtra("campaign", campaign)
                .putExtra("medium", medium)
                .putExtra("zoneId", zoneId)
                .putExtra("adType", adType)
                .putExtra("isWeekly", isWeekly)
                .putExtra("isScheduled", true);
    }

    private static String ruleKey(final Rule rule) {
        String medium = rule.getAdType();
        int hrs = rule.getDelayHour() / 60;
        int mins = rule.getDelayHour() % 60;
        if (rule.getDelayHour() > 0 || rule.getDelayDay() > 0) {
            medium += "-Day" + rule.getDelayDay() + "@" + String.format(Locale.US, "%02d.%02d", hrs, mins);
        }
        medium += "-" + rule.getThresholdType() + "-" + rule.getThresholdValue() + "-" + rule.getEventName();
        return medium;
    }

    /**
     * Builds the medium string for a schedule. Day values 1 to 7 follow Calendar.SUNDAY to
     * Calendar.SATURDAY, and any other value adds no day name. A non-negative time is read as
     * minutes, so ad type "video", type "weekly", day 2 and time 570 give
     * "video-weekly-MONDAY@09:30"; a negative time leaves the "@" part off.
     */
    private static String scheduleKey(final Schedule schedule) {
        String medium = schedule.getAdType() + "-" + schedule.getType() + "-";
        switch (schedule.getDay()) {
            case 1:
                medium += "SUNDAY";
                break;
            case 2:
                medium += "MONDAY";
                break;
            case 3:
                medium += "TUESDAY";
                break;
            case 4:
                medium += "WEDNESDAY";
                break;
            case 5:
                medium += "THURSDAY";
                break;
            case 6:
                medium += "FRIDAY";
                break;
            case 7:
                medium += "SATURDAY";
                break;
        }

        if (schedule.getTime() >= 0) {
            int hrs = schedule.getTime() / 60;
            int mins = schedule.getTime() % 60;
            medium += "@" + String.format(Locale.US, "%02d:%02d", hrs, mins);
        }
        return medium;
    }

    /**
     * Arms an alarm for each active schedule. Passing isWeekly true to scheduleEntry skips the
     * rule lookup, and the medium is the schedule key, so the schedule itself fixes the timing.
     */
    public synchronized static void initSchedules(final Context context) {
        List<Schedule> schedules = ScheduleDao.getActiveSchedules(context);
        if (schedules == null || schedules.size() <= 0) return;

        for (Schedule schedule : schedules) {
            int day = schedule.getDay();
            int hours = (int) (schedule.getTime() / (float) (60 * 60 * 1000));
            int mins = (int) (schedule.getTime() % (float) (60 * 60 * 1000));
            if (schedule.getType().equalsIgnoreCase("daily")) {
                day = Calendar.getInstance().get(Calendar.DATE);
            }

            ScheduleEntry entry = new ScheduleEntry(schedule.getCampaign(),
                    schedule.getZoneId(),
                    schedule.getAdType(),
                    scheduleKey(schedule),
                    hours,
                    mins,
                    day);
            scheduleEntry(context, entry, true, false);

            Log.v("Init active schedules", schedule.toString() + "");
        }
    }

    /**
     * A zone id of -1 counts as missing ad details, as does a null or empty ad type or medium.
     */
    private synchronized static void dispatchAd(Context context, ScheduleEntry entry) {
        // full ad details present: dispatch directly, otherwise fall back to campaign and medium only
        if (entry.getZoneId() != -1 && entry.getAdType() != null &&
                !entry.getAdType().equalsIgnoreCase("") && entry.getMedium() != null && !entry.getMedium().equalsIgnoreCase("")) {

            Log.v("Dispatching Ad",
                    "Campaign=" + entry.getCampaign() + " Action=" + entry.getAdType() + " ZoneId=" + entry.getZoneId() + " Medium=" + entry.getMedium());

            AdDispatcher.handleAd(context, entry.getCampaign(), entry.getAdType(), entry.getZoneId(), entry.getMedium());
        } else {
            Log.v("Handling Ad", "Campaign=" + entry.getCampaign());

            AdDispatcher.sendTriggers(context, entry.getCampaign(), entry.getMedium());
        }
    }

    /**
     * Turns the entry's hours and minutes into an absolute timestamp, stores the entry and arms
     * its alarm. A non-empty altMedium replaces the entry's medium first. The target starts as now
     * with the entry's hour and minute applied; seconds stay as they are now, and zero hours or
     * minutes leave the current hour or minute in place.
     */
    private synchronized static void scheduleOnDate(final Context context, final ScheduleEntry entry, final Calendar currentRefDate, final String altMedium, final boolean isWeekly) {
        if (altMedium != null && !altMedium.equalsIgnoreCase("")) {
            entry.setMedium(altMedium);
        }

        Calendar newCal = Calendar.getInstance();
        // Setting the hour resets the minute, so an hour-only entry fires on the hour.
        if (entry.getHours() > 0) {
            newCal.set(Calendar.HOUR_OF_DAY, entry.getHours());
            newCal.set(Calendar.MINUTE, 0);
        }

        if (entry.getMins() > 0) {
            newCal.set(Calendar.MINUTE, entry.getMins());
        }

        int dayDifference = 0;
        Calendar currCalendar = Calendar.getInstance();
        // Weekly: counts days until the entry's day, which here holds a Calendar.DAY_OF_WEEK
        // value. Only the first stored schedule for the campaign is consulted.
        if (isWeekly) {
            List<Schedule> schedules = ScheduleDao.getSchedulesForCampaign(context, entry.getCampaign());
            if (schedules != null && schedules.size() > 0) {
                Schedule schedule = schedules.get(0);
                if (schedule.getType().equalsIgnoreCase("weekly")) {
                    int dayToday = currCalendar.get(Calendar.DAY_OF_WEEK);
                    dayDifference = entry.getDay() - dayToday;
                    // Example: today Thursday (5) and target Monday (2) give -3, so 4 days ahead;
                    // the same weekday with the target time already gone gives 7.
                    if (dayDifference < 0 || (dayDifference == 0 && currCalendar.after(newCal))) {
                        dayDifference += 7;
                    }
                }

                if (schedule.getType().equalsIgnoreCase("daily")) {
                    // A daily time already gone today moves to tomorrow; otherwise it stays today.
                    if (currCalendar.after(newCal)) dayDifference = 1;
                }
            }
        } else {
            // Rounds the distance from today's target time to the reference date to whole days, so
            // a reference after midnight lands on its own date.
            dayDifference = Math.round((currentRefDate.getTimeInMillis() - newCal.getTimeInMillis()) / (float) (1000 * 60 * 60 * 24));

            // A reference on or before today's target fires today, unless the target is more than
            // one minute in the past, in which case nothing is stored. Example: with no rule delay
            // both calendars are now, the difference rounds to 0, diffMin is near 0, and the alarm
            // fires at once.
            if (dayDifference <= 0) {
                float diffMin = (currCalendar.getTimeInMillis() - newCal.getTimeInMillis()) / (1000f * 60);
                if (currCalendar.after(newCal) && diffMin > 1) {
                    Log.v("Rule", "Time past already");
                    return;
                }
                dayDifference = 0;
            }
        }

        // Day, hours and minutes are cleared once folded into the timestamp; setHours(0) and
        // setMins(0) carry nothing.
        newCal.add(Calendar.DATE, dayDifference);
        entry.setTimeStamp(newCal);
        entry.setDay(0);
        entry.setHours(0);
        entry.setMins(0);

        // The id returned by the insert becomes the pending intent's request code, so it must be
        // set before setAlarm.
        final long id = ScheduleEntry.insertSchedule(context, entry);

        Log.v("Scheduled for future", "" + id);
        entry.setScheduleId(id);
        setAlarm(context, entry, isWeekly);
    }

    /**
     * Arms a one-shot alarm for the entry's timestamp plus the offset ApiConfig derives from the
     * entry's random offset value. A timestamp in the past counts as zero delay, so overdue
     * entries fire as soon as the alarm is set.
     */
    private synchronized static void setAlarm(final Context context, final ScheduleEntry entry, final boolean isWeekly) {
        int randomOffSet = entry.getRandomOffset();
        Calendar currCalendar = Calendar.getInstance(Locale.US);

        long diff = entry.getTimeStamp().getTimeInMillis() - currCalendar.getTimeInMillis();
        if (diff < 0) diff = 0;
        long delayMillis = (diff + ApiConfig.randomOffsetMillis(randomOffSet));

        Intent intent = buildTriggerIntent(context, entry.getCampaign(), entry.getMedium(), entry.getZoneId(), entry.getAdType(), isWeekly);
        // The request code is the schedule id cast to int. FLAG_UPDATE_CURRENT makes a second call
        // for the same id replace the extras of the existing pending intent, and AlarmManager.set
        // replaces the alarm already set for a matching pending intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) entry.getScheduleId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        android.app.AlarmManager alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The wall-clock difference is moved onto the elapsed-realtime clock, so later changes to
        // the device clock do not shift the alarm. The non-wakeup type means a sleeping device
        // delivers it on its next wake.
        alarmManager.set(android.app.AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delayMillis, pendingIntent);
        Log.v("Scheduled", "In secs" + delayMillis + "r" + entry.getScheduleId());
    }

    /**
     * Schedules one entry. The rule path runs only for a fresh entry: reset false, no day, hours,
     * minutes or medium, and isWeekly false. After that, an entry already stored for the same
     * campaign and zone takes precedence over the one passed in; only when none is stored does
     * scheduleOnDate store the new entry.
     */
    public synchronized static void scheduleEntry(final Context context, final ScheduleEntry entry, boolean isWeekly, boolean reset) {
        try {
            // initialize currRefDate to today's calendar instance and update if needed from the rule's delay
            Calendar currCalendar = Calendar.getInstance(Locale.US);
            Calendar currentRefDate = Calendar.getInstance(Locale.US);
            String altMedium = entry.getMedium();

            if (!reset && entry.getDay() <= 0 && entry.getHours() <= 0 && entry.getMins() <= 0 && (altMedium == null || altMedium.equalsIgnoreCase("")) && !isWeekly) {
                List<Rule> rules = Rule.loadRules(context, entry.getCampaign());
                if (rules != null && rules.size() > 0) {
                    for (Rule rule : rules) {
                        // Only the first rule whose zone id matches is applied; the loop breaks
                        // after it.
                        if (rule != null && rule.getZoneId() == entry.getZoneId()) {
                            int delayDay = rule.getDelayDay();
                            int delayMins = rule.getDelayHour();

                            if (rule.getDelayType().equalsIgnoreCase(DelayMode.ABSOLUTE.name())) {
                                // In ABSOLUTE mode the delay is a time of day, so it is reduced by
                                // the current hour and clamped at 0. The reduced value only feeds the
                                // time-passed check below; the alarm time is the rule's own.
                                delayMins -= currCalendar.get(Calendar.HOUR_OF_DAY);
                                if (delayMins < 0) {
                                    delayMins = 0;
                                }
                            }

                            EventCounter eventCounter = EventCounter.findEvent(context, rule.getEventName());
                            // The delay runs from the last time this rule's event was counted, so
                            // the time since then is subtracted from it below.
                            long lastEventTime = eventCounter.getLastTime();

                            long timeFromLastEvent = currCalendar.getTimeInMillis() - lastEventTime;
                            boolean timePassed = false;

                            // A zero or negative gap, meaning an event at or after now, leaves the
                            // rule's full delay in place.
                            if (timeFromLastEvent > 0) {
                                int daysPassed = (int) (timeFromLastEvent / (float) (1000 * 60 * 60 * 24));
                                int remainderMillis = (int) (timeFromLastEvent % (float) (1000 * 60 * 60 * 24));
                                int minsPassed = (int) (remainderMillis / (float) (60 * 1000));

                                // Days are whole days, truncated, and minutes are the rest of the
                                // last partial day. Example: delayDay 3, a 120-minute delay and 1
                                // day 30 minutes since the event leave 2 days and 90 minutes.
                                if (daysPassed <= delayDay) {
                                    delayDay = delayDay - daysPassed;
                                } else {
                                    Log.v("Day passed", "" + delayDay);
                                    timePassed = true;
                                }

                                if (minsPassed <= delayMins) {
                                    delayMins = delayMins - minsPassed;
                                } else if (delayDay > 0) {
                                    // A remaining day covers the hours, e.g. 3 days 1 hour less 2
                                    // hours leaves 2 days 23 hours.
                                    delayDay--;
                                    delayMins = delayMins + 24 * 60 - minsPassed;
                                } else {
                                    Log.v("Hour passed", "" + delayMins);
                                    timePassed = true;
                                }
                            }

                            // Once the whole delay has elapsed since the event, the rule is not
                            // scheduled at all.
                            if (timePassed) return;

                            int hours = delayMins / 60;
                            int mins = delayMins % 60;

                            currentRefDate.add(Calendar.DATE, delayDay);
                            // Rule delay is either in ABSOLUTE (alarm time) or RELATIVE (offset) to current time
                            if (rule.getDelayType().equalsIgnoreCase(DelayMode.ABSOLUTE.name())) {
                                currentRefDate.set(Calendar.HOUR_OF_DAY, rule.getDelayHour() / 60);
                                currentRefDate.set(Calendar.MINUTE, rule.getDelayHour() % 60);
                            } else if (rule.getDelayType().equalsIgnoreCase(DelayMode.RELATIVE.name())) {
                                currentRefDate.add(Calendar.HOUR_OF_DAY, hours);
                                currentRefDate.add(Calendar.MINUTE, mins);
                                // A relative delay clears the random offset, so the alarm fires at
                                // the computed time.
                                entry.setRandomOffset(0);
                            }

                            // scheduleOnDate applies the hour and minute to its target. It ignores
                            // this day of month in the non-weekly path, where currentRefDate
                            // supplies the date.
                            entry.setDay(currentRefDate.get(Calendar.DATE));
                            entry.setHours(currentRefDate.get(Calendar.HOUR_OF_DAY));
                            entry.setMins(currentRefDate.get(Calendar.MINUTE));

                            // rule is active so replace medium with rule key
                            altMedium = ruleKey(rule);
                            entry.setMedium(altMedium);
                            break;
                        }
                    }
                }
            }

            // check schedule for campaign and zone if already inserted
            List<ScheduleEntry> schedules = ScheduleEntry.loadSchedules(context, entry.getCampaign(), entry.getZoneId());
            // Only the first stored entry for the campaign and zone is used.
            if (schedules != null && schedules.size() > 0) {
                final ScheduleEntry restoredEntry = schedules.get(0);
                if (restoredEntry == null) {
                    return;
                }
                Log.v("Restored Schedule", restoredEntry.toString());

                Calendar dateNow = Calendar.getInstance(Locale.US);
                Log.v("Date", dateNow.toString() + " " + dateNow.after(restoredEntry.getTimeStamp()));

                // Overdue: the ad is dispatched and its stored entry deleted. When a Schedule for
                // the same zone exists, the entry is moved forward and stored again, so the series
                // continues.
                if (dateNow.after(restoredEntry.getTimeStamp())) {
                    // Time has passed, dispatch the ad now
                    dispatchAd(context, restoredEntry);

                    Log.v("Schedule Passed", restoredEntry.toString());
                    ScheduleEntry.deleteSchedule(context, restoredEntry);
                    Log.v("Schedule removed", restoredEntry.toString());

                    Schedule scheduledTask = null;
                    List<Schedule> schedulesWeek = ScheduleDao.getSchedulesForCampaign(context, entry.getCampaign());
                    if (schedulesWeek != null && schedulesWeek.size() > 0) {
                        for (Schedule schedule : schedulesWeek) {
                            if (schedule.getZoneId() == entry.getZoneId()) {
                                scheduledTask = schedule;
                                // Finding a matching schedule makes the re-armed alarm carry
                                // isWeekly true, whatever the caller passed.
                                isWeekly = true;
                                break;
                            }
                        }
                    }

                    if (isWeekly && scheduledTask != null) {
                        Calendar timeStamp = restoredEntry.getTimeStamp();

                        if (scheduledTask.getType().equalsIgnoreCase("daily")) {
                            // The next time is computed from the old timestamp, not from now;
                            // daily adds one day.
                            timeStamp.add(Calendar.DATE, 1);
                        } else {
                            Calendar currCal = Calendar.getInstance(Locale.US);
                            int currDate = currCal.get(Calendar.DAY_OF_WEEK);

                            int dateDelta = (scheduledTask.getDay() - currDate);
                            // A target weekday not later than today moves a full week.
                            if (dateDelta <= 0) {
                                dateDelta = 7;
                            }
                            timeStamp.add(Calendar.DATE, dateDelta);
                        }

                        restoredEntry.setTimeStamp(timeStamp);

                        Log.v("Scheduling next schedule", restoredEntry.toString());
                        ScheduleEntry.insertSchedule(context, restoredEntry);
                        setAlarm(context, restoredEntry, isWeekly);
                    }

                    return;
                } else {
                    Log.v("Scheduled for future restore", "" + entry.getScheduleId());
                }

                // A stored entry still in the future is re-armed with its own timestamp and id;
                // the entry passed in is neither stored nor used.
                setAlarm(context, restoredEntry, isWeekly);
            } else {
                scheduleOnDate(context, entry, currentRefDate, altMedium, isWeekly);
            }
        } catch (Exception e) {
            Log.e("Something went wrong", "Oops");
        }
    }

    /**
     * Walks every stored entry and checks its campaign against the given rules, matched without
     * regard to case, and against Schedule.loadSchedules.
     */
    public static void removeStaleSchedules(final Context context, List<Rule> rules) {
        List<ScheduleEntry> schedules = ScheduleEntry.loadAllSchedules(context);
        if (schedules == null || schedules.size() <= 0) return;

        for (ScheduleEntry entry : schedules) {
            String campaign = entry.getCampaign();
            boolean removeEntry = false;
            if (rules != null && rules.size() > 0) {
                for (Rule rule : rules) {
                    if (rule.getCampaign().equalsIgnoreCase(campaign)) {
                        removeEntry = true;
                    }
                }
            }

            List<Schedule> schedulesToCheck = Schedule.loadSchedules(context, campaign);
            if (schedulesToCheck == null || schedulesToCheck.size() <= 0) {
                removeEntry = true;
            }

            if (!removeEntry && ScheduleEntry.deleteSchedule(context, entry)) {
                Log.v("Removed Schedule List", entry.toString());
            }
        }
    }

    /**
     * Replays every stored entry through scheduleEntry with reset true, which skips the rule
     * lookup. An entry found again for its own campaign and zone is dispatched if overdue and
     * re-armed otherwise. The isWeekly argument is true when the campaign has no schedules.
     */
    public synchronized static void rescheduleAll(final Context context) {
        List<ScheduleEntry> schedules = ScheduleEntry.loadAllSchedules(context);
        if (schedules == null || schedules.size() <= 0) return;

        for (ScheduleEntry entry : schedules) {
            List<Schedule> scheduleList = Schedule.loadSchedules(context, entry.getCampaign());
            boolean removeEntry = false;
            if (scheduleList == null || scheduleList.size() <= 0) {
                removeEntry = true;
            }

            scheduleEntry(context, entry, removeEntry, true);
            Log.v("Rescheduling", entry.toString());
        }
    }

    /**
     * Cancels the alarm of every stored entry without deleting the entries. Pending intents match
     * on action, package and request code but not on extras, so the rebuilt intent cancels the
     * alarm whatever isWeekly or medium it was set with.
     */
    public static void cancelAllAlarms(final Context context) {
        List<ScheduleEntry> schedules = ScheduleEntry.loadAllSchedules(context);
        if (schedules == null || schedules.size() <= 0) return;

        android.app.AlarmManager alarmManager = null;
        for (ScheduleEntry entry : schedules) {
            if (alarmManager == null) {
                // The alarm manager is fetched once, on the first entry.
                alarmManager = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }

            String targetPackage = context.getPackageName();
            Intent intent = new Intent("com.syvavo.ads.event.Trigger")
                    .setPackage(targetPackage)
                    .putExtra("campaign", entry.getCampaign())
                    .putExtra("medium", entry.getMedium())
                    .putExtra("zoneId", entry.getZoneId())
                    .putExtra("adType", entry.getAdType())
                    .putExtra("isWeekly", false)
                    .putExtra("isScheduled", true);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) entry.getScheduleId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);

            Log.v("Cancelled Alarm", entry.toString());
        }
    }
}
