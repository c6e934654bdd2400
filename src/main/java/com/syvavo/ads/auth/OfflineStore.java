/*
 * Queues ad work in the private "offline_cache" SharedPreferences file and replays it through the
 * tracking classes when flushAll runs. Each save method appends an entry to a comma-separated list
 * under its own key; campaign stats, pixel fires, ads and time trackers also store data under a
 * separate per-entry lookup key. Fields inside keys and values are escaped so that '_' and ',' can
 * act as separators. Each list flush splits its list, dispatches the entries, blanks the per-entry
 * values it used and then empties the list.
 */
package com.syvavo.ads.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.syvavo.ads.AdDispatcher;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;
import com.syvavo.ads.tracking.EventTracker;
import com.syvavo.ads.tracking.TimeTracker;
import com.syvavo.ads.trackers.PixelTracker;
import com.syvavo.ads.config2.ConfigLoader;
import com.syvavo.ads.prefs.TagSender;
import com.syvavo.ads.prefs.UserInfo;

public class OfflineStore {
	
	/**
	 * Cached from the first context passed in and reused for every later call, whatever context is
	 * given.
	 */
	private static SharedPreferences preferences;
	
	public static void markConfigRequested(Context context) {
		getPreferences(context).edit()
				.putBoolean("config_requested", true)
				.commit();
	}

	public static void saveCampaignStat(Context context, int trackCode,
			CampaignInfo campaignInfo) {
		SharedPreferences prefs = getPreferences(context);
		// The lookup code is trackCode_campaign_medium_elapsedRealtime. The fields are escaped, so
		// a '_' or ',' inside one keeps it whole in flushCampaignStats.
		String lookupcode = trackCode + "_"
				+ escape(campaignInfo.getCampaign()) + "_"
				+ escape(campaignInfo.getMedium()) + "_" 
				+ SystemClock.elapsedRealtime();

		// Add the lookup code to the campaign list
		String stats_list = prefs.getString("campaign_stats_list", "");
		// A comma goes in only between entries, so an empty list becomes just the lookup code
		// rather than ",code".
		if (!stats_list.equalsIgnoreCase("")) {
			stats_list = stats_list + ",";
		}
		stats_list = stats_list + lookupcode;

		// Save the values
		prefs.edit()
				.putString("campaign_stats_list", stats_list)
				.putString(
						lookupcode,
						escape(campaignInfo.getSource()) + "_"
								+ escape(campaignInfo.getContent()) + "_"
								+ escape(campaignInfo.getCustom()))
				.commit();
	}

	public static void savePixelFire(Context context, CampaignInfo campaignInfo) {
		SharedPreferences prefs = getPreferences(context);
		// Same layout as a campaign stat without the track code: campaign_medium_elapsedRealtime
		// as the key, with source_content_custom as the value.
		String lookupcode = escape(campaignInfo.getCampaign()) + "_"
				+ escape(campaignInfo.getMedium()) + "_" + SystemClock.elapsedRealtime();

		// Add the lookup code to the pixel fire list
		String stats_list = prefs.getString("pixel_fire_list", "");
		if (!stats_list.equalsIgnoreCase("")) {
			stats_list = stats_list + ",";
		}
		stats_list = stats_list + lookupcode;

		// Save the values
		prefs.edit()
				.putString("pixel_fire_list", stats_list)
				.putString(
						lookupcode,
						escape(campaignInfo.getSource()) + "_"
								+ escape(campaignInfo.getContent()) + "_"
								+ escape(campaignInfo.getCustom())).commit();
	}
	
	public static void saveUserTag(Context context, String key) {
		SharedPreferences prefs = getPreferences(context);

		// Add the tag to the user tag list
		String stats_list = prefs.getString("user_tag_list", "");
		if (!stats_list.equalsIgnoreCase("")) {
			stats_list = stats_list + ",";
		}
		stats_list = stats_list + key;

		// Save the values
		prefs.edit().putString("user_tag_list", stats_list)
				.commit();
	}
	
	public static void saveEvent(Context context, String event, String params) {
		SharedPreferences prefs = getPreferences(context);

		String stats_list = prefs.getString("event_list", "");
		if (!stats_list.equalsIgnoreCase("")) {
			stats_list = stats_list + ",";
		}
		stats_list = stats_list + event;

		// Save the values
		prefs.edit().putString("event_list", stats_list)
				.commit();
	}

	public static void saveAd(Context context, String campaign, String adType, int zoneId,
			String medium) {
		SharedPreferences prefs = getPreferences(context);
		// The key is campaign_zoneId_elapsedRealtime, so a second ad of the same campaign and
		// zone gets a key of its own.
		String lookup = escape(campaign) + "_" + zoneId + "_" + SystemClock.elapsedRealtime();

		String ads = prefs.getString("ads_list", "");
		if (!ads.equalsIgnoreCase("")) {
			ads = ads + ",";
		}
		ads = ads + lookup;
		// The stored value is adType,medium, each escaped, so flushAds can split it on ','.
		prefs.edit().putString("ads_list", ads).putString(lookup, escape(adType) + "," + escape(medium)).commit();
	}

