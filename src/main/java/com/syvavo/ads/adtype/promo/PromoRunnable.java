/*
 * Carries a promo launch's arguments to the main thread. When run, it starts a fresh PromoLoadTask
 * with them in the order that loadBitmap reads: context, campaign, zoneId, ad manager, medium.
 */
package com.syvavo.ads.adtype.promo;

import android.content.Context;

import com.syvavo.ads.data.AdManager;

class PromoRunnable implements Runnable {
    private final Context context;
    private final String medium, campaign;
    private final int zoneId;
    private final AdManager adManager;
    final PromoAdHandler handler;

    PromoRunnable(PromoAdHandler promoAdHandler, Context context, String campaign, int zoneId, AdManager adManager, String medium) {
        handler = promoAdHandler;

        this.context = context;
        this.medium = medium;
        this.zoneId = zoneId;
        this.adManager = adManager;
        this.campaign = campaign;
    }

    @Override
    public void run() {
        new PromoLoadTask(handler).execute(this.context, this.campaign, this.zoneId, this.adManager, this.medium);
    }
}
