package com.syvavo.ads.adtype.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.app.Notification;

import com.syvavo.ads.adtype.AdHandler;
import com.syvavo.ads.data.AdSource;

/**
 * Shows a custom-layout notification ad. A new builder is created on every launch and the task
 * fills it in.
 */
public class NotificationAdHandler implements AdHandler {
    Notification.Builder builder;

    /**
     * imageUrlKey holds the same string as PromoAdHandler's key. lastLoadedAdKey is combined with
     * the zone id to form the rotation preference key.
     */
    protected static String imageUrlKey = "image_ad_last_url";
    protected static String lastLoadedAdKey = "last_loaded_ad";

    // Will show a notification with a Custom Layout to it
    // Can contain an Image and Layout, as well as Text. Optionally a ticker message.
    @Override
    public void launch(Object... params) {
        Context context = (Context) params[0];
        String campaign = (String) params[1];
        int zoneId = (Integer) params[2];
        AdSource adManager = (AdSource) params[3];
        String medium = (String) params[4];

        builder = new Notification.Builder(context);

        // The AsyncTask is started from the main looper, where it must be created.
        new Handler(Looper.getMainLooper()).post(new NotificationRunnable(this, context, campaign, zoneId, adManager, medium));
    }
}
