package com.syvavo.ads.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvavo.ads.AdsTestSupport;
import com.syvavo.ads.data.Rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A campaign may hold several rules, one per zone, each listening to its own event.
 */
@RunWith(RobolectricTestRunner.class)
public class RuleDaoTest extends AdsTestSupport {

	private static Rule rule(String campaign, int zoneId, String adType, String event) {
		// No delay and AFTER 1: the rule fires on the first matching event.
		return new Rule(campaign, 0, 0, "RELATIVE", zoneId, adType, "AFTER", 1, event, false);
	}

	@Test
	public void campaignsForEventPassOverRulesWithoutEvent() {
		RuleDao.insertRule(app, rule("delayed", 1, "promoPage", null));
		RuleDao.insertRule(app, rule("welcome", 1, "promoPage", "open"));

		// A rule without an event is never listed for an event.
		assertEquals(Arrays.asList("welcome"), RuleDao.getCampaignsForEvent(app, "open"));
	}

	@Test
	public void eventTriggersItsOwnRulesOnce() {
		RuleDao.insertRule(app, rule("promo", 1, "promoPage", "open"));
		RuleDao.insertRule(app, rule("promo", 2, "intent", "open"));
		RuleDao.insertRule(app, rule("promo", 3, "intent", "close"));

		// Zone 3 listens to "close", and each matching rule appears once.
		assertEquals(Arrays.asList(1, 2), zones(Rule.getTriggeredRules(app, "open")));
	}

	@Test
	public void executingOneRuleLeavesTheCampaignsOthers() {
		RuleDao.insertRule(app, rule("promo", 1, "promoPage", "open"));
		RuleDao.insertRule(app, rule("promo", 2, "intent", "close"));

		// Only the rule of the given campaign and zone is marked executed.
		assertTrue(Rule.executeRule(app, "promo", 2));
		List<Rule> rules = RuleDao.getRules(app, "promo");
		assertEquals(Arrays.asList(1, 2), zones(rules));
		assertEquals("promoPage", rules.get(0).getAdType());
		assertFalse(rules.get(0).isExecuted());
		assertTrue(rules.get(1).isExecuted());
	}

	@Test
	public void configUpdateReplacesEachRuleOfACampaign() {
		RuleDao.insertRule(app, rule("promo", 1, "promoPage", "open"));
		RuleDao.insertRule(app, rule("promo", 2, "intent", "close"));

		// Zone 1 changes its event, zone 2 moves to zone 3.
		Rule.updateRules(app, Arrays.asList(rule("promo", 1, "promoPage", "start"), rule("promo", 3, "intent", "close")));
		List<Rule> rules = RuleDao.getRules(app, "promo");
		assertEquals(Arrays.asList(1, 3), zones(rules));
		assertEquals("start", rules.get(0).getEventName());
	}

	private static List<Integer> zones(List<Rule> rules) {
		List<Integer> zones = new ArrayList<Integer>();
		for (Rule rule : rules) {
			zones.add(rule.getZoneId());
		}
		return zones;
	}
}
