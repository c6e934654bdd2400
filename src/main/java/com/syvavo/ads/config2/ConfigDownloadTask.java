/*
 * Downloads the config in the background and, when a new one arrives, parses it and replaces the
 * stored rules, schedules and alarms. It finishes by calling ConfigLoader.finishLoading whether or
 * not anything was applied, which clears the update flag and notifies listeners.
 */
package com.syvavo.ads.config2;

import android.content.Context;
import android.os.AsyncTask;

import com.syvavo.ads.CampaignParser;
import com.syvavo.ads.data.Rule;
import com.syvavo.ads.data.Schedule;
import com.syvavo.ads.prefs.UserInfo;
import com.syvavo.ads.schedule.AdScheduler;

import java.io.ByteArrayInputStream;
import java.util.List;

class ConfigDownloadTask extends AsyncTask {

    protected Void downloadConfig(Object... objects) {
        Context context = (Context) objects[0];
        String source = UserInfo.getSource(context);
        String config = ConfigLoader.fetchConfig(context, source, 2.0F);
        // fetchConfig returns null on failure and an empty string when the file name matches the
        // stored one, so both skip the rebuild.
        if (config != null && !config.equalsIgnoreCase("")) {
            CampaignParser.parseConfig(context, new ByteArrayInputStream(config.getBytes()));
            List<Rule> rules = CampaignParser.buildRules();
            List<Schedule> schedules = CampaignParser.buildSchedules();
            // Alarms and old schedules are dropped before the new schedules are saved and
            // initialised.
            AdScheduler.cancelAllAlarms(context);
            AdScheduler.removeStaleSchedules(context, rules);
            Schedule.clearSchedules(context);
            AdScheduler.rescheduleAll(context);
            Schedule.saveSchedules(context, schedules);
            AdScheduler.initSchedules(context);
            Rule.updateRules(context, rules);
        }
        ConfigLoader.finishLoading(context);
        return null;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return downloadConfig(params);
    }
}
