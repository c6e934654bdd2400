package com.syvavo.ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.syvavo.ads.config2.ConfigLoader;
import com.syvavo.ads.data.Rule;

import java.util.List;

/**
 * Triggers rules that are associated with this event
 * 
 */
public class EventDispatcher {

	/**
	 * Dispatches event to be used by rules
	 */
	public static void dispatchEvent(Context context, String event) {
		// While a config update runs, events are not matched against rules but persisted, so they
		// survive until the update finishes.
		if (!ConfigLoader.updateInProgress) {
			Intent intent = new Intent(
					"com.syvavo.ads.event.Trigger");
			List<Rule> rules = Rule.getTriggeredRules(context, event);
			if (rules != null && rules.size() > 0) {
				for (Rule rule : rules) {
					if (rule != null) {
						// One Intent is reused across rules; each putExtra overwrites the previous
						// rule's values before the next broadcast.
						intent.putExtra("campaign", rule.getCampaign())
								.putExtra("adType", rule.getAdType())
								.putExtra("zoneId", rule.getZoneId());
						// Restricting the broadcast to this app's package keeps the trigger from
						// reaching other apps.
						intent.setPackage(context.getPackageName());
						context.sendBroadcast(intent);
					}
				}
			}
		} else {
			// Queue event and flush it once the config update is done
			queueEvent(context, event);
			// A new listener is registered for every queued event, so several flushers may fire
			// after one update.
			ConfigLoader.addListener(context, new PendingEventFlusher());
		}
	}

	/**
	 * Flush all pending events
	 */
	static void flushPendingEvents(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("user_events",
				Context.MODE_PRIVATE);

		String eventList = prefs.getString("event_list", "");
		// An empty stored list splits into one empty string, which the check below skips.
		String[] events = eventList.split(",");

		// The list is cleared before dispatching, so an event re-queued during dispatch is kept.
		if (events != null && events.length > 0) {
			// Reset event list
			SharedPreferences.Editor edit = prefs.edit();
			edit.putString("event_list", "");
			edit.commit();
			for (String event : events) {
				if (!event.equalsIgnoreCase("")) {
					// Dispatching them again
					dispatchEvent(context, event);
				}
			}
		}
	}

	/**
	 * Queue this event for later, like when a config file update is going on
	 */
	private static void queueEvent(Context context, String event) {
		SharedPreferences prefs = context.getSharedPreferences("user_events",
				Context.MODE_PRIVATE);

		String eventList = prefs.getString("event_list", "");
		// Events are stored comma-joined, e.g. "open" then "close" gives "open,close"; an event
		// name containing a comma would split into two on flush.
		if (!eventList.equalsIgnoreCase("")) {
			// Append the ',' only if we have an existing list
			eventList += ",";
		}
		eventList += event;

		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("event_list", eventList);
		edit.commit();
	}
}
