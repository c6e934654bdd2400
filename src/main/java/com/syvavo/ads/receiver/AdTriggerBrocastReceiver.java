/*
 * Turns trigger broadcasts into either an immediate notification or a scheduled ad. The extras it
 * reads match the ones PushNotificationReceiver puts on its trigger intent. An intent with
 * "notifText" goes straight to AdDispatcher.showNotification. Otherwise a non-empty campaign that
 * CampaignFilter allows is turned into a ScheduleEntry, built from the hour, minute, day, zone,
 * type, medium and offset extras, and passed to AdScheduler.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.schedule.ScheduleEntry;
import com.syvavo.ads.storage.DelayMode;
import com.syvavo.ads.targeting.CampaignFilter;

import java.util.Calendar;

public class AdTriggerBrocastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String campaign = intent.getStringExtra("campaign");
		Log.v("On Receive", campaign + intent.getExtras().keySet());
		// The notification branch is checked first, so an intent that has both notifText and a
		// campaign is shown as a notification and is never scheduled.
		if (intent.hasExtra("notifText")) {
			String notifText = intent.getStringExtra("notifText");
			String tickerText = intent.getStringExtra("notifTickerText");
			String medium = intent.getStringExtra("medium");
			String target = intent.getStringExtra("adTarget");
			
			Log.v("Handling", "PushNotifMsg");
			AdDispatcher.showNotification(context, campaign, notifText, tickerText, medium, target);
		} else if (campaign != null && !campaign.equalsIgnoreCase("")) {
			if (CampaignFilter.isAllowed(context, campaign)) {
				boolean isWeekly = false;
				boolean isScheduled = false;
				Calendar cal = Calendar.getInstance();
					// default to absolute
				String scheduleType = DelayMode.ABSOLUTE.name();
				if (intent.hasExtra("scheduleType")) {
					scheduleType = intent.getStringExtra("scheduleType");
				}
					// get hour
				int hour = 0;
				// In relative mode the value of hourToShow is never read: hour is still 0 when it
				// is added, so the result is the current hour (at 14:37 this gives 14). In
				// absolute mode the extra is used as given, and when the extra is missing the hour
				// stays 0.
				if (intent.hasExtra("hourToShow")) {
						// If relative, just override the hour with current.
						// else get hour from event
					if (scheduleType.equalsIgnoreCase(DelayMode.RELATIVE
							.name())) {
						cal.add(Calendar.HOUR_OF_DAY, hour);
						hour = cal.get(Calendar.HOUR_OF_DAY);
					} else {
						hour = intent.getIntExtra("hourToShow", 0);
					}
				}
					// get min
				int min = 0;
				if (intent.hasExtra("minToShow")) {
					min = intent.getIntExtra("minToShow", 0);
				}
					// default to currently available day
				int day = 0;
				// The extra is a day offset that is turned into a day of the month. For example,
				// on 30 January a dayToShow of 3 rolls over to 2 February, so day becomes 2.
				// Without the extra, day stays 0.
				if (intent.hasExtra("dayToShow")) {
					day = intent.getIntExtra("dayToShow", 0);
					cal.add(Calendar.DATE, day);
					day = cal.get(Calendar.DATE);
				}
				String adType = intent.getStringExtra("adType");
				int zoneId = intent.getIntExtra("zoneId", -1);
				String medium = intent.getStringExtra("medium");
				// When the sender gives no offset, ApiConfig.maxOffsetMinutes is used.
				int offset = intent.getIntExtra("randomOffset",
						ApiConfig.maxOffsetMinutes);
				isWeekly = intent.getBooleanExtra("isWeekly", false);
				isScheduled = intent.getBooleanExtra("isScheduled", false);
				ScheduleEntry entry = new ScheduleEntry(campaign, zoneId,
						adType, medium, hour, min, day);
				entry.setRandomOffset(offset);
				AdScheduler.scheduleEntry(context, entry, isWeekly, isScheduled);
			}
		}

	}

}
