/*
 * Decides when to fetch ad config from the backend and schedules the next fetch with AlarmManager;
 * alarms come back through onReceive as a forced refresh. refreshConfig compares the last load
 * time in the config_loader_prefs store against the configured weekday and hour. When a fetch is
 * due, it posts ConfigUpdateRunnable to the main thread, which registers DefaultConfigUpdater with
 * UserInfo so that a ConfigDownloadTask runs fetchConfig. The static updateInProgress flag is set
 * when a networked refresh starts and cleared by finishLoading, which also calls every registered
 * listener. Both alarm sites use request code 4000 with FLAG_CANCEL_CURRENT, so a newly set alarm
 * replaces the pending one.
 */
package com.syvavo.ads.config2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;
import com.syvavo.ads.prefs.UserCreatedListener;
import com.syvavo.ads.prefs.UserInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ConfigLoader extends BroadcastReceiver {
    /**
     * Created on the first add and never pruned; the same listener may appear more than once.
     */
    private static List<ConfigListener> listeners;
    private static String currentConfigFile;
    /**
     * Created lazily as a DefaultConfigUpdater by refreshConfig and read by ConfigUpdateRunnable
     * in the same package.
     */
    static UserCreatedListener configUpdater;
    /**
     * Cached key for the retry in fetchConfig; it is filled from UserInfo on first use and never
     * set back to empty.
     */
    private static String userKey = "";
    /**
     * True from the start of a networked refreshConfig until finishLoading; while it is true,
     * addListener holds back its immediate callback.
     */
    public static boolean updateInProgress = false;

    /**
     * Ends a refresh, whether the refresh was skipped, ran through ConfigDownloadTask, or hit an
     * exception in fetchConfig.
     */
    public static void finishLoading(Context context) {
        updateInProgress = false;
        notifyListeners(context);
    }

    /**
     * day is a Calendar.DAY_OF_WEEK value (SUNDAY is 1) because refreshConfig compares it with
     * DAY_OF_WEEK; unlike setTimeToUpdate, it does not trigger a refresh.
     */
    public static void setDayToUpdate(Context context, int day) {
        SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                Context.MODE_PRIVATE);
        prefs.edit().putInt("day_to_update", day).commit();
    }

    /**
     * Sets a one-shot alarm after a random delay from
     * ApiConfig.randomOffsetMillis(additionalOffset), pushed back to the given hour today when
     * that hour is still ahead. Example: at 06:30 with hour 9, the delay gains 9,000,000 ms (2.5
     * h). At 10:00 with hour 9, or with any hour of 0 or less, only the random delay is used.
     */
    public static void scheduleUpdateAt(Context context, int hour, int additionalOffset) {
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.syvavo.ads.event.CONFIG_SCHEDULE");
        int timeToWait = ApiConfig.randomOffsetMillis(additionalOffset);
        if (hour > 0) {
            Calendar remoteTime = Calendar.getInstance();
            remoteTime.set(Calendar.HOUR_OF_DAY, hour);
            remoteTime.set(Calendar.MINUTE, 0);
            remoteTime.set(Calendar.SECOND, 0);
            remoteTime.set(Calendar.MILLISECOND, 0);
            long diff = remoteTime.getTimeInMillis() -
                    Calendar.getInstance().getTimeInMillis();
            if (diff > 0) {
                timeToWait = (int) (diff + timeToWait);
            }
        }
        // RTC alarms do not wake a sleeping device; they go off at the next wake-up after the set
        // time.
        manager.set(AlarmManager.RTC, System.currentTimeMillis() + timeToWait, PendingIntent
                .getBroadcast(context, 4000, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        Log.v("Config Update Scheduled via Push", "" + timeToWait);
    }

    /**
     * A listener added while no update runs is called at once and then again on every later
     * finishLoading. One added mid-update waits for that update to end. A null listener is
     * ignored.
     */
    public static void addListener(Context context, ConfigListener listener) {
        if (listener != null) {
            if (!updateInProgress) {
                listener.onConfigUpdated(context);
            }
            if (listeners == null) {
                listeners = new ArrayList<ConfigListener>();
            }
            listeners.add(listener);
        }
    }

    /**
     * commit writes synchronously, so the next comparison in fetchConfig sees the new name.
     */
    public static void setCurrentConfigFile(Context context, String configFile) {
        SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                Context.MODE_PRIVATE);
        prefs.edit().putString("current_config_file", configFile)
                .commit();
        currentConfigFile = configFile;
    }

    /**
     * forceUpdate skips the due check but still needs network.
     */
    public static void refreshConfig(Context context, boolean forceUpdate) {
        // Without network, the request goes to OfflineStore.markConfigRequested: updateInProgress
        // is left unchanged, no listener is notified and no alarm is set.
        if (NetworkUtils.isNetworkAvailable(context)) {
            updateInProgress = true;
            if (configUpdater == null) {
                configUpdater = new DefaultConfigUpdater();
            }
            SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                    Context.MODE_PRIVATE);

            // time is fixed at entry and reused for the due check and for the next alarm's delay.
            Calendar time = Calendar.getInstance();
            String currentTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS",
                    Locale.US).format(time.getTime());
            Calendar remoteTime = Calendar.getInstance();
            // Times are stored as dd-MM-yyyy HH:mm:ss.SSS in Locale.US. An empty value marks the
            // first load, and the current time is used in its place.
            String lastLoadTime = prefs.getString("last_config_load_time", "");
            boolean isFirstLoad = false;
            if (lastLoadTime.equalsIgnoreCase("")) {
                isFirstLoad = true;
                lastLoadTime = currentTime;
            }
            // On a parse failure, remoteTime keeps the current time and the method carries on.
            try {
                remoteTime.setTime(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS",
                        Locale.US).parse(lastLoadTime));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // diffDays counts forward from the last load's weekday to the update weekday, in 0..6.
            // Example: last load on Friday (6) with update day Monday (2) gives 2 - 6 = -4, plus 7
            // = 3 days.
            int lastLoadDay = remoteTime.get(Calendar.DAY_OF_WEEK);
            int day = getDayToUpdate(context);
            int diffDays = day - lastLoadDay;
            if (diffDays < 0) {
                diffDays = 7 + diffDays;
            }

            // futureTime becomes the update slot: that day at the configured hour, with minutes,
            // seconds and milliseconds zeroed.
            Calendar futureTime = Calendar.getInstance();
            futureTime.setTime(remoteTime.getTime());
            futureTime.add(Calendar.DATE, diffDays);
            futureTime.set(Calendar.HOUR_OF_DAY, getTimeToUpdate(context));
            futureTime.set(Calendar.MINUTE, 0);
            futureTime.set(Calendar.SECOND, 0);
            futureTime.set(Calendar.MILLISECOND, 0);
            // When diffDays is 0 and the last load was after the update hour, the slot is a week on.
            if (!futureTime.after(remoteTime)) {
                futureTime.add(Calendar.DATE, 7);
            }
            // Due only when the slot falls after the last load and now is already past it.
            boolean isTimeForUpdate = futureTime.after(remoteTime) && time.after(futureTime);
            boolean shouldUpdate;
            // A first load is always due; otherwise the slot must already have passed.
            if (!isFirstLoad && !isTimeForUpdate) {
                shouldUpdate = false;
            } else {
                shouldUpdate = true;
            }
            Log.v("Is Time for update", isFirstLoad + " " + isTimeForUpdate);
            // When skipped, finishLoading runs right away, so updateInProgress is cleared and
            // listeners are told.
            if (!shouldUpdate && !forceUpdate) {
                finishLoading(context);
            } else {
                // The download runs later: the runnable registers configUpdater with UserInfo, and
                // ConfigDownloadTask ends with finishLoading. The load time is written now, when
                // the download is requested, not when it completes.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new ConfigUpdateRunnable(context));
                currentTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS",
                        Locale.US).format(Calendar.getInstance().getTime());
                Log.v("Time saved", currentTime);
                SharedPreferences configPrefs =
                        context.getSharedPreferences("config_loader_prefs", Context.MODE_PRIVATE);
                configPrefs.edit().putString("last_config_load_time", currentTime).commit();
            }

            // Weekly scheduling is on unless setUpdateWeekly(false) has been stored.
            if (isUpdateWeekly(context)) {
                // A negative delay means the slot has already passed, so the next slot is counted
                // from today instead.
                long nextConfigUpdate = futureTime.getTimeInMillis() - time.getTimeInMillis();
                if (nextConfigUpdate < 0) {
                    // diff runs 1..7 days ahead, so the same weekday moves a full week on.
                    // Example: now Monday 10:00 with update Monday at hour 8 gives diff 0, which
                    // becomes 7, so the next slot is Monday 08:00 a week on, 166 hours away.
                    int diff = getDayToUpdate(context) - time.get(Calendar.DAY_OF_WEEK);
                    if (diff <= 0) {
                        diff = 7 + diff;
                    }
                    long afterWeekStart = time.getTimeInMillis();
                    time.add(Calendar.DATE, diff);
                    time.set(Calendar.HOUR_OF_DAY, getTimeToUpdate(context));
                    time.set(Calendar.MINUTE, 0);
                    time.set(Calendar.SECOND, 0);
                    time.set(Calendar.MILLISECOND, 0);
                    nextConfigUpdate = time.getTimeInMillis() -
                            afterWeekStart;
                }
                AlarmManager manager = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent("com.syvavo.ads.event.CONFIG_SCHEDULE");
                // ApiConfig.randomOffsetMillis(maxOffsetMinutes) is added to the delay; sharing
                // request code 4000 with scheduleUpdateAt means this alarm replaces one set there.
                manager.set(AlarmManager.RTC, System.currentTimeMillis() +
                                nextConfigUpdate + ApiConfig.randomOffsetMillis
                                (ApiConfig.maxOffsetMinutes),
                        PendingIntent
                                .getBroadcast(context, 4000, intent, PendingIntent
                                        .FLAG_CANCEL_CURRENT));
                Log.v("Config Update Scheduled", "" + nextConfigUpdate);
            }
        } else {
            OfflineStore.markConfigRequested(context);
        }
    }

    /**
     * Null or empty keys are ignored, so a cached key is never cleared.
     */
    private static void setUserKey(String key) {
        if (key != null && !key.equalsIgnoreCase("")) {
            userKey = key;
        }
    }

    /**
     * Static synchronized, so overlapping download tasks fetch one at a time. It returns null on
     * failure or an unusable reply, an empty string when the advertised file name matches the
     * stored one, and the downloaded body otherwise. A null type throws inside the try, which ends
     * loading through finishLoading and returns null.
     */
    static synchronized String fetchConfig(Context context, String type, float version) {
        String result = null;
        try {
            // ch is kko only for a type equal to kko ignoring case; anything else is sent as gp.
            // The version is sent as a float string, 2.0 when called from ConfigDownloadTask.
            String source = "gp";
            if (type.equalsIgnoreCase("kko")) {
                source = "kko";
            }
            String post = (String.format("userKey=%s&packageName=%s" +
                    "&ch=%s&sdkVersion=%s", UserInfo.getUserKey(context),
                    context.getPackageName(), source, "" + version));
            Log.v("Config Loader", "get-config/?" + post);
            String url = ApiConfig.backend("https://feed-api.example") + "/feed/";
            if (ApiConfig.isStaging(context)) {
                url = ApiConfig.backend("https://staging.feed-api.example") + "/feed/";
            }
            String response = NetworkUtils.postRequest(url + "get-config/", post);
            // An invalid_request reply is retried once with the key from getUserKey, which reuses
            // the cached static key and reads UserInfo only when that cache is empty.
            if (response != null && response.contains("invalid_request")) {
                Log.v("Config Loader", response);
                post = (String.format("userKey=%s&packageName=%s" +
                        "&ch=%s&sdkVersion=%s", getUserKey(context),
                        context.getPackageName(), source, "" + version));
                response = NetworkUtils.postRequest(url + "get-config/", post);
            }
            // The reply is accepted only as a whitespace-free string ending in .xml (any case) and
            // is treated as the config file's address; the file name is the part after the last
            // slash.
            if (response != null && !response.equalsIgnoreCase("") && !response
                    .equalsIgnoreCase
                            ("invalid_request") && response.matches("([^\\s]+(\\.(?i)(xml))$)")) {
                String configFile = response.substring(response.lastIndexOf("/") + 1);
                SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                        Context.MODE_PRIVATE);
                String lastConfigFile = prefs.getString("current_config_file", "");
                Log.v("Last config file", configFile + ":" + lastConfigFile);
                // The name comparison ignores case. A match means the config is unchanged, and the
                // empty result tells ConfigDownloadTask to skip parsing.
                if (lastConfigFile.equalsIgnoreCase(configFile)) {
                    result = "";
                } else {
                    // The file body is fetched with a POST that carries an empty body.
                    result = NetworkUtils.postRequest(response, "");
                    // The name is stored only once the body has been fetched, so a failed download
                    // is tried again.
                    if (result != null) {
                        setCurrentConfigFile(context, configFile);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishLoading(context);
        }
        return result;
    }

    /**
     * Defaults to Calendar.MONDAY when never set.
     */
    private static int getDayToUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                Context.MODE_PRIVATE);
        return prefs.getInt("day_to_update", Calendar.MONDAY);
    }

    /**
     * hour is applied with Calendar.HOUR_OF_DAY (default 8). The refresh afterwards recomputes the
     * alarm and may start a download if one is due.
     */
    public static void setTimeToUpdate(Context context, int hour) {
        SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                Context.MODE_PRIVATE);
        prefs.edit().putInt("time_to_update", hour).commit();
        refreshConfig(context, false);
    }

    /**
     * The refresh afterwards schedules the next alarm only while the stored flag is true.
     */
    public static void setUpdateWeekly(Context context, boolean weekly) {
        SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean("update_config_weekly", weekly).commit();
        refreshConfig(context, false);
    }

    public static boolean isUpdateWeekly(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("update_config_weekly", true);
    }

    /**
     * size() is read on each pass, so a listener added during a callback is also called in this
     * round.
     */
    private static void notifyListeners(Context context) {
        if (listeners != null && listeners.size() > 0) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onConfigUpdated(context);
            }
        }
    }

    private static int getTimeToUpdate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("config_loader_prefs",
                Context.MODE_PRIVATE);
        return prefs.getInt("time_to_update", 8);
    }

    private static String getUserKey(Context context) {
        if (userKey == null || userKey.equalsIgnoreCase("")) {
            setUserKey(UserInfo.getUserKey(context));
        }
        return userKey;
    }

    /**
     * Alarm broadcasts force a refresh, which sets the following alarm when weekly updates are on
     * and network is available.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        refreshConfig(context, true);
    }
}