	/**
	 * The force flag is stored as a boolean under the tracker key itself, and flushTimeTrackers
	 * reads it back to choose forceSendTime or sendTime.
	 */
	public static void saveTimeTracker(Context context, String key, boolean force) {
		SharedPreferences prefs = getPreferences(context);
		String trackers = prefs.getString("time_tracker_list", "");
		if (!trackers.equalsIgnoreCase("")) {
			trackers = trackers + ",";
		}
		trackers = trackers + key;
		prefs.edit().putString("time_tracker_list", trackers).putBoolean(key, force).commit();
	}

	/**
	 * Read back by flushUserInfo, which uses false when this was never set.
	 */
	public static void saveSendUserInfo(Context context, boolean send) {
		SharedPreferences prefs = getPreferences(context);
		prefs.edit().putBoolean("send_user_info", send).commit();
	}

	/**
	 * Runs the flushes in a fixed order, with the config refresh first; each list flush ends by
	 * emptying its list, while flushConfig and flushUserInfo act on stored flags without clearing
	 * them.
	 */
	public static void flushAll(Context context) {
		flushConfig(context);
		flushAds(context);
		flushCampaignStats(context);
		flushEvents(context);
		flushUserTags(context);
		flushPixelFires(context);
		flushTimeTrackers(context);
		flushUserInfo(context);
	}
	
	private static SharedPreferences getPreferences(Context context) {
		if (preferences == null) {
			preferences = context
					.getSharedPreferences("offline_cache", Context.MODE_PRIVATE);
		}

		return preferences;
	}

	/**
	 * Writes '%', '_' and ',' of a stored field as %25, %5F and %2C; null is stored as "null".
	 */
	private static String escape(String field) {
		// '%' is replaced first; otherwise the '%' added for '_' would be escaped again, turning
		// "_" into "%255F".
		return String.valueOf(field).replace("%", "%25").replace("_", "%5F").replace(",", "%2C");
	}

	private static String unescape(String field) {
		// Reverses escape in the opposite order: an original "%5F" is stored as "%255F", which
		// holds no "%5F" substring, so only the final %25 step restores it; doing %25 first would
		// wrongly give "_".
		return field.replace("%2C", ",").replace("%5F", "_").replace("%25", "%");
	}
	
	private static void flushAds(Context context) {
		SharedPreferences prefs = getPreferences(context);

		String ads = prefs.getString("ads_list", "");
		// An empty list splits into a single empty string, which the blank check below skips.
		String[] splitAds = ads.split(",");
		for (String lookup : splitAds) {
			if (!lookup.equalsIgnoreCase("")) {
				// Escaping keeps '_' out of the fields, so the key splits into campaign, zoneId
				// and timestamp, and adData[1] is parsed as the zone id.
				String[] adData = lookup.split("_");
				String content = prefs.getString(lookup, "");
				if (!content.equalsIgnoreCase("")) {
					String[] adInfo = content.split(",");
					if (adData.length > 1 && adInfo.length > 1) {
						// Example: key "promo_7_123456" with value "banner,cpm" dispatches
						// campaign "promo", type "banner", zone 7 and medium "cpm".
						AdDispatcher
								.handleAd(context, unescape(adData[0]), unescape(adInfo[0]),
										Integer.parseInt(adData[1]), unescape(adInfo[1]));
						// Clear the saved ad
						prefs.edit().putString(lookup, "").commit();
					}
				}
			}
		}

		// Empty the ad list
		prefs.edit().putString("ads_list", "").commit();
	}
	
	/**
	 * config_requested is never reset in this class, so once it is marked, every flushAll asks
	 * ConfigLoader to refresh.
	 */
	private static void flushConfig(Context context) {
		SharedPreferences prefs = getPreferences(context);
		boolean requested = prefs.getBoolean("config_requested", false);
		if (requested) {
			ConfigLoader.refreshConfig(context, false);
		}
	}
	
