/*
 * Routes campaign rules to ad handlers and shows campaign notifications. sendTriggers loads a
 * campaign's rules and sends each one with no delay straight to handleAd; a delayed rule is
 * instead sent out as a Trigger broadcast carrying its fields. handleAd passes through a chain of
 * gates: network (stores the ad offline), user cap, an optional app-logic class checked by
 * reflection, and a notifications preference. It then picks a handler by type string, launches it
 * and marks the rule executed. showNotification builds a system notification that opens ActivityPI
 * and records the shown campaign with CampaignTracker.
 */
package com.syvavo.ads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.syvavo.ads.adtype.AdHandler;
import com.syvavo.ads.adtype.broadcast.BroadcastAdHandler;
import com.syvavo.ads.adtype.notification.ActivityPI;
import com.syvavo.ads.adtype.notification.NotificationAdHandler;
import com.syvavo.ads.adtype.notification.RichTextAdHandler;
import com.syvavo.ads.adtype.notification.RichTextIconAdHandler;
import com.syvavo.ads.adtype.promo.PromoAdHandler;
import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.auth.OfflineStore;
import com.syvavo.ads.config2.ConfigMarker;
import com.syvavo.ads.data.AdManager;
import com.syvavo.ads.data.Rule;
import com.syvavo.ads.targeting.AdCapper;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdDispatcher {
    /**
     * Replaced on every handleAd call that gets past the gates; it holds null after an
     * unrecognised ad type.
     */
    private static AdHandler currentAdType;

    /**
     * Matches five type strings, ignoring case; any other string returns null, so handleAd neither
     * launches anything nor marks the rule executed.
     */
    private static AdHandler createAdType(Context context, String adType) {
	AdHandler handler = null;
	if (adType.equalsIgnoreCase("richNotifBanner")) {
	    handler = new NotificationAdHandler();
	} else if (adType.equalsIgnoreCase("richNotifText")) {
	    handler = new RichTextAdHandler();
	} else if (adType.equalsIgnoreCase("richNotifTextIcon")) {
	    handler = new RichTextIconAdHandler();
	} else if (adType.equalsIgnoreCase("promoPage")) {
	    handler = new PromoAdHandler();
	} else if (adType.equalsIgnoreCase("intent")) {
	    handler = new BroadcastAdHandler();
	}
	return handler;
    }

    public static void sendTriggers(Context context, String campaign,
	    String medium) {
	List<Rule> rules = Rule.loadRules(context, campaign);
	for (Rule rule : rules) {
	    if (rule != null) {
		// A rule runs now only when both delays are zero or negative; for example, delayHour 0
		// with delayDay 1 goes to the broadcast branch instead.
		if (rule.getDelayHour() <= 0 && rule.getDelayDay() <= 0) {
		    handleAd(context, campaign, rule.getAdType(),
			    rule.getZoneId(), medium);
		} else {
		    // setPackage limits delivery to receivers in this app; the extras copy every rule
		    // field a receiver needs to schedule the ad later.
		    context.sendBroadcast(new Intent("com.syvavo.ads.event.Trigger")
			    .setPackage(context.getPackageName())
			    .putExtra("campaign", campaign)
			    .putExtra("adType", rule.getAdType())
			    .putExtra("zoneId", rule.getZoneId())
			    .putExtra("medium", medium)
			    .putExtra("dayToShow", rule.getDelayDay())
			    .putExtra("hourToShow", rule.getDelayHour())
			    .putExtra("scheduleType", rule.getDelayType()));
		}
	    }
	}

    }

    /**
     * Launches the ad of the given type for a campaign. When there is no
     * network, the ad is stored to be handled later.
     * 
     * @param context
     * @param campaign
     *            the campaign
     * @param adType
     * @param zoneId
     *            the zone id
     * @param medium
     */
    public static void handleAd(Context context, String campaign,
	    String adType, int zoneId, String medium) {
	// The offline check comes before the cap and app-logic checks, so an ad with no network is
	// stored even if it would have been blocked.
	if (!NetworkUtils.isNetworkAvailable(context)) {
	    OfflineStore.saveAd(context, campaign, adType, zoneId, medium);
	    return;
	}

	// check if user is within his/her cap
	if (!AdCapper.isWithinCap(context)) {
	    return;
	}

	String appLogicClass = AdInitializer.getAppLogic(context);
	// Stays true unless app logic is enabled, a class name is configured and that class's check
	// returns false.
	boolean toContinue = true;

	// if appLogicEnabled is true process it, otherwise dont
	if (AdInitializer.isAppLogicEnabled(context)) {
	    if (appLogicClass != null && !appLogicClass.equalsIgnoreCase("")) {
		toContinue = passesAppLogic(context, campaign, appLogicClass);
	    }
	}

	if (!toContinue) {
	    return;
	}

	if (!isNotificationsEnabled(context)) {
	    return;
	}

	Log.v("Handling Ad", "Campaign=" + campaign + " " + "Action=" + adType
		+ " " + "ZoneId=" + zoneId + " " + "Medium=" + medium);
	currentAdType = createAdType(context, adType);

	// The rule is marked executed only after a handler was found and launch returned without
	// throwing.
	if (currentAdType != null) {
	    currentAdType.launch(context, campaign, zoneId,
		    AdManager.getInstance(), medium);
	    // mark the rule as executed
	    Rule.executeRule(context, campaign, zoneId);
	}

    }

    /**
     * Displays a notification for the given campaign.
     * 
     * @param context
     * @param campaign
     * @param content
     * @param info
     * @param medium
     * @param adData
     *            json with the ad target type and its data
     */
    public static void showNotification(Context context, String campaign,
	    String content, String info, String medium, String adData) {

	// check if notification is enabled or not
	if (!isNotificationsEnabled(context)) {
	    return;
	}

	// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started through a PendingIntent
	// from a notification, not from an activity.
	Intent actionIntent = new Intent(context, ActivityPI.class)
		.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	actionIntent.putExtra("campaign", campaign);
	actionIntent.putExtra("content", content);
	actionIntent.putExtra("medium", medium);

	if (adData != null) {
	    String adTargetType = null;
	    String adText = null;

	    try {
		// adData must be a JSON object with a "name" string and an "attr" array, and only the
		// array's first element is used; {"name":"url","attr":["x"]} yields adTargetType "url" and
		// adData "x". If "name" parses but "attr" fails, only adTargetType is set.
		JSONObject jsonData = new JSONObject(adData);
		adTargetType = jsonData.getString("name");
		JSONArray contentArray = jsonData.getJSONArray("attr");
		adText = contentArray.get(0).toString();
	    } catch (JSONException e) {
		e.printStackTrace();
	    }

	    if (adTargetType != null
		    && !adTargetType.equalsIgnoreCase("")) {
		actionIntent.putExtra("adTargetType", adTargetType);
	    }

	    if (adText != null && !adText.equalsIgnoreCase("")) {
		actionIntent.putExtra("adData", adText);
	    }
	}

	// With request code 0 and FLAG_UPDATE_CURRENT, each call updates the extras of the same
	// pending intent, so an older notification opens with the newest extras.
	PendingIntent pIntent = PendingIntent.getActivity(context, 0,
		actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	Notification.Builder builder = new Notification.Builder(
		context);
	builder.setContentIntent(pIntent)
		.setSmallIcon(ApiConfig.getIconResId(context))
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
			ApiConfig.getIconResId(context))).setContentTitle(content)
		.setAutoCancel(true);

	if (info != null && !info.equalsIgnoreCase(""))
	    builder.setTicker(info);

	NotificationManager notifManager = (NotificationManager) context
		.getSystemService(Context.NOTIFICATION_SERVICE);
	// Notification id 0 is the same on every call, so each new notification replaces the one
	// before it.
	notifManager.notify(0, builder.build());

	CampaignInfo cInfo = new CampaignInfo();
	cInfo.setCampaign(campaign);
	cInfo.setSource(context.getPackageName());
	cInfo.setContent(content);
	cInfo.setMedium(medium);
	CampaignTracker.getInstance().track(context,
		1, cInfo);

    }

    private static boolean isNotificationsEnabled(Context context) {
	SharedPreferences prefs = getPrefs(context);
	// Defaults to true, so notifications stay on until "is_notifs_enabled" is stored as false.
	return prefs.getBoolean("is_notifs_enabled", true);
    }

    private static SharedPreferences getPrefs(Context context) {
	return context.getSharedPreferences("ad_dispatcher",
		Context.MODE_PRIVATE);
    }

    /**
     * Loads the class by name and creates it with its no-argument constructor; it must implement
     * ConfigMarker and have a public isCampaignPassed(Context, String), which is invoked
     * reflectively. Any exception, including class not found or a null result failing to unbox,
     * and any class that is not a ConfigMarker all give true, so the campaign proceeds.
     */
    private static boolean passesAppLogic(Context context, String campaign,
	    String appLogicClass) {
	boolean toContinue = true;
	try {
	    Class<?> aClass = Class.forName(appLogicClass);

	    Object instance = aClass.newInstance();

	    if (instance instanceof ConfigMarker) {
		Method isCampaignPassed = aClass.getMethod("isCampaignPassed",
			Context.class, String.class);
		toContinue = (Boolean) isCampaignPassed.invoke(instance,
			context, campaign);
	    } else {
		Log.v("App Logic class is invalid", "Class must implement "
			+ ConfigMarker.class.getName());
		toContinue = true;
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	    toContinue = true;
	}
	Log.v("IS App Logic Campaign Passed?", toContinue + "");
	return toContinue;
    }

}
