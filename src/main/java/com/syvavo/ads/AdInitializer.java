/*
 * Reads library settings from the asset config_ads.xml into static fields and copies most of them
 * into the "keys" SharedPreferences file. Each getter returns the static field, falls back to the
 * stored preference, and re-parses the XML if the value is still empty. initialize runs the whole
 * start-up: config parse, database setup, first-run user creation, and a one-time import of
 * campaign rules and schedules through CampaignParser. After that it installs an HTTP cache,
 * optionally refreshes config, registers with GCM, reschedules ads and finally marks the library
 * initialized. CampaignParser reads "campaign_file" from the same preferences, so loadConfigXml
 * must run before any campaign import.
 */
package com.syvavo.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.config2.ConfigLoader;
import com.syvavo.ads.data.Rule;
import com.syvavo.ads.data.Schedule;
import com.syvavo.ads.prefs.UserInfo;
import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.storage.DatabaseAccess;
import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Handles the initialization of various components of the library.</p>
 * 
 */
public class AdInitializer {
	// Api key for the app
	public static String apiKey = null;
	public static String adConfigKey = null;
	// GCM sender id of the app
	public static String gcmSenderId = null;
	// name of the campaign file stored in assets folder
	public static String campaignFile = null;
	public static String kkoPrefix = null;

	public static String appLogicClass = null;

	/**
	 * Cached from the first context passed in; the "keys" file is also read by CampaignParser.
	 */
	private static SharedPreferences keysPrefs;

	/**
	 * Starts true, but loadConfigXml replaces it with Boolean.parseBoolean of the "enabled"
	 * attribute, so a gcm_sender_id tag without enabled="true" turns GCM off.
	 */
	private static boolean gcmEnabled = true;
	private static boolean appLogicEnabled = false;

	/**
	 * Set only from the auto_config_update tag; configUpdateDay below is changed only through
	 * setConfigUpdateDay and stays -1 otherwise.
	 */
	private static boolean autoConfigUpdate = false;
	private static int configUpdateDay = -1;

	public static int getConfigUpdateDay() {
		return configUpdateDay;
	}

	/**
	 * Maps full English day names, ignoring case, to Calendar constants; any other text gives -1,
	 * and a null argument throws NullPointerException.
	 */
	private static int parseDayOfWeek(String dayStr) {
		int day = -1;
		if (dayStr.equalsIgnoreCase("SUNDAY")) {
			day = Calendar.SUNDAY;
		} else if (dayStr.equalsIgnoreCase("MONDAY")) {
			day = Calendar.MONDAY;
		} else if (dayStr.equalsIgnoreCase("TUESDAY")) {
			day = Calendar.TUESDAY;
		} else if (dayStr.equalsIgnoreCase("WEDNESDAY")) {
			day = Calendar.WEDNESDAY;
		} else if (dayStr.equalsIgnoreCase("THURSDAY")) {
			day = Calendar.THURSDAY;
		} else if (dayStr.equalsIgnoreCase("FRIDAY")) {
			day = Calendar.FRIDAY;
		} else if (dayStr.equalsIgnoreCase("SATURDAY")) {
			day = Calendar.SATURDAY;
		}

		return day;
	}

	public static void setConfigUpdateDay(int day) {
		configUpdateDay = day;
	}

