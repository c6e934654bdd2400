package com.syvavo.ads.adtype.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.app.Notification;

import com.syvavo.ads.adtype.AdHandler;
import com.syvavo.ads.data.AdSource;

/**
 * The rich text variant of the notification ad. It keeps its own builder, which the task fills in.
 */
public class RichTextAdHandler implements AdHandler {
    Notification.Builder builder;
    protected static String lastLoadedAdKey = "last_loaded_ad";

    // Will show a notification with a Custom Layout to it
    @Override
    public void launch(Object... params) {
        Context context = (Context) params[0];
        String campaign = (String) params[1];
        int zoneId = (Integer) params[2];
        AdSource adManager = (AdSource) params[3];
        String medium = (String) params[4];

        // A fresh builder on every launch, so options from an earlier ad are not carried over.
        builder = new Notification.Builder(context);

        // The task must be created on the main thread, so the runnable is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(new RichTextRunnable(this, context, campaign, zoneId, adManager, medium));
    }
}
