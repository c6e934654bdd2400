/*
 * Parses the campaign XML asset named by "campaign_file" in the "keys" preferences into string
 * records, then converts them into Rule and Schedule objects. The parsed lists, section flags and
 * enabled flags are static, so buildRules and buildSchedules reflect whichever parse ran last.
 * loadRules and loadSchedules each re-open and re-parse the file before building. As a side
 * effect, parsing writes the banner campaign and zone to "banner_prefs" and passes any source
 * value to UserInfo.
 */
package com.syvavo.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvavo.ads.data.Rule;
import com.syvavo.ads.data.Schedule;
import com.syvavo.ads.prefs.UserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CampaignParser {

    private static SharedPreferences prefs;

    /**
     * Replaced with new empty lists at the start of every parseConfig.
     */
    private static List<CampaignRule> rules;
    private static List<CampaignSchedule> schedules;

    /**
     * Set from the "enabled" attribute, where a missing attribute gives false; they are not reset
     * per parse, so a file without the tag keeps the previous value.
     */
    private static boolean rulesEnabled = false;
    private static boolean schedulesEnabled = false;

    private static String campaignFile = "";
    private static BannerPrefs banner = new BannerPrefs();

    /**
     * Static and not reset between parses, so a new parse starts in whichever section the last one
     * ended in.
     */
    private static boolean inRules;
    private static boolean inSchedules;
    private static boolean inBanner;

    /**
     * An empty, null or unrecognised day gives -1.
     */
    private static int parseDay(String dayStr) {
	int day = -1;
	if (dayStr != null && !dayStr.equalsIgnoreCase("")) {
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
	}

	return day;
    }

    /**
     * Delay minutes are delay_min plus delay_hour times 60; for example, delay_min 30 with
     * delay_hour 2 gives 150. delay_day, zone_id and thresh_hold_value must be numeric, and a rule
     * failing any parse is skipped. Returns null, not an empty list, when no rule was built.
     */
    public static List<Rule> buildRules() {
	List<Rule> ruleList = null;
	if (rules != null && rules.size() > 0) {
	    for (CampaignRule crule : rules) {

		boolean isExec = false;
		isExec = crule.isExecuted.equalsIgnoreCase("true");
		int delayMin = 0;

		try {
		    if(crule.delayMin!= null && !crule.delayMin.equalsIgnoreCase("")){
		        delayMin += Integer.parseInt(crule.delayMin);
		    }

		    if (crule.delayHour!= null && !crule.delayHour.equalsIgnoreCase("")) {
		        delayMin += (Integer.parseInt(crule.delayHour) * 60);
		    }

		    Rule rule = new Rule(crule.campaign, delayMin,
			    (Integer.parseInt(crule.delayDay)), crule.delayType, (Integer.parseInt(crule.zoneId)),
			    crule.adType, crule.threshHoldType, Integer.parseInt(crule.threshHoldValue), crule.eventName,
			    isExec);
		    if(ruleList == null){
			ruleList = new ArrayList<Rule>();
		    }
		    ruleList.add(rule);
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}

	return ruleList;
    }

    /**
     * Returns null when no campaign file is configured or the rules section is not enabled.
     */
    public static List<Rule> loadRules(Context context) {
	List<Rule> rules = null;
	campaignFile = getPrefs(context).getString("campaign_file",
		"");
	if (!campaignFile.equalsIgnoreCase("")) {
	    loadCampaignFile(context);
	    if (rulesEnabled) {
		rules = buildRules();
	    }
	}
	return rules;
    }

    /**
     * A section or record tag takes effect only on the TEXT event that follows its start tag. So
     * <rule><campaign> with no whitespace between them never creates a record, and fields then go
     * to the previous one. A record is added to its list when is_executed or is_active is read, so
     * that field must be present; later fields still change the same object.
     */
    public static void parseConfig(Context context, InputStream campaignXml) {
	if (campaignXml == null) {
	    return;
	}

	rules = new ArrayList<CampaignRule>();
	schedules = new ArrayList<CampaignSchedule>();

	try {
	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    XmlPullParser parser = factory.newPullParser();

	    parser.setInput(campaignXml, null);

	    int eventType = parser.getEventType();

	    CampaignRule rule = null;
	    CampaignSchedule schedule = null;

	    String tagName = null;

	    while (eventType != XmlPullParser.END_DOCUMENT) {
		if (eventType == XmlPullParser.START_TAG) {
		    tagName = parser.getName();
		    if (tagName.equalsIgnoreCase("rules")) {
			String status = parser.getAttributeValue(null, "enabled");
			rulesEnabled = Boolean.parseBoolean(status);
		    } else if (tagName.equalsIgnoreCase("schedules")) {
			String status = parser.getAttributeValue(null, "enabled");
			schedulesEnabled = Boolean.parseBoolean(status);
		    }
		} else {
		    if (eventType == XmlPullParser.TEXT) {
			if (tagName != null) {
			    if (tagName.equalsIgnoreCase("rules")) {
				inRules = true;
				inSchedules = false;
				inBanner = false;
			    } else if (tagName.equalsIgnoreCase("schedules")) {
				inRules = false;
				inSchedules = true;
				inBanner = false;
			    } else if (tagName.equalsIgnoreCase("rule")) {
				rule = new CampaignRule();
			    } else if (tagName.equalsIgnoreCase("schedule")) {
				schedule = new CampaignSchedule();
			    } else if (tagName.equalsIgnoreCase("banner")) {
				inRules = false;
				inSchedules = false;
				inBanner = true;
			    }

			    else if (tagName.equalsIgnoreCase("campaign")
				    && inRules) {
				if (inRules) {
				    if (rule != null)
					rule.campaign = parser.getText();
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("delay_min")
				    && inRules) {
				if (inRules) {
				    if (rule != null)
					rule.delayMin = parser.getText();
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("delay_hour")
				    && inRules) {
				if (inRules) {
				    if (rule != null)
					rule.delayHour = parser.getText();
				}
				tagName = null;
			    }

			    else if (tagName.equalsIgnoreCase("delay_day")
				    && inRules) {
				if (inRules) {
				    if (rule != null) {
					rule.delayDay = parser.getText();
				    }
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("delay_type")
				    && inRules) {
				if (inRules) {
				    if (rule != null) {
					rule.delayType = parser.getText();
				    }
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("zone_id")
				    && inRules) {
				if (inRules) {
				    if (rule != null)
					rule.zoneId = parser.getText();
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("ad_type")
				    && inRules) {
				if (inRules) {
				    if (rule != null)
					rule.adType = parser.getText();
				}
				tagName = null;
			    }

			    else if (tagName
				    .equalsIgnoreCase("thresh_hold_type")
				    && inRules) {
				if (inRules) {
				    if (rule != null)
					rule.threshHoldType = parser.getText();
				}
				tagName = null;
			    } else if (tagName
				    .equalsIgnoreCase("thresh_hold_value")
				    && inRules) {
				if (inRules) {
				    if (rule != null)
					rule.threshHoldValue = parser.getText();
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("event_name")
				    && inRules) {
				if (inRules) {
				    if (rule != null)
					rule.eventName = parser.getText();
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("is_executed")
				    && inRules) {
				if (inRules) {
				    if (rule != null) {
					rule.isExecuted = parser.getText();
					rules.add(rule);
				    }
				}
				tagName = null;
			    }

			    // SCHEDULE
			    else if (tagName.equalsIgnoreCase("campaign")
				    && inSchedules) {
				if (schedule != null)
				    schedule.campaign = parser.getText();
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("zone_id")
				    && inSchedules) {
				if (schedule != null)
				    schedule.zoneId = parser.getText();
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("ad_type")
				    && inSchedules) {
				if (schedule != null) {
				    schedule.adType = parser.getText();
				}
				tagName = null;
			    }

			    else if (tagName.equalsIgnoreCase("type")
				    && inSchedules) {
				if (schedule != null)
				    schedule.type = parser.getText();
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("day")
				    && inSchedules) {
				if (schedule != null)
				    schedule.day = parser.getText();
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("hour")
				    || (tagName.equalsIgnoreCase("time") && inSchedules)) {
				if (schedule != null)
				    schedule.hour = parser.getText();
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("min")
				    && inSchedules) {
				if (schedule != null)
				    schedule.min = parser.getText();
				tagName = null;
			    }

			    else if (tagName.equalsIgnoreCase("is_active")
				    && inSchedules) {
				if (schedule != null) {
				    schedule.isActive = parser.getText();
				    schedules.add(schedule);
				}
				tagName = null;
			    }

			    // Banner
			    else if (tagName.equalsIgnoreCase("campaign")
				    && inBanner) {
				// banner is created at class load and is never null here; each value is also
				// written straight to "banner_prefs".
				if (banner != null) {
				    banner.campaign = parser.getText();
				    context.getSharedPreferences("banner_prefs", 
					    Context.MODE_PRIVATE).edit().putString("campaign", banner.campaign).commit();
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("zone_id") && inBanner) {
				if (banner != null) {
				    banner.zoneId = parser.getText();
				    context.getSharedPreferences("banner_prefs", 
					    Context.MODE_PRIVATE).edit().putString("zone_id", banner.zoneId).commit();
				}
				tagName = null;
			    } else if (tagName.equalsIgnoreCase("source")) {
				    UserInfo.setSource(context, parser.getText());
				    tagName = null;
				}
			}
		    }
		}

		eventType = parser.next();
	    }
	} catch (XmlPullParserException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	}

    }

    /**
     * Minutes are hour times 60 plus optional min; hour 9 with min 30 gives 570. The hour is
     * required, and an unknown day becomes -1 through parseDay.
     */
    public static List<Schedule> buildSchedules() {
	List<Schedule> scheduleList = null;
	// Throws NullPointerException if nothing was parsed; is_active is required and is read outside
	// the try, while a schedule with a bad number is skipped.
	for (CampaignSchedule cschedule : schedules) {
	    boolean active = false;
	    active = cschedule.isActive.equalsIgnoreCase("true");
	    int min = 0;
	    try {
		min += (Integer.parseInt(cschedule.hour) * 60);
		if (cschedule.min != null && !cschedule.min.equalsIgnoreCase("")) {
		    min += Integer.parseInt(cschedule.min);
		}
		Schedule schedule = new Schedule(cschedule.campaign,
			Integer.parseInt(cschedule.zoneId), cschedule.adType, cschedule.type,
			parseDay(cschedule.day), min, active);
		if(scheduleList == null){
		    scheduleList = new ArrayList<Schedule>();
		}
		scheduleList.add(schedule);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	return scheduleList;
    }

    /**
     * Re-parses the file, replacing the rule and schedule lists that loadRules built from.
     */
    public static List<Schedule> loadSchedules(Context context) {
	List<Schedule> schedules = null;
	campaignFile = getPrefs(context).getString("campaign_file",
		"");
	if (!campaignFile.equalsIgnoreCase("")) {
	    loadCampaignFile(context);
	    if (schedulesEnabled) {
		schedules = buildSchedules();
	    }
	}
	return schedules;
    }

    /**
     * Same "keys" file that AdInitializer writes "campaign_file" into.
     */
    private static SharedPreferences getPrefs(Context context) {
	if (prefs == null) {
	    prefs = context.getSharedPreferences("keys",
		    Context.MODE_PRIVATE);
	}
	return prefs;
    }

    /**
     * Loads campaign file stored in assets folder.</p>
     * 
     * @param context
     */
    private static void loadCampaignFile(Context context) {

	// campaignFile is set by loadRules or loadSchedules just before this call. If the asset is
	// missing, parseConfig is not called and the lists keep their previous contents.
	if (campaignFile != null && !campaignFile.equalsIgnoreCase("")) {
	    try (InputStream campaignXml = context.getAssets().open(campaignFile)) {
		parseConfig(context, campaignXml);
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

}
