package com.syvavo.ads.adtype.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.RemoteViews;

import com.syvavo.ads.auth.ApiConfig;
import com.syvavo.ads.auth.ImageCache;
import com.syvavo.ads.auth.NetworkUtils;
import com.syvavo.ads.config.InvalidConfigException;
import com.syvavo.ads.data.Ad;
import com.syvavo.ads.data.AdSource;
import com.syvavo.ads.tracking.CampaignInfo;
import com.syvavo.ads.tracking.CampaignTracker;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationTask extends AsyncTask {
    private Context context;
    String medium, campaign;
    private Ad ad;
    private ImageCache imageCache;

    final NotificationAdHandler handler;

    public NotificationTask(NotificationAdHandler notifAdHandler) {
        handler = notifAdHandler;
    }

    /**
     * Runs in the background. It rotates through the zone's ads the same way PromoLoadTask does,
     * but uses its own preference file. It sets up the tap intent and the icon on the shared
     * builder.
     */
    protected Bitmap buildNotification(Object... params) {
        context = (Context) params[0];
        campaign = (String) params[1];
        int zoneId = (int) params[2];
        AdSource adManager = (AdSource) params[3];
        medium = (String) params[4];

        SharedPreferences prefs = context.getSharedPreferences("richNotifBanner_prefs", Context.MODE_PRIVATE);
        int lastLoadedAd = 0; // load first ad the first time
        // Keep track of which ad was last loaded using a saved value
        // Increment the value, and update the SharedPrefs
        if (prefs.contains(NotificationAdHandler.lastLoadedAdKey + "_" + zoneId)) {
            // The saved value is the index shown last time, so adding 1 moves to the next ad. For
            // example, after index 2 with 3 ads, the index wraps to 0.
            lastLoadedAd = 1 + prefs.getInt(NotificationAdHandler.lastLoadedAdKey + "_" + zoneId, 0);
        }

        imageCache = ImageCache.getInstance(context);
        String cacheKey = "";
        Bitmap bitmap = null;

        try {
            List<Ad> small_ads;

            // Unlike PromoLoadTask, there is no null or empty check. A null list or an empty list
            // throws, that exception is caught below, and ad stays null.
            small_ads = adManager.getAds(context, campaign, zoneId, medium);
            // This is so that we don't go out of bounds if the campaign has changed and has less ads.
            if (lastLoadedAd >= small_ads.size()) {
                lastLoadedAd = 0;
            }
            ad = small_ads.get(lastLoadedAd);

            if (ad != null) {
                // Now we can confirm to have actually loaded the ad, so we must save the value to the prefs.
                prefs.edit().putInt(NotificationAdHandler.lastLoadedAdKey + "_" + zoneId, lastLoadedAd).commit();

                // Cached Image
                cacheKey = ad.getImage().getUrl() + "_" + lastLoadedAd + "_" + zoneId;
                bitmap = ImageCache.getInstance(context).getBitmap(cacheKey);
                if (bitmap == null) {
                    bitmap = NetworkUtils.downloadBitmap(ad.getImage().getUrl());
                    imageCache.put(cacheKey, bitmap);
                }

                String adData = null;
                if (ad.getAdTargetAttr() != null && !ad.getAdTargetAttr().equalsIgnoreCase("")) {
                    adData = ad.getAdTargetAttr().toString();
                }
                // Intent that opens ActivityPI when the notification is tapped
                Intent notificationIntent = new Intent(context, ActivityPI.class)
                        .putExtra("campaign", campaign)
                        .putExtra("content", ad.getAdName())
                        .putExtra("medium", medium)
                        .putExtra("adTargetType", ad.getAdTarget())
                        .putExtra("pixelFireTrackingType", ad.getTrackingType()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // adData is attached only when it is non-empty. ActivityPI dispatches only when it
                // is present.
                if (adData != null && !adData.equalsIgnoreCase("")) {
                    // This is what will be actioned when Notification is clicked
                    notificationIntent.putExtra("adData", adData);
                }
                // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent, so newer
                // extras replace older ones.
                PendingIntent notifPI = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // Now can build the Notif Layout
                handler.builder.setContentIntent(notifPI);

                // Gets the icon resid for building the Notification.
                handler.builder.setSmallIcon(ApiConfig.getIconResId(context));
            }

        } catch (InvalidConfigException e) {
            Log.v("Invalid configuration", e.getMessage());
        } catch (Resources.NotFoundException e) {
            // If the configured icon resource is missing, the app's own launcher icon is used as
            // the fallback.
            handler.builder.setSmallIcon(context.getApplicationInfo().icon);
        } catch (Exception e) {
            // A half-built ad (no tap intent or icon yet) is not posted.
            ad = null;
            Log.v("Unknown Error", "Something went wrong, please try again later.");
        }
        return bitmap;
    }

    /**
     * Runs on the main thread once the ad is valid. It inflates the "rich_notif_banner" layout and
     * fills "notifImg" with the bitmap, which may be null if the download failed.
     */
    protected void postNotification(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // Now time to set it
        if (ad != null && ad.isValid()) {
            RemoteViews notifLayout = new RemoteViews(context.getPackageName(), ApiConfig.getResourceId(context, context.getPackageName(), "layout",
                    "rich_notif_banner"));
            notifLayout.setImageViewBitmap(ApiConfig.getResourceId(context, context.getPackageName(), "id", "notifImg"), bitmap);
            handler.builder.setAutoCancel(true).build();

            // Now check if the Rich Text has options to display the Ticker Text?
            try {
                String adTypeAttrString = ad.getAdTypeAttr();
                if (adTypeAttrString != null && !adTypeAttrString.equalsIgnoreCase("")) {
                    JSONObject adTypeAttr = new JSONObject(adTypeAttrString);
                    if (adTypeAttr.has("tickerText")) {
                        String tickerText = adTypeAttr.getString("tickerText");
                        // Ticker text is optional. Missing or malformed JSON just skips it.
                        handler.builder.setTicker(tickerText, notifLayout);
                    }
                }
            } catch (JSONException e) {
                Log.v("Rich Notif", "No Ticker Text");
            }

            Notification notif = handler.builder.build();
            notif.contentView = notifLayout;
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 0 means each new ad replaces the notification already showing instead
            // of adding another.
            notifManager.notify(0, notif); // will update only one Notif showing

            // Sending Campaign Tracking for a Notif
            CampaignInfo utm = ad.getUtm();
            utm.setCampaign(campaign);
            utm.setMedium(medium);
            // Tracking type 1 marks a notification being shown. ActivityPI uses 2 when it is
            // opened.
            CampaignTracker.getInstance().track(context, 1, utm);
        }
    }

    @Override
    protected Object doInBackground(Object... params) {
        return buildNotification(params);
    }

    // Load and show Notification
    @Override
    protected void onPostExecute(Object bitmap) {
        postNotification((Bitmap) bitmap);
    }
}
