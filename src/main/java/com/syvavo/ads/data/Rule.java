package com.syvavo.ads.data;

import android.content.Context;
import android.util.Log;

import com.syvavo.ads.schedule.AdScheduler;
import com.syvavo.ads.schedule.ScheduleEntry;
import com.syvavo.ads.storage.RuleDao;
import com.syvavo.ads.storage.TriggerMode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Rules model class to store the definitions of the rules that needs to be executed.
 */
public class Rule implements Serializable{

	protected String campaign;
	protected int delayHour;
	protected int delayDay;
	protected String delayType;
	protected int zoneId;
	protected String adType;
	protected String thresholdType;
	protected long thresholdValue;
	protected String eventName;
	protected boolean isExecuted;

	
	/**
	 * Empty constructor
	 */
	public Rule() {

	}

	/**
	 * Constructor
	 * 
	 * @param campaign the campaign identifier
	 * @param delayHour the delay in hours
	 * @param delayDay the delay in days
	 * @param delayType the delay type
	 * @param zoneId the target zone identifier
	 * @param adType the type of the ad
	 * @param thresholdType the threshold type
	 * @param thresholdValue the threshold value
	 * @param eventName the event name
	 * @param isExecuted flag if the rule has been executed
	 */
	public Rule(String campaign, int delayHour, int delayDay, String delayType, 
			int zoneId, String adType, String thresholdType,
			long thresholdValue, String eventName, boolean isExecuted) {
		setCampaign(campaign);
		setDelayHour(delayHour);
		setDelayDay(delayDay);
		setDelayType(delayType);
		setZoneId(zoneId);
		setAdType(adType);
		setThresholdType(thresholdType);
		setThresholdValue(thresholdValue);
		setEventName(eventName);
		setExecuted(isExecuted);
	}
	
	/**
	 * Reads the list of campaigns for a given event from the storage.
	 * 
	 * @param context the context
	 * @param eventName the event name specified 
	 * @return the list of campaigns associated with the event
	 */
	public static List<String> loadCampaigns(Context context, String eventName){
		return RuleDao.getCampaignsForEvent(context, eventName);
	}
	
	/**
	 * Saves the given rules into the persistence store.
	 * 
	 * @param context the context
	 * @param rules the list of rules
	 */
	public static void saveRules(Context context, List<Rule> rules){
		RuleDao.replaceRules(context, rules);
	}
	
	/**
	 * Marks the first rule of the campaign in the given zone as executed and stores it.
	 * 
	 * @param context the context
	 * @param campaign the campaign name
	 * @param zoneId the zone identifier
	 * @return true if the rule was updated false otherwise
	 */
	public static boolean executeRule(Context context, String campaign, int zoneId){
		boolean isCompleted = false;
		// An empty or null campaign skips the lookup and returns false; the comparison ignores
		// case, so only the empty string is rejected here.
		if(campaign != null && !campaign.equalsIgnoreCase("")){
			List<Rule> rules = loadRules(context, campaign);
			if(rules != null && rules.size() > 0){
				for (Rule rule : rules) {
					// Only the first rule for the zone is marked; later rules in the same zone
					// stay unexecuted. The loaded copy is changed and written back, so the result
					// is whatever the update reports.
					if(rule != null && rule.getZoneId() == zoneId){
						rule.setExecuted(true);
						isCompleted = RuleDao.updateRule(context, rule);
						break;
					}
				}
			}
		}
		return isCompleted;
	}
	
	
	/**
	 * Gets the list of rules of a given campaign.
	 * 
	 * @param context the context
	 * @param campaign the campaign name
	 * @return list of rules
	 */
	public static List<Rule> loadRules(Context context, String campaign){
		return RuleDao.getRules(context,campaign);
	}
	
