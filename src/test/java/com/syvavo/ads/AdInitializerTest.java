package com.syvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syvavo.ads.data.Rule;
import com.syvavo.ads.prefs.UserInfo;
import com.syvavo.ads.storage.ScheduleDao;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdInitializerTest extends AdsTestSupport {

	@Test
	public void initialiseLoadsCampaignsArmsSchedulesAndRegisters() {
		AdInitializer.initialize(app);

		assertTrue(AdInitializer.isInitialized(app));
		assertEquals("AFTER", Rule.loadRules(app, "welcome").get(0).getThresholdType());
		// Checked before idling: the config served once the looper runs replaces these schedules.
		assertEquals(2, ScheduleDao.getActiveSchedules(app).size());
		assertEquals(1, alarmsFor("weeklyPromo").size());
		assertEquals(1, alarmsFor("dailyTip").size());
		assertEquals("gp", UserInfo.getSource(app));

		// Lets the push registration and the first config fetch finish.
		idle();
		// The push service's registration reached the app, which stored the id and sent it.
		assertFalse(UserInfo.getGcmId(app).isEmpty());
		assertTrue(server.fieldValues("insert-user-info/", "gcm_id").contains(UserInfo.getGcmId(app)));
	}

	@Test
	public void configUpdateReplacesSchedules() {
		AdInitializer.initialize(app);
		// The first start asks the backend for its config; the one it serves moves the weekly promo.
		idle();

		assertEquals("weekendPromo", ScheduleDao.getActiveSchedules(app).get(0).getCampaign());
		assertEquals(1, ScheduleDao.getActiveSchedules(app).size());
		assertTrue(alarmsFor("weeklyPromo").isEmpty());
		assertEquals(1, alarmsFor("weekendPromo").size());
		assertEquals(1, Rule.loadRules(app, "loyal").size());
	}

	@Test
	public void ruleOrScheduleWithAMalformedNumberIsSkipped() throws Exception {
		String xml;
		try (InputStream in = app.getAssets().open("campaigns.xml")) {
			xml = new String(in.readAllBytes(), "UTF-8");
		}
		// replaceFirst spoils only the first rule's delay and the first schedule's hour.
		xml = xml.replaceFirst("<delay_hour>0<", "<delay_hour>1.5<").replaceFirst("<hour>18<", "<hour>18:00<");
		CampaignParser.parseConfig(app, new ByteArrayInputStream(xml.getBytes("UTF-8")));

		// Only the bad rule and schedule are dropped; the rest of the file still loads.
		assertEquals("loyal", CampaignParser.buildRules().get(0).getCampaign());
		assertEquals("dailyTip", CampaignParser.buildSchedules().get(0).getCampaign());
	}
}