	private static void flushCampaignStats(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String stats = prefs.getString("campaign_stats_list", "");
		String[] splitStats = stats.split(",");
		if (splitStats == null || splitStats.length <= 0) {
			// No campaign stats
			return;
		}

		for (String lookup : splitStats) {
			// Entries whose value is blank, such as ones cleared by an earlier flush, or that fail
			// the length check are skipped, yet they still leave the list when it is emptied
			// below.
			if (!lookup.equalsIgnoreCase("")) {
				String[] lookups = lookup.split("_");
				String startInfo = prefs.getString(lookup, "");
				if (!startInfo.equalsIgnoreCase("")) {
					// The -1 limit keeps trailing empty fields: "src_cnt_" gives three parts with
					// an empty custom, where a plain split would give two and fail the length
					// check.
					String[] startVals = startInfo.split("_", -1);
					// Requires track code, campaign and medium in the key, plus source, content and
					// custom in the value.
					if (lookups.length > 2 && startVals.length > 2) {
						// Create the CampaignInfo object
						CampaignInfo campaignInfo = new CampaignInfo();
						campaignInfo.setCampaign(unescape(lookups[1]));
						campaignInfo.setMedium(unescape(lookups[2]));
						campaignInfo.setSource(unescape(startVals[0]));
						campaignInfo.setContent(unescape(startVals[1]));
						campaignInfo.setCustom(unescape(startVals[2]));

						// The track code is lookups[0], the campaign lookups[1] and the medium
						// lookups[2]; the timestamp in lookups[3] only keeps keys distinct.
						CampaignTracker.getInstance().track(context,
								Integer.parseInt(lookups[0]), campaignInfo);

						// Clear the saved values
						prefs.edit().putString(lookup, "").commit();
					}
				}
			}
		}

		// Empty the campaign stats list
		prefs.edit().putString("campaign_stats_list", "").commit();
	}

	private static void flushEvents(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String events = prefs.getString("event_list", "");
		String[] splitEvents = events.split(",");
		if (splitEvents == null || splitEvents.length <= 0) {
			//No events
			return;
		}
		
		// Events are replayed with an empty parameter string.
		for (String e : splitEvents) {
			if(!e.equalsIgnoreCase("")) {
				//TODO Offline with params
				EventTracker.getInstance().track(context, e, "");
			}
		}

		// Empty the event list
		prefs.edit().putString("event_list", "").commit();
	}

	private static void flushUserTags(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String stats = prefs.getString("user_tag_list", "");
		String[] splitStats = stats.split(",");
		if (splitStats == null || splitStats.length <= 0) {
			// No user tags
			return;
		}
		// Each non-empty tag is passed to TagSender in the order it was saved.
		for (String tag : splitStats) {
			if (!tag.equalsIgnoreCase("")) {
				TagSender.send(context, tag);
			}
		}

		// Empty the user tag list
		prefs.edit().putString("user_tag_list", "").commit();
	}

	private static void flushPixelFires(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String fires = prefs.getString("pixel_fire_list", "");
		String[] splitFires = fires.split(",");
		if (splitFires == null || splitFires.length <= 0) {
			// No pixel fires
			return;
		}

		for (String lookup : splitFires) {
			if (!lookup.equalsIgnoreCase("")) {
				String[] lookups = lookup.split("_");
				String startInfo = prefs.getString(lookup, "");
				if (!startInfo.equalsIgnoreCase("")) {
					String[] startVals = startInfo.split("_", -1);
					if (lookups.length > 2 && startVals.length > 2) {
						// Create the CampaignInfo object
						CampaignInfo campaignInfo = new CampaignInfo();
						// Without a track code, campaign and medium sit at positions 0 and 1 of
						// the key.
						campaignInfo.setCampaign(unescape(lookups[0]));
						campaignInfo.setMedium(unescape(lookups[1]));
						campaignInfo.setSource(unescape(startVals[0]));
						campaignInfo.setContent(unescape(startVals[1]));
						campaignInfo.setCustom(unescape(startVals[2]));

						PixelTracker.send(context, campaignInfo);

						// Clear the saved values
						prefs.edit().putString(lookup, "").commit();
					}
				}
			}
		}

		// Empty the pixel fire list
		prefs.edit().putString("pixel_fire_list", "").commit();
	}

	private static void flushTimeTrackers(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String trackers = prefs.getString("time_tracker_list", "");
		String[] trackersList = trackers.split(",");
		if (trackersList == null || trackersList.length <= 0) {
			// No time trackers.
			return;
		}

		for (String t : trackersList) {
			if (!t.equalsIgnoreCase("")) {
				// The flag saved by saveTimeTracker; a missing key defaults to false and takes the
				// sendTime path.
				boolean force = prefs.getBoolean(t, false);
				if (force) {
					TimeTracker.forceSendTime(context, t);
				} else {
					TimeTracker.sendTime(context, t);
				}
			}
		}
		// Empty the time trackers list.
		prefs.edit().putString("time_tracker_list", "").commit();
	}

	private static void flushUserInfo(Context context) {
		SharedPreferences prefs = getPreferences(context);
		boolean sendNow = prefs.getBoolean("send_user_info",
				false);
		// Called on every flush, with false when saveSendUserInfo never ran.
		UserInfo.sendUserInfo(context, sendNow);
	}

}
