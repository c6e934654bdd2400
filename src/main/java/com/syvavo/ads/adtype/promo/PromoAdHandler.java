/*
 * Starts the promo ad type. It builds the PromoActivity Intent with the zone, campaign and medium
 * and keeps it in promoIntent. It then posts a PromoRunnable whose PromoLoadTask later adds the
 * cached image key and ad bundle to that Intent and starts it.
 */
package com.syvavo.ads.adtype.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.syvavo.ads.adtype.AdHandler;
import com.syvavo.ads.data.AdManager;
import com.syvavo.ads.ui.PromoActivity;

public class PromoAdHandler implements AdHandler {
    /**
     * PromoLoadTask reads this field when it starts the activity, so launch sets it before posting
     * the runnable.
     */
    Intent promoIntent;

    protected static String lastImageUrlKey = "image_ad_last_url";
    protected static String lastLoadedAdKey = "last_loaded_ad";

    @Override
    public void launch(Object... params) {
        Context context = (Context) params[0];
        String campaign = (String) params[1];
        int zoneId = (Integer) params[2];
        AdManager adManager = (AdManager) params[3];
        String medium = (String) params[4];

        promoIntent = new Intent(context, PromoActivity.class);
        promoIntent.putExtra("zoneId", zoneId);
        promoIntent.putExtra("campaign", campaign);
        promoIntent.putExtra("medium", medium);

        // Start this activity as a new task
        promoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        new Handler(Looper.getMainLooper()).post(new PromoRunnable(this, context, campaign, zoneId, adManager, medium));
    }
}
