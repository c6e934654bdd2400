/*
 * Holds a notification launch's arguments. When run on the main thread, it starts a new
 * NotificationTask in the order context, campaign, zoneId, ad source, medium. The handler is
 * passed along so the task can fill its shared Notification.Builder.
 */
package com.syvavo.ads.adtype.notification;

import android.content.Context;

import com.syvavo.ads.data.AdSource;

class NotificationRunnable implements Runnable {
    private final Context context;
    private final String medium, campaign;
    private final int zoneId;
    private final AdSource adManager;
    final NotificationAdHandler handler;

    NotificationRunnable(NotificationAdHandler notifAdHandler, Context context, String campaign, int zoneId, AdSource adManager, String medium) {
        handler = notifAdHandler;

        this.context = context;
        this.medium = medium;
        this.zoneId = zoneId;
        this.adManager = adManager;
        this.campaign = campaign;
    }

    @Override
    public void run() {
        new NotificationTask(handler).execute(this.context, this.campaign, this.zoneId, this.adManager, this.medium);
    }
}
