package com.syvavo.ads.adtype.notification;

import android.content.Context;

import com.syvavo.ads.data.AdSource;

/**
 * Starts the RichTextNotifTask on the main thread, using the arguments captured from
 * launch.
 */
class RichTextRunnable implements Runnable {
    private final Context context;
    private final String medium, campaign;
    private final int zoneId;
    private final AdSource adManager;
    final RichTextAdHandler handler;

    RichTextRunnable(RichTextAdHandler richTextAdHandler, Context context, String campaign, int zoneId, AdSource adManager, String medium) {
        handler = richTextAdHandler;

        this.context = context;
        this.medium = medium;
        this.zoneId = zoneId;
        this.adManager = adManager;
        this.campaign = campaign;
    }

    @Override
    public void run() {
        // The argument order is context, campaign, zoneId, ad source, medium, and must match what
        // the task reads.
        new RichTextNotifTask(handler).execute(this.context, this.campaign, this.zoneId, this.adManager, this.medium);
    }
}
