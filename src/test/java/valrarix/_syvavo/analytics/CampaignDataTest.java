package valrarix._syvavo.analytics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import com.syvavo.ads.auth.OfflineStore;

@RunWith(RobolectricTestRunner.class)
public class CampaignDataTest {

    @Test
    public void aParsedCampaignIsReportedWithoutForce() {
        Context app = RuntimeEnvironment.getApplication();
        // OfflineStore keeps its preferences in a static field, which outlives an application;
        // clearing it keeps an earlier test's preferences out.
        ReflectionHelpers.setStaticField(OfflineStore.class, "preferences", null);
        // Offline, the campaign tracker keeps the hit in its store for a later flush.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        CampaignData data = new CampaignData();
        data.parseJson("{\"utm_campaign\":\"spring\",\"utm_medium\":\"push\",\"utm_source\":\"store\"}");
        // With force false and no network, the hit still lands in offline_cache under
        // campaign_stats_list.
        data.report(app, "launch", false);

        assertTrue(app.getSharedPreferences("offline_cache", 0).getString("campaign_stats_list", "")
                .startsWith("4_spring_push_"));
    }
}
