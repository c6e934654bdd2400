/*
 * Carries a broadcast launch's arguments onto the main thread. When run, it starts a BroadcastTask
 * with them in the order the task reads: context, campaign, zoneId, ad manager, medium.
 */
package com.syvavo.ads.adtype.broadcast;

import android.content.Context;

import com.syvavo.ads.data.AdManager;

class BroadcastRunnable implements Runnable {
    private final Context context;
    private final String medium, campaign;
    private final int zoneId;
    private final AdManager adManager;

    final BroadcastAdHandler handler;

    BroadcastRunnable(BroadcastAdHandler broadcastAdHandler, Context context, String campaign, int zoneId, AdManager adManager, String medium) {
        handler = broadcastAdHandler;

        this.context = context;
        this.medium = medium;
        this.zoneId = zoneId;
        this.adManager = adManager;
        this.campaign = campaign;
    }

    @Override
    public void run() {
        // A new task is created on each run because an AsyncTask instance can execute only once.
        new BroadcastTask(handler).execute(this.context, this.campaign, this.zoneId, this.adManager, this.medium);
    }
}
