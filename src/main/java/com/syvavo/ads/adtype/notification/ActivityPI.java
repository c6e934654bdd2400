/*
 * Handles the tap Intent built for an ad notification. It reads the ad details from the extras,
 * dispatches the ad's target action with the tracking type, records a campaign event, cancels the
 * repeating trigger alarm, and finishes.
 */
package com.syvavo.ads.adtype.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.syvavo.ads.dispatch.ActionDispatcher;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPI extends Activity {
    private String medium;
    private String content;
    private String adTargetType;
    private String adData;
    private String campaign;
    private String pixelFireTrackingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        medium = getIntent().getStringExtra("medium");
        content = getIntent().getStringExtra("content");
        campaign = getIntent().getStringExtra("campaign");
        adTargetType = getIntent().getStringExtra("adTargetType");
        pixelFireTrackingType = getIntent().getStringExtra("pixelFireTrackingType");
        // Track that this has been opened from a notification
        CampaignInfo utm = new CampaignInfo();
        // The source is the host package name; campaign, content and medium come straight from the
        // extras and may be null.
        utm.setCampaign(campaign);
        utm.setSource(getPackageName());
        utm.setContent(content);
        utm.setMedium(medium);

        // Both adTargetType and adData must be non-empty; otherwise nothing is dispatched, tracked
        // or cancelled, and the activity just finishes.
        if (adTargetType != null && !adTargetType.equalsIgnoreCase("")) {
            adData = getIntent().getStringExtra("adData");
            if (adData != null && !adData.equalsIgnoreCase("")) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("adData", adData)
                            .put("campaign", campaign)
                            .put("content", content)
                            .put("medium", medium);

                    ActionDispatcher.dispatch(this, adTargetType, data, pixelFireTrackingType);
                    // Event type 2 is sent for this open, while NotificationTask passes 1 when it
                    // posts the notification.
                    CampaignTracker.getInstance().track(this, 2, utm);

                    // Once tapped, stop the alarm from repeating!
                    AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                    // AlarmManager.cancel removes only alarms whose PendingIntent matches, so this
                    // one is rebuilt with the same trigger action and request code 0.
                    PendingIntent intentToRepeat = PendingIntent.getBroadcast(this, 0, new Intent("com.syvavo.ads.event.Trigger"), PendingIntent.FLAG_UPDATE_CURRENT);
                    alarmManager.cancel(intentToRepeat);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // finish is reached both on the normal path and after a JSON error.
        finish();
        super.onCreate(savedInstanceState);
    }
}
