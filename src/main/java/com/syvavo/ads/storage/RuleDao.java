/*
 * Reads and writes campaign rules in the rules table through the shared database handle. Lookups
 * by campaign or event fetch every row and filter in Java with case-insensitive comparison.
 * Updates and deletes instead match campaign and zoneId in SQL, where text comparison is exact.
 * Read methods return null rather than an empty list when nothing matches, so callers must check
 * for null.
 */
package com.syvavo.ads.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.syvavo.ads.data.Rule;

import java.util.ArrayList;
import java.util.List;

public class RuleDao extends DatabaseAccess {
	/**
	 * Column order here does not matter, because every read looks the value up by name through
	 * getColumnIndex.
	 */
	protected static String[] columns = { "_id", "campaign", "delayHour", "delayDay", "delayType", "zoneId", "adType", "thresholdType", "thresholdValue", "event", "isExecuted" };

	public static List<Rule> getRules(Context context, String campaign) {
		List<Rule> ruleList = null;
		ensureOpen(context);
		Cursor cursor = database.query("rules", columns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			// campaign is NOT NULL in the schema, so campaignName is never null here; a null
			// campaign argument simply matches no row.
			String campaignName = cursor.getString(cursor.getColumnIndex("campaign"));
			if (campaignName.equalsIgnoreCase(campaign)) {
				Rule rule = new Rule();
				rule.setCampaign(cursor.getString(cursor.getColumnIndex("campaign")));
				rule.setDelayHour(cursor.getInt(cursor.getColumnIndex("delayHour")));
				rule.setDelayDay(cursor.getInt(cursor.getColumnIndex("delayDay")));
				rule.setDelayType(cursor.getString(cursor.getColumnIndex("delayType")));
				rule.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
				rule.setAdType(cursor.getString(cursor.getColumnIndex("adType")));
				// getString returns the stored value as text, whatever type the column declares.
				rule.setThresholdType(cursor.getString(cursor.getColumnIndex("thresholdType")));
				rule.setThresholdValue(cursor.getLong(cursor.getColumnIndex("thresholdValue")));
				rule.setEventName(cursor.getString(cursor.getColumnIndex("event")));
				// Any positive stored value counts as executed.
				rule.setExecuted(cursor.getInt(cursor.getColumnIndex("isExecuted")) > 0);
				if (ruleList == null) {
					ruleList = new ArrayList<Rule>();
				}
				ruleList.add(rule);
			}
			cursor.moveToNext();
		}

		cursor.close();
		endAccess();
		return ruleList;
	}

	/**
	 * The given rules are appended through DatabaseHelper.insertRules; existing rows are left in
	 * place and the insert result is discarded. The lock is taken on RuleDao's class, separate
	 * from the DatabaseAccess lock that ensureOpen holds.
	 */
	public synchronized static void replaceRules(Context context, List<Rule> rules) {
		ensureOpen(context);
		DatabaseHelper.insertRules(database, rules);
		endAccess();
	}

	/**
	 * Update existing rule in db
	 */
	public static boolean updateRule(Context context, Rule rule) {
		boolean updated = false;
		ensureOpen(context);
		ContentValues values = new ContentValues();
		values.put("campaign", rule.getCampaign());
		values.put("zoneId", rule.getZoneId());
		values.put("adType", rule.getAdType());
		values.put("delayDay", rule.getDelayDay());
		values.put("delayHour", rule.getDelayHour());
		values.put("delayType", rule.getDelayType());
		values.put("event", rule.getEventName());
		values.put("isExecuted", rule.isExecuted() ? 1 : 0);
		values.put("thresholdType", rule.getThresholdType());
		values.put("thresholdValue", rule.getThresholdValue());
		// zoneId is passed as text because selection arguments are strings. SQLite applies the
		// INTEGER column's affinity before comparing, so "7" matches a stored 7.
		String[] clause = { rule.getCampaign(), "" + rule.getZoneId() };
		// A rule is the campaign's rule for its zone, so the campaign's rules of other zones stay.
		int result = database.update("rules", values, "campaign=? AND zoneId=?", clause);
		// Zero matched rows is no update.
		updated = result > 0;
		Log.v("Updated Rule", "No: " + result + rule.toString());
		endAccess();
		return updated;
	}