	/**
	 * Loads library configuration parameters from file config_ads.xml stored in
	 * assets folder.</p>
	 * Initiates GCM registration if it has not been done before.
	 * 
	 * @param context
	 */
	public static boolean initialize(Context context) {
		// Any exception aborts the rest of the setup; it is logged and the method returns false.
		try {
			// Must run first: it fills campaignFile, autoConfigUpdate and the GCM fields used
			// below, and stores "campaign_file" for CampaignParser.
			loadConfigXml(context);

			DatabaseAccess.initHelper(context);
			// Read before markInitialized at the end, so createUser runs until one initialize call
			// completes; if a later step throws, the next call creates the user again.
			boolean isInitialized = isInitialized(context);
			if (!isInitialized) {
				UserInfo.createUser(context);
			}

			if (campaignFile != null && !campaignFile.equalsIgnoreCase("")) {
				// This flag makes the XML import happen once. It is set even when parsing fails
				// and both lists stay null, so a broken campaign file is not retried.
				boolean isDataInitialized = getKeysPrefs(context).getBoolean(
						"isDbDataInitialized", false);

				if (!isDataInitialized) {
					// load campaigns from xml and store them
					List<Rule> rules = null;
					List<Schedule> schedules = null;
					// loadRules and loadSchedules each parse the campaign file again; if loadRules
					// throws, schedules are not loaded either.
					try {
						rules = CampaignParser.loadRules(context);
						schedules = CampaignParser.loadSchedules(context);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (rules != null && rules.size() > 0) {
						Rule.saveRules(context, rules);
						Log.v("Initialize", "Rules initialized");
					}

					if (schedules != null && schedules.size() > 0) {
						Schedule.saveSchedules(context, schedules);
						Log.v("Initialize", "Schedules initialized");
					}

					AdScheduler.initSchedules(context);

					// APP_FIRST_START is recorded only inside this branch, so it is missing when
					// no campaign file is configured.
					long currentTime = Calendar.getInstance()
							.getTimeInMillis();
					Log.v("First Start", currentTime + "");
					getKeysPrefs(context).edit()
							.putLong("APP_FIRST_START", currentTime)
							.commit();
					getKeysPrefs(context).edit()
							.putBoolean("isDbDataInitialized", true)
							.commit();
				}
			}

			NetworkUtils.installHttpCache(context);

			if (autoConfigUpdate) {
				ConfigLoader.refreshConfig(context, false);
			}

			// getApiKey may re-parse config_ads.xml when both the field and the preference are
			// empty.
			if (getApiKey(context) != null
					&& !getApiKey(context).equalsIgnoreCase("")) {
				if (gcmEnabled && gcmSenderId != null
						&& !gcmSenderId.equalsIgnoreCase("")) {
					if (!GCMRegistrar.isRegistered(context)) {
						// pass sender id obtained from google
						GCMRegistrar.register(context, gcmSenderId);
					}
					Log.v("gcm", gcmSenderId);
				}
			}

			// True here only on runs after a completed initialize, so the first run relies on
			// initSchedules and skips rescheduleAll.
			if (isInitialized(context)) {
				AdScheduler.rescheduleAll(context);
			}

			markInitialized(context);
		} catch (Exception e) {
			Log.e("Intialization Error", "Oops, Something went wrong");
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Checks if library has been initialized before or not.
	 * 
	 * @param context
	 * @return true if initialized, else false
	 */
	public static boolean isInitialized(Context context) {
		return getKeysPrefs(context).getBoolean(
				"is_initialized", false);
	}

	public static String getApiKey(Context context) {
		// Lookup order is static field, then the "api_key" preference, then a re-parse of the XML.
		// After the preference read the field is never null, and it returns "" if no source has a
		// key.
		if (apiKey == null || apiKey.equalsIgnoreCase("")) {
			apiKey = getKeysPrefs(context).getString("api_key",
					"");
		}

		if (apiKey.equalsIgnoreCase("")) {
			loadConfigXml(context);
		}

		return apiKey;
	}

	/**
	 * Same field, preference, XML lookup as getApiKey, applied to "gcm_sender_id".
	 */
	public static String getGcmSenderId(Context context) {
		if (gcmSenderId == null || gcmSenderId.equalsIgnoreCase("")) {
			gcmSenderId = getKeysPrefs(context).getString(
					"gcm_sender_id", "");
		}

		if (gcmSenderId.equalsIgnoreCase("")) {
			loadConfigXml(context);
		}

		return gcmSenderId;
	}

	public static String getStaticToken(Context context) {
		// Returns a fixed literal and ignores the context.
		return "YOUR_STATIC_TOKEN";
	}

	public static String getKkoPrefix(Context context) {
		if (kkoPrefix == null || kkoPrefix.equalsIgnoreCase("")) {
			kkoPrefix = getKeysPrefs(context).getString(
					"kko_prefix", "");
		}

		if (kkoPrefix.equalsIgnoreCase("")) {
			loadConfigXml(context);
		}

		return kkoPrefix;
	}

	/**
	 * Same lookup as getApiKey for "app_logic"; AdDispatcher calls it on every handleAd, so an
	 * empty setting causes an XML parse each time.
	 */
	public static String getAppLogic(Context context) {
		if (appLogicClass == null || appLogicClass.equalsIgnoreCase("")) {
			appLogicClass = getKeysPrefs(context).getString(
					"app_logic", "");
		}

		if (appLogicClass.equalsIgnoreCase("")) {
			loadConfigXml(context);
		}

		return appLogicClass;
	}

	public static boolean isAppLogicEnabled(Context context) {
		// Reads the preference on every call, so a value stored by any earlier parse wins over the
		// field's default.
		appLogicEnabled = getKeysPrefs(context).getBoolean(
				"is_app_logic_enabled", false);
		return appLogicEnabled;
	}

	/**
	 * Warns when the library is used before initialize has run in this process.
	 */
	public static void ensureInitialized() {
		// Checks only the static field, and getApiKey sets it to at least "", so the warning stops
		// after any getApiKey call even when no key exists.
		if (apiKey == null) {
			Log.w("AdInitializer", "Not initialized, call AdInitializer.initialize(context) first");
		}
	}

	private static void markInitialized(Context context) {
		getKeysPrefs(context).edit()
				.putBoolean("is_initialized", true).commit();
	}

	private static void loadConfigXml(Context context) {
		// The stream is closed automatically. A missing asset raises IOException, which is caught
		// below and leaves every field as it was.
		try (InputStream configXml = context.getAssets().open("config_ads.xml")) {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			parser.setInput(configXml, null);

			int eventType = parser.getEventType();
			String tagName = null;
			// Each START_TAG stores its name and handles "enabled" attributes; the next TEXT event
			// is then assigned to that name, and tagName is cleared so later whitespace text is
			// not assigned again.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("gcm_sender_id")) {
						String status = parser.getAttributeValue(null,
								"enabled");
						gcmEnabled = Boolean.parseBoolean(status);
					} else if (tagName.equalsIgnoreCase("app_logic")) {
						String status = parser.getAttributeValue(null,
								"enabled");
						appLogicEnabled = Boolean.parseBoolean(status);
						getKeysPrefs(context)
								.edit()
								.putBoolean("is_app_logic_enabled",
										appLogicEnabled).commit();
					} else if (tagName.equalsIgnoreCase("auto_config_update")) {
						String status = parser.getAttributeValue(null,
								"enabled");
						autoConfigUpdate = Boolean.parseBoolean(status);

						// Only enabling is passed to ConfigLoader; enabled="false" never calls
						// setUpdateWeekly(false).
						if (autoConfigUpdate) {
							ConfigLoader.setUpdateWeekly(context,
									autoConfigUpdate);
						}
					}
				} else {
					if (eventType == XmlPullParser.TEXT) {
						if (tagName != null) {
							if (tagName.equalsIgnoreCase("api_key")) {
								apiKey = parser.getText();
								getKeysPrefs(context).edit()
										.putString("api_key", apiKey)
										.commit();
								tagName = null;
							} else if (tagName.equalsIgnoreCase("gcm_sender_id")) {
								gcmSenderId = parser.getText();
								getKeysPrefs(context).edit()
										.putString("gcm_sender_id",
												gcmSenderId).commit();
								tagName = null;
							} else if (tagName.equalsIgnoreCase("staging")) {
								String stag = parser.getText();
								boolean staging = false;
								// Only the text "true", ignoring case, turns staging on; anything
								// else sets it off.
								if (stag.equalsIgnoreCase("true")) {
									staging = true;
								}
								ApiConfig.setStaging(context, staging);
								Log.v("Staging", ApiConfig.staging + "");
								tagName = null;
							} else if (tagName.equalsIgnoreCase("campaign_file")) {
								campaignFile = parser.getText();
								getKeysPrefs(context)
										.edit()
										.putString("campaign_file",
												campaignFile).commit();
								tagName = null;
							} else if (tagName.equalsIgnoreCase("kko_prefix")) {
								kkoPrefix = parser.getText();
								getKeysPrefs(context).edit()
										.putString("kko_prefix", kkoPrefix)
										.commit();
								Log.v("Prefix", kkoPrefix);
								tagName = null;
							} else if (tagName.equalsIgnoreCase("app_logic")) {
								appLogicClass = parser.getText();
								getKeysPrefs(context)
										.edit()
										.putString("app_logic",
												appLogicClass).commit();
								Log.v("App Logic Activity", appLogicClass);
								tagName = null;
							} else if (tagName.equalsIgnoreCase("update_day")) {
								// update_day and update_time are honoured only when weekly updates
								// are already on, so auto_config_update must come earlier in the
								// file or be stored from a previous run.
								if (ConfigLoader.isUpdateWeekly(context)) {
									String day = parser.getText();
									Log.v("Day to update config", day);
									ConfigLoader.setDayToUpdate(context,
											parseDayOfWeek(day));
									tagName = null;
								}
							} else if (tagName.equalsIgnoreCase("update_time")) {
								if (ConfigLoader.isUpdateWeekly(context)) {
									String time = parser.getText();
									Log.v("Tiime to update config", time);
									// A non-numeric time throws NumberFormatException, which these
									// catch blocks do not handle; it propagates to the caller, and
									// initialize then returns false.
									ConfigLoader.setTimeToUpdate(context,
											Integer.parseInt(time));
									tagName = null;
								}
							}
						}
					}
				}
				eventType = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

	}

	private static SharedPreferences getKeysPrefs(Context context) {
		if (keysPrefs == null) {
			keysPrefs = context.getSharedPreferences(
					"keys", Context.MODE_PRIVATE);
		}
		return keysPrefs;
	}

}
