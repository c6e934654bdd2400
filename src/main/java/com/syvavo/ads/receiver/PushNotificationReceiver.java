/*
 * Parses push messages whose "message" extra is HTML-decoded and then read as JSON. A pushType of
 * "app" is rebroadcast as an app-defined action with a name/value payload. A pushType of "sdk",
 * the default, reads a campaign, plain content or an updateConfig flag, plus an optional "time"
 * block. updateConfig leads to ConfigLoader.scheduleUpdateAt. Every other non-app result becomes a
 * "com.syvavo.ads.event.Trigger" broadcast, limited to this package, carrying the extras
 * AdTriggerBrocastReceiver reads.
 */
package com.syvavo.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.config2.ConfigLoader;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationReceiver extends BroadcastReceiver {

	/**
	 * Builds an intent whose action is the command's "action" string and sends it only within this
	 * app's package. Any JSONException, such as an attribute with a name but no value, drops the
	 * whole push before it is sent.
	 */
	private void handleAppPush(Context context, JSONObject command) {
		boolean hasAction = command.has("action");
		JSONObject payload = null;
		if (hasAction) {
			try {
				String action = command.getString("action");
				if (action != null && !action.equalsIgnoreCase("")) {
					Intent intent = new Intent(action);
					JSONArray attrs = null;
					if (command.has("attrs")) {
						attrs = command.getJSONArray("attrs");
					}
					if (attrs != null && attrs.length() > 0) {
						if (attrs != null && attrs.length() > 0) {
							for (int i = 0; i < attrs.length(); i++) {
								if (payload == null) {
									payload = new JSONObject();
								}
								// Entries without "name" are skipped. A repeated name overwrites
								// the earlier one, so
								// [{"name":"a","value":1},{"name":"a","value":2}] gives {"a":2}.
								JSONObject t = attrs.getJSONObject(i);
								if (t != null) {
									if (t.has("name")) {
										String attr = t.getString("name");
										payload.put(attr, t.get("value"));
									}
								}

							}
							intent.putExtra("payload", payload.toString());
						}
					}
					context.sendBroadcast(intent.setPackage(context
							.getPackageName()));

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Logs every extra key and value, for debugging only.
		Log.v("On Receive", intent.getExtras().keySet().toString());
		Iterator<String> it = intent.getExtras().keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			Log.v(key, intent.getExtras().get(key).toString());
		}
		String campaign = null;
		String adType = null;
		int zoneId = -1;
		String adTarget = null;
		String content = null;
		String tickerText = null;
		boolean shouldUpdateConfig = false;
		int hourToShow = -1;
		int minToShow = -1;
		int updateOffset = ApiConfig.maxOffsetMinutes;
		if (intent.hasExtra("message")) {
			// Html.fromHtml turns entities such as &quot; back into plain characters, so the text
			// can be parsed as JSON.
			String msg = Html.fromHtml(
					intent.getExtras().getString("message")).toString();
			try {
				JSONObject json = new JSONObject(msg);
				String scheduleMode = "sdk";
				if (json.has("pushType")) {
					scheduleMode = json.getString("pushType");
				}
				if (scheduleMode.equalsIgnoreCase("sdk")) {
					// Only one kind is read, in priority order: campaign, then content, then
					// updateConfig. With a campaign, zoneId and adType are required. If one is
					// missing, the exception skips the time block, but the trigger is still sent
					// with only the campaign.
					if (json.has("campaign")) {
						campaign = json.getString("campaign");
						zoneId = json.getInt("zoneId");
						adType = json.getString("adType");
					} else if (json.has("content")) {
						content = json.getString("content");

						if (json.has("tickerText")) {
							tickerText = json.getString("tickerText");
						}
						if (json.has("adTarget")) {
							adTarget = json.getString("adTarget");
						}
					} else if (json.has("updateConfig")) {
						shouldUpdateConfig = true;
					}

				} else if (scheduleMode.equalsIgnoreCase("app")) {
					handleAppPush(context, json);
					return;

				}
				if (json.has("time")) {
					JSONObject time = json.getJSONObject("time");
					if (time.has("hourToShow")) {
						hourToShow = time.getInt("hourToShow");
					}
					if (time.has("minToShow")) {
						minToShow = time.getInt("minToShow");
					}
					// If today's target time has already passed, the current hour and minute are
					// used instead. At 15:20, a target of 9:00 becomes 15:20.
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.HOUR_OF_DAY, hourToShow);
					cal.set(Calendar.MINUTE, minToShow);
					Calendar now = Calendar.getInstance();
					if (now.after(cal)) {
						hourToShow = now.get(Calendar.HOUR_OF_DAY);
						minToShow = now.get(Calendar.MINUTE);
					}
					if (time.has("offset")) {
						updateOffset = time.getInt("offset");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// For a config update, hourToShow is passed as-is and stays -1 when no time block was
		// given.
		if (shouldUpdateConfig) {
			ConfigLoader.scheduleUpdateAt(context, hourToShow, updateOffset);
		} else {

			Intent eventIntent = new Intent("com.syvavo.ads.event.Trigger")
					.setPackage(context.getPackageName());
			if (campaign != null && !campaign.equalsIgnoreCase("")) {
				eventIntent.putExtra("campaign", campaign);
				// zoneId is added only when it was read (it is not -1). adType and medium are
				// added only together with zoneId, so an adType of "x" gives a medium of
				// "x-viaPushNotif".
				if (zoneId != -1) {
					eventIntent.putExtra("zoneId", zoneId);
					if (adType != null && !adType.equalsIgnoreCase("")) {
						eventIntent.putExtra("adType", adType);
						eventIntent.putExtra("medium", adType
								+ "-viaPushNotif");
					}
				}
			} else if (content != null && !content.equalsIgnoreCase("")) {
				eventIntent.putExtra("notifText", content);
				eventIntent.putExtra("adTarget", adTarget);
				eventIntent.putExtra("notifTickerText", tickerText);
				eventIntent.putExtra("medium", "message-viaPushNotif");
			}
			// Values of 0 and -1 are left out. For 0 this has the same effect, because the trigger
			// receiver treats a missing hour or minute as 0.
			if (hourToShow > 0) {
				eventIntent.putExtra("hourToShow", hourToShow);
			}
			if (minToShow > 0) {
				eventIntent.putExtra("minToShow", minToShow);
			}
			eventIntent.putExtra("randomOffset", updateOffset);
			context.sendBroadcast(eventIntent);
		}

	}
}
