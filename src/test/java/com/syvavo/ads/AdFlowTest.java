package com.syvavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.syvavo.ads.adtype.notification.ActivityPI;
import com.syvavo.ads.auth.OfflineStore;
import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.AdImage;
import com.syvavo.ads.trackers.PixelTracker;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;
import com.syvavo.ads.ui.PromoActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Triggers, fetches, shows, gates and tracks ads against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest extends AdsTestSupport {

	/**
	 * The newest ad is expected at index 0 below, so a later ad shows at the head of this list.
	 */
	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** Sends the trigger the way a rule or schedule does, then fires the alarm it arms. */
	private void trigger(String campaign, int zoneId, String adType) {
		// setPackage makes the trigger explicit, so the app's manifest receivers get it on API
		// levels that hold back implicit broadcasts.
		app.sendBroadcast(new Intent("com.syvavo.ads.event.Trigger").setPackage(app.getPackageName())
				.putExtra("campaign", campaign).putExtra("zoneId", zoneId).putExtra("adType", adType)
				.putExtra("medium", adType + "-test"));
		// The receiver must run and arm its alarm before the alarms are looked up.
		idle();
		for (ScheduledAlarm alarm : alarmsFor(campaign)) {
			shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
		}
		// Runs the fetch and display that the alarm starts.
		idle();
	}

	/**
	 * The number before "?" in a label is the value passed to the tracker: track(app, 4, info)
	 * posts "4?utm_campaign=offline_promo&...".
	 */
	private List<String> tags() {
		return server.fieldValues("insert-user-tag/", "label");
	}

	@Test
	public void triggerFetchesAndShowsEachAdType() {
		AdInitializer.initialize(app);
		idle();

		trigger("banner", 1, "richNotifBanner");
		assertEquals(layout("rich_notif_banner"), notifications().get(0).contentView.getLayoutId());
		trigger("text", 2, "richNotifText");
		assertEquals(layout("rich_notif_text"), notifications().get(0).contentView.getLayoutId());
		trigger("icon", 3, "richNotifTextIcon");
		assertEquals(layout("rich_notif_text_icon"), notifications().get(0).contentView.getLayoutId());

		trigger("promo", 4, "promoPage");
		Intent promo = shadowOf(app).getNextStartedActivity();
		assertEquals(PromoActivity.class.getName(), promo.getComponent().getClassName());
		// The promo page counts as shown only once its activity runs, and that tag is checked
		// below.
		Robolectric.buildActivity(PromoActivity.class, promo).setup();
		idle();

		trigger("scene", 5, "intent");
		assertTrue(broadcasts("syvavo.guardians.AD_SCENE").get(0).getStringExtra("payload").contains("\"scene\":\"space\""));

		// containsAll, because other fetches may hit the feed as well.
		assertTrue(server.fieldValues("feed/ads/", "zoneid").containsAll(Arrays.asList("1", "2", "3", "4", "5")));
		// Each notification and the promo page are tracked as shown.
		for (String campaign : new String[] {"banner", "text", "icon", "promo"}) {
			// Matched on the joined list because the label goes on past the campaign, as in
			// "1?utm_campaign=banner&utm_source=...".
			assertTrue(tags().toString().contains("1?utm_campaign=" + campaign));
		}
	}

	/**
	 * Each click uses campaign "c_" plus its target type, so the opened tags can be told apart.
	 */
	private void click(String targetType, String adData, String tracking) {
		Intent intent = new Intent(app, ActivityPI.class).putExtra("campaign", "c_" + targetType)
				.putExtra("content", "Ad").putExtra("medium", "m").putExtra("adTargetType", targetType)
				.putExtra("adData", adData).putExtra("pixelFireTrackingType", tracking);
		// create() is enough: the ad action runs in onCreate.
		Robolectric.buildActivity(ActivityPI.class, intent).create();
		idle();
	}

	@Test
	public void clickDispatchesEachActionAndTracksOpened() {
		AdInitializer.initialize(app);
		idle();

		click("url", "{\"destination\":\"www.example.org/scenes\"}", "referrer");
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
				.startsWith("http://www.example.org/scenes?&referrer=utm_campaign%3Dc_url"));
		click("sms", "{\"destination\":\"5550100\",\"body\":\"Try it\"}", "none");
		Intent sms = shadowOf(app).getNextStartedActivity();
		assertEquals("sms:5550100", sms.getDataString());
		assertEquals("Try it", sms.getStringExtra("sms_body"));
		click("activity", "{\"activityName\":\"" + PromoActivity.class.getName() + "\"}", "none");
		Intent promo = shadowOf(app).getNextStartedActivity();
		assertEquals("c_activity", promo.getStringExtra("utm_campaign"));
		// The promo page opens without an ad of its own.
		Robolectric.buildActivity(PromoActivity.class, promo).setup();
		click("intent", "{\"action\":\"syvavo.guardians.AD_SCENE\"}", "none");
		assertTrue(broadcasts("syvavo.guardians.AD_SCENE").get(0).getStringExtra("payload").contains("c_intent"));
		// "pixel" tracking appends a pixel parameter to the store link and sends the pixel to the
		// backend.
		click("googlePlay", "{\"packageName\":\"syvavo.guardians.pro\"}", "pixel");
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString()
				.startsWith("market://details?id=syvavo.guardians.pro&pixel="));

		for (String target : new String[] {"url", "sms", "activity", "intent", "googlePlay"}) {
			// The tag list is the failure message, to show what was tracked.
			assertTrue(tags().toString(), tags().toString().contains("2?utm_campaign=c_" + target));
		}
		// The pixel of the store click reached the backend.
		assertTrue(tags().toString().contains("pixel_"));
	}

	@Test
	public void eventThresholdsTriggerRules() {
		AdInitializer.initialize(app);
		idle();
		for (int i = 1; i <= 4; i++) {
			EventDispatcher.dispatchEvent(app, "wallpaperShown");
			idle();
			// AFTER 3 fires on the third event only, EVERY 2 on each second one.
			assertEquals(i >= 3 ? 1 : 0, triggers("welcome"));
			// Integer division gives 0, 1, 1, 2 for events 1 to 4.
			assertEquals(i / 2, triggers("loyal"));
		}
		// AFTER fires once, so it arms a single alarm.
		assertEquals(1, alarmsFor("welcome").size());
	}

	private int triggers(String campaign) {
		int count = 0;
		for (Intent intent : broadcasts("com.syvavo.ads.event.Trigger")) {
			// Triggers with the isScheduled extra are left out of the count.
			if (campaign.equals(intent.getStringExtra("campaign")) && !intent.hasExtra("isScheduled")) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void cappingAndFiltersBlockAds() {
		AdInitializer.initialize(app);
		idle();
		// capping.xml allows 5 ads a day; ads of an unknown type still use up the cap.
		for (int i = 0; i < 5; i++) {
			AdDispatcher.handleAd(app, "filler", "none", 1, "m");
		}
		// This sixth ad exceeds the daily cap, so nothing is shown.
		trigger("banner", 1, "richNotifBanner");
		assertTrue(notifications().isEmpty());

		// filters.xml limits francePromo to France.
		trigger("francePromo", 1, "richNotifBanner");
		// No alarm means the filter dropped the trigger before it was scheduled.
		assertTrue(alarmsFor("francePromo").isEmpty());
		RuntimeEnvironment.setQualifiers("fr-rFR");
		// Sent without trigger(), so the alarm is counted before anything fires it.
		app.sendBroadcast(new Intent("com.syvavo.ads.event.Trigger").setPackage(app.getPackageName())
				.putExtra("campaign", "francePromo").putExtra("zoneId", 1).putExtra("adType", "richNotifBanner")
				.putExtra("medium", "m"));
		idle();
		assertEquals(1, alarmsFor("francePromo").size());
	}

	@Test
	public void offlineAdAndHitAreStoredAndFlushedLater() {
		AdInitializer.initialize(app);
		idle();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the connection can be restored; a null active network reads as offline.
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		AdDispatcher.handleAd(app, "dailyTip", "richNotifBanner", 1, "m");
		// The comma in the medium comes out as %2C when the stored hit is sent.
		AdDispatcher.handleAd(app, "spring_sale", "richNotifBanner", 1, "push,evening");
		CampaignInfo info = new CampaignInfo();
		info.setCampaign("offline_promo");
		info.setMedium("m");
		info.setSource("s");
		info.setContent("big_ad");
		CampaignTracker.getInstance().track(app, 4, info);
		PixelTracker.send(app, info);
		idle();
		assertTrue(notifications().isEmpty());
		// Nothing was fetched while offline; the ads wait in the offline store.
		assertTrue(server.fieldValues("feed/ads/", "zoneid").isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Replays the stored ads and hits now that the network is back.
		OfflineStore.flushAll(app);
		idle();
		assertEquals(layout("rich_notif_banner"), notifications().get(0).contentView.getLayoutId());
		assertTrue(tags().toString().contains("4?utm_campaign=offline_promo&utm_source=s&utm_medium=m&utm_content=big_ad"));
		// Compared as a whole element: the pixel label is "pixel_" plus the computed key.
		assertTrue(tags().contains("pixel_" + PixelTracker.computeKey(app, info)));
		// With no source given, the source is the app's package name.
		assertTrue(tags().toString().contains("1?utm_campaign=spring_sale&utm_source=syvavo.guardians&utm_medium=push%2Cevening"));
	}

	/** Caches one ad for a zone, as a fetch of the zone would. */
	private void cacheAd(int zoneId, String adType, String adTypeAttr, String imgUrl) {
		Ad ad = new Ad();
		ad.setZoneId(zoneId);
		ad.setAdName("Cached");
		ad.setAdType(adType);
		ad.setAdTypeAttr(adTypeAttr);
		ad.setAdTarget("url");
		ad.setAdTargetAttr("{\"destination\":\"www.example.org\"}");
		AdImage image = new AdImage();
		image.setSize("medium");
		image.setUrl(imgUrl);
		ad.setImage(image);
		ad.setUtm(new CampaignInfo());
		Ad.saveToCache(app, Arrays.asList(ad), zoneId, "ads_cache");
	}

	@Test
	public void intentAdWithoutExtrasIsSentAndAdWithAnUnloadableImageIsNotShown() {
		AdInitializer.initialize(app);
		idle();
		// An intent ad needs no image, so a null URL must not block it.
		cacheAd(6, "intent", "{\"action\":\"syvavo.guardians.AD_SCENE\"}", null);
		AdDispatcher.handleAd(app, "scene", "intent", 6, "m");
		idle();
		assertEquals(1, broadcasts("syvavo.guardians.AD_SCENE").size());

		// A space in the image URL fails the download; no notification without a tap target or icon.
		String imgUrl = server.baseUrl() + "/img/new banner.png";
		cacheAd(1, "richNotifBanner", "{}", imgUrl);
		AdDispatcher.handleAd(app, "banner", "richNotifBanner", 1, "m");
		idle();
		assertTrue(notifications().isEmpty());
		// A title alone is not enough either; the icon comes from the same failed download.
		cacheAd(3, "richNotifTextIcon", "{\"title\":\"Go pro\"}", imgUrl);
		AdDispatcher.handleAd(app, "icon", "richNotifTextIcon", 3, "m");
		idle();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void pushMessageSchedulesOrShowsAnAd() {
		AdInitializer.initialize(app);
		idle();
		// A push that names a campaign arms an alarm instead of showing the ad at once.
		push("{\"pushType\":\"sdk\",\"campaign\":\"pushed\",\"zoneId\":5,\"adType\":\"intent\"}");
		assertEquals(1, alarmsFor("pushed").size());

		// adTarget is JSON carried as a string inside the message, so its quotes are escaped
		// twice.
		push("{\"pushType\":\"sdk\",\"content\":\"New scene out\",\"tickerText\":\"New\","
				+ "\"adTarget\":\"{\\\"name\\\":\\\"url\\\",\\\"attr\\\":[{\\\"destination\\\":\\\"www.example.org\\\"}]}\"}");
		Notification shown = notifications().get(0);
		assertEquals("New scene out", shown.extras.getString(Notification.EXTRA_TITLE));
		// The tap target travels in the extras of the saved intent.
		assertEquals("url", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("adTargetType"));
	}

	private void push(String message) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", message));
		idle();
	}

	private int layout(String name) {
		// getIdentifier returns 0 for an unknown name, so a wrong name fails the comparison rather
		// than throwing.
		return app.getResources().getIdentifier(name, "layout", app.getPackageName());
	}
}