	/**
	 * Updates or inserts the given rules if they match an existing rule or not and removes the ones
	 * that are not part of a given list.
	 * 
	 * @param context the context
	 * @param rules the list of new or updated rules
	 */
	public static void updateRules(Context context, List<Rule> rules){
		// The stored rules are read before anything is written, so this list is the set of rules
		// that existed before the call. Every entry still in it at the end is deleted.
		List<Rule> oldRules = RuleDao.getAllRules(context);
		if(rules != null && rules.size() > 0){
			if(oldRules != null && oldRules.size() > 0){
				Rule rule;
				for (Iterator<Rule> iterator = rules.iterator(); iterator.hasNext();) {
					rule = iterator.next();
					String campaign = rule.getCampaign();
					// The campaign is read before the null check on the rule, so a null entry in
					// the list throws here rather than being skipped.
					if(rule != null && campaign != null && !campaign.equalsIgnoreCase("")){
						long ruleId = RuleDao.getRuleId(context, campaign);
						if(ruleId != -1){
							// A rule is the campaign's rule for its zone; a zone the campaign had
							// no rule for yet is inserted.
							if(!RuleDao.updateRule(context, rule)){
								RuleDao.insertRule(context, rule);
							}
							for (int i = 0; i < oldRules.size(); i++) {
								Rule oldRule = oldRules.get(i);
								if(oldRule.getCampaign().equalsIgnoreCase(campaign) && oldRule.getZoneId() == rule.getZoneId()){
									oldRules.remove(i--);
									Log.v("Rule", "Removed Rule on Update: " + oldRule);
								}
							}	
						}else{
							RuleDao.insertRule(context, rule);
							Log.v("Rule", "No Matching rule that exists: " + rule);
						}
						// Runs for both updated and newly inserted rules, so a rule whose
						// threshold was already reached by past events is scheduled as soon as it
						// arrives.
						triggerIfDue(context, rule);
					}	
				}
			}else{
				// With no stored rules the whole list is saved at once, and nothing is deleted
				// afterwards because the old list is empty.
				saveRules(context, rules);
				Log.v("Rule", "No Rules exists, insertings all new rules");
				if(rules !=null && rules.size() > 0){
					for (Iterator<Rule> iterator = rules.iterator(); iterator.hasNext();) {
						Rule rule = iterator.next();
						if(rule != null){
							triggerIfDue(context, rule);
						}
					}
				}
			}
		}
		// Also runs when the given list is null or empty, so passing no rules deletes every stored
		// rule.
		if(oldRules != null && oldRules.size() > 0){
			Rule rule;
			for (Iterator<Rule> iterator = oldRules.iterator(); iterator.hasNext();) {
				rule = iterator.next();
				if(rule != null){
					RuleDao.deleteRule(context, rule);
					Log.v("Rule", "Removed old rule: " + rule);
				}
			}	
		}
	}
	/**
	 * Counts the event and gets the list of rules it triggers.
	 * 
	 * @param context the context
	 * @param eventName the event name
	 * @return a list of rules that have been fired
	 */
	public static List<Rule> getTriggeredRules(Context context, String eventName){
		// The count is incremented before any rule is checked, so the first occurrence of an event
		// is compared as 1, not 0.
		int value = EventCounter.increment(context, eventName);
		List<Rule> rules = null;
		try {
			List<String> campaigns = loadCampaigns(context, eventName);
			if(campaigns != null && campaigns.size() > 0){
				for (String campaign : campaigns) {
					if(campaign != null && !campaign.equalsIgnoreCase("")){
					// The campaign's rules of other events do not count this event.
					List<Rule> allRules = loadRules(context, campaign);
						if(allRules != null && allRules.size() > 0){
							for (Iterator<Rule> iterator = allRules.iterator(); iterator.hasNext();) {
								Rule rule = iterator.next();
								if(rule != null && eventName.equalsIgnoreCase(rule.getEventName())){
									String thresholdType = rule.getThresholdType();
									long threshold = rule.getThresholdValue();
									// Returns null, not an empty list, when the event has no
									// campaigns or no rules; callers must check for null.
									if(rules == null){
										rules = new ArrayList<Rule>();
									}
									// AFTER fires only on the exact count, e.g. threshold 5 fires
									// on the fifth event and never again. EVERY fires on each
									// multiple, e.g. threshold 3 fires on counts 3, 6, 9.
									if(thresholdType.equalsIgnoreCase(TriggerMode.AFTER.name())){
										if(value == threshold){
											rules.add(rule);
										}
									}else if(thresholdType.equalsIgnoreCase(TriggerMode.EVERY.name())){
										Log.v("Every", "" + value %  threshold);
										// A threshold of 0 with the long remainder throws
										// ArithmeticException, which the catch below swallows,
										// ending the scan with the rules found so far.
										if(value % threshold == 0){
											rules.add(rule);
										}
									}
								}
							}	
						}	
					}	
				}	
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rules;
	}

	/**
	 * Checks whether the given rule has already been reached by past events
	 * and schedules its ad if so.
	 * 
	 * @param context the context
	 * @param rule the rule matching
	 */
	private static void triggerIfDue(Context context, Rule rule) {
		if(rule != null){
			String eventName = rule.getEventName();
			EventCounter eventCounter = null;
			if(eventName != null && !eventName.equalsIgnoreCase("")){
				eventCounter = EventCounter.findEvent(context, eventName);
			}
			if(eventCounter != null){
				boolean isValid = false;
				int value = eventCounter.getCount();
				final String thresholdType = rule.getThresholdType();
				// Unlike the event path, AFTER here uses at least the threshold, so a rule added
				// after the count passed it still fires once. Casting to int truncates thresholds
				// above the int range.
				int threshold = (int) rule.getThresholdValue();
				if(thresholdType.equalsIgnoreCase(TriggerMode.AFTER.name())){
					if(eventCounter.getCount() >= threshold){
						isValid = true;
					}
				}else if(thresholdType.equalsIgnoreCase(TriggerMode.EVERY.name())){
					Log.v("Every", "" + value %  threshold);
					// A threshold of 0 throws ArithmeticException here, and nothing in this method
					// catches it.
					if(eventCounter.getCount() % threshold == 0){
						isValid = true;
					}
				}	
				if(isValid){
					Log.v("Rule Triggered for past event", rule.toString());
					// The entry is built with an empty string and zero values for its remaining
					// fields.
					ScheduleEntry entry = new ScheduleEntry(rule.getCampaign(), rule.getZoneId(), rule.getAdType(), "", 0, 0, 0);
					AdScheduler.scheduleEntry(context, entry, false, false);
				}
			}
		}
	}
		
	/**
	 * Returns the campaign name for the current rule.
	 * 
	 * @return the campaign name
	 */
	public String getCampaign() {
		return campaign;
	}

	/**
	 * Sets the delay amount in hour.
	 * 
	 * @param delayHour the delay in hours
	 */
	public void setDelayHour(int delayHour) {
		this.delayHour = delayHour;
	}

	/**
	 * The threshold value for the event that is required for it to trigger.
	 * 
	 * @param thresholdValue the threshold value
	 */
	public void setThresholdValue(long thresholdValue) {
		this.thresholdValue = thresholdValue;
	}
	
	/**
	 * The campaign being set.
	 * 
	 * @param campaign the campaign
	 */
	public void setCampaign(String campaign) {
		this.campaign = campaign;
	}

	/**
	 * Set the execute flag.
	 * 
	 * @param isExecuted the execute flag
	 */
	public void setExecuted(boolean isExecuted) {
		this.isExecuted = isExecuted;
	}

	/**
	 * Gets the delay time in hours.
	 * 
	 * @return time in hours
	 */
	public int getDelayHour() {
		return delayHour;
	}

	/**
	 * Set the delay in days to show the ad.
	 * 
	 * @param delayDay time in days
	 */
	public void setDelayDay(int delayDay) {
		this.delayDay = delayDay;
	}
	
	/**
	 * Set the delay type.
	 * 
	 * @param delayType the type of the delay
	 */
	public void setDelayType(String delayType) {
		this.delayType = delayType;
	}

	/**
	 * Gets the delay in days before it can display.
	 * 
	 * @return the delay in days
	 */
	public int getDelayDay() {
		return delayDay;
	}

	/**
	 * The zone Id for the target.
	 * 
	 * @param zoneId the zone identifier.
	 */
	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * Sets the type of the ad to fetch.
	 * 
	 * @param adType the ad type
	 */
	public void setAdType(String adType) {
		this.adType = adType;
	}

	/**
	 * Gets the type of the delay.
	 * 
	 * @return the delay type
	 */
	public String getDelayType() {
		return delayType;
	}
	
	/**
	 * Sets the type of the threshold.
	 * 
	 * @param thresholdType the threshold type
	 */
	public void setThresholdType(String thresholdType) {
		this.thresholdType = thresholdType;
	}

	/**
	 * Gets the zone identifier for an event.
	 * 
	 * @return the zone identifier
	 */
	public int getZoneId() {
		return zoneId;
	}
	
	
	/**
	 * The event name for the list of rules of this type.
	 * 
	 * @param eventName the event name
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * Gets the ad type to be fetch.
	 * 
	 * @return the ad type
	 */
	public String getAdType() {
		return adType;
	}

	/**
	 * Gets the threshold type if it is after specific number of times
	 * or every specific number of times.
	 * 
	 * @return the threshold type
	 */
	public String getThresholdType() {
		return thresholdType;
	}

	/**
	 * Gets the actual number of the threshold value that matches the interval the rules needs
	 * to be fired.
	 * 
	 * @return the threshold value
	 */
	public long getThresholdValue() {
		return thresholdValue;
	}

	/**
	 * Gets the event name for the rule.
	 * 
	 * @return the event name
	 */
	public String getEventName() {
		return eventName;
	}

	/**
	 * Checks if the given rule has been executed.
	 * 
	 * @return true if executed false otherwise
	 */
	public boolean isExecuted() {
		return isExecuted;
	}

	@Override
	public String toString() {
		return "Rule [campaign=" + campaign + ", delayHour=" + delayHour
				+ ", delayDay=" + delayDay + ", delayType=" + delayType
				+ ", zoneId=" + zoneId + ", adType=" + adType
				+ ", thresholdType=" + thresholdType + ", thresholdValue="
				+ thresholdValue + ", eventName=" + eventName
				+ ", isExecuted=" + isExecuted + "]";
	}

}