	/**
	 * Get list of campaigns whose rules listen to the given event
	 * 
	 * @param event name of the event
	 */
	public static List<String> getCampaignsForEvent(Context context, String event) {
		// Example: rows (A, open), (A, open), (B, OPEN) and (C, close) with event "open" give [A,
		// B], and the result is null when no row matches.
		List<String> campaignList = null;
		ensureOpen(context);
		Cursor cursor = database.query("rules", columns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String ruleName = cursor.getString(cursor.getColumnIndex("event"));
			// The event column is nullable in the schema, e.g. for a delay-only rule.
			if (ruleName != null && ruleName.equalsIgnoreCase(event)) {
				String campaign = cursor.getString(cursor.getColumnIndex("campaign"));
				// A campaign with several rules for the event is listed once.
				if (campaign != null && !campaign.equalsIgnoreCase("") && (campaignList == null || !campaignList.contains(campaign))) {
					if (campaignList == null) {
						campaignList = new ArrayList<String>();
					}

					campaignList.add(campaign);
				}
			}
			cursor.moveToNext();
		}
		cursor.close();
		endAccess();
		return campaignList;
	}

	/**
	 * Delete the rules stored for the campaign and zone of the given rule
	 */
	public static void deleteRule(Context context, Rule rule) {
		// A null rule, or a campaign that is null or empty, deletes nothing and never opens the
		// database.
		if (rule != null) {
			String campaign = rule.getCampaign();
			if (campaign != null && !campaign.equalsIgnoreCase("")) {
				ensureOpen(context);
				String[] args = { campaign, "" + rule.getZoneId() };
				// Every row with that campaign and zone is removed, not just the first one.
				int result = database.delete("rules", "campaign=? AND zoneId=?", args);
				endAccess();
				Log.v("Removed Rule", "" + result);
			}
		}
	}

	/**
	 * Gets Rule Id for Rules by Campaign Name, or -1 if none matches
	 */
	public static int getRuleId(Context context, String campaign) {
		int rule_id = -1;
		ensureOpen(context);
		// Returns the _id of the first row in query order whose campaign equals the argument,
		// ignoring case; if a campaign has several rules, their other ids are not reported.
		Cursor cursor = database.query("rules", columns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String ruleName = cursor.getString(cursor.getColumnIndex("campaign"));
			if (ruleName.equalsIgnoreCase(campaign)) {
				rule_id = cursor.getInt(cursor.getColumnIndex("_id"));
				break;
			}
			cursor.moveToNext();
		}
		cursor.close();
		endAccess();
		return rule_id;
	}

	/**
	 * Inserts a Rule
	 */
	public static boolean insertRule(Context context, Rule rule) {
		ensureOpen(context);
		// A null rule returns false without touching the table, because the helper yields -1 for
		// it.
		long id = DatabaseHelper.insertRule(database, rule);
		endAccess();
		return id != -1;
	}

	/**
	 * Builds a Rule for every row and returns null when the table is empty.
	 */
	public static List<Rule> getAllRules(Context context) {
		List<Rule> ruleList = null;
		ensureOpen(context);
		Cursor cursor = database.query("rules", columns, null, null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			Rule rule = new Rule();
			rule.setCampaign(cursor.getString(cursor.getColumnIndex("campaign")));
			rule.setDelayHour(cursor.getInt(cursor.getColumnIndex("delayHour")));
			rule.setDelayDay(cursor.getInt(cursor.getColumnIndex("delayDay")));
			rule.setDelayType(cursor.getString(cursor.getColumnIndex("delayType")));
			rule.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
			rule.setAdType(cursor.getString(cursor.getColumnIndex("adType")));
			rule.setThresholdType(cursor.getString(cursor.getColumnIndex("thresholdType")));
			rule.setThresholdValue(cursor.getLong(cursor.getColumnIndex("thresholdValue")));
			rule.setEventName(cursor.getString(cursor.getColumnIndex("event")));
			rule.setExecuted(cursor.getInt(cursor.getColumnIndex("isExecuted")) > 0);
			if (ruleList == null) {
				ruleList = new ArrayList<Rule>();
			}
			ruleList.add(rule);

			cursor.moveToNext();
		}
		cursor.close();

		endAccess();

		return ruleList;
	}
}
